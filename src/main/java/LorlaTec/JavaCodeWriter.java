package LorlaTec;

/** Writes a script as a JSP page. */
public class JavaCodeWriter extends CodeGenerator
{
}
