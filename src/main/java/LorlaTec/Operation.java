package LorlaTec;

/** A running operation, as an OperationListener is told of its start, pause, stop and end. */
public interface Operation
{
}
