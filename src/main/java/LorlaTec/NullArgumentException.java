package LorlaTec;

/** A required argument was null; the message names the argument. */
public class NullArgumentException extends IllegalArgumentException {
    public NullArgumentException(String argument) {
        super(argument);
    }
}
