package LorlaTec;

/**
 * Marks the elements of a protocol message.
 */
public interface ProtocolElement
{
}
