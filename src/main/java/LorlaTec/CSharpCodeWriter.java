package LorlaTec;

/** Writes a script as an ASP.NET (C#) page. */
public class CSharpCodeWriter extends CodeGenerator
{
}
