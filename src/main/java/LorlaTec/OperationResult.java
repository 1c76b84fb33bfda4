package LorlaTec;

/** What an operation ends with, as an OperationListener receives it on success, cancel or failure. */
public interface OperationResult
{
}
