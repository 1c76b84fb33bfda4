package LorlaTec;

/** Receives the text events of an {@link XmlParser}. */
public interface TextListener
{
  void appendText(String contents);

  void appendRaw(String raw);

  void appendComment(String text);

  void appendEntity(String name, String[] values);

  void appendDeclaration(String contents);

  void appendProcessingInstruction(String contents);

  void printNode(String text);

  ScriptElement getScript();

  void execute(ExecutionContext context) throws CrmException;
}
