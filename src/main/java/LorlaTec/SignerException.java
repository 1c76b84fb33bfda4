package LorlaTec;

class SignerException extends BaseException
{
    public SignerException(String value)
    {
        super(value);
    }
}
