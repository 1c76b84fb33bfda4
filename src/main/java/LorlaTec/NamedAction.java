package LorlaTec;

/** An op run by the script engine (rsb:call / rsb:push op=...) or a SOAP action run by an op. */
public interface NamedAction
{
  void execute(ExecutionContext context) throws CrmException;

  String getLabel();
}
