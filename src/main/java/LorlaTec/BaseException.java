package LorlaTec;

/**
 * Unchecked exception of the library parts that carry only a message or a cause.
 */
public class BaseException extends RuntimeException
{
    public BaseException(String message)
    {
        super(message);
    }

    public BaseException(Throwable cause)
    {
        super(cause);
    }
}
