package LorlaTec;

/** A keyword of a parsed script: runs in a context and writes itself as code. */
public interface ExecutableNode
{
  String getName();

  void execute(ExecutionContext context) throws CrmException;

  void generate(CodeGenerator generator) throws CrmException;
}
