/*
 * Exception that carries only a message, passed through to BaseException.
 */
package LorlaTec;

class SignerException extends BaseException
{
    public SignerException(String message)
    {
        super(message);
    }
}
