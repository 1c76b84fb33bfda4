package LorlaTec;

/**
 * Marks the objects that receive the events of a component.
 */
public interface DataSink
{
}
