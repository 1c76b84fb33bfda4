/*
 * Implements a case element that tests a string against its value attribute by exact equality,
 * glob or regular expression. It runs its child nodes when executed and writes the same test as C#
 * when compiled through a caller. The element constructor checks placement and attributes and
 * precompiles a constant regex. The three-argument constructor builds an instance from a name, a
 * mode number and value text, which are the three items emitCondition writes into generated code.
 * execute runs the body without calling matches, so deciding whether to run it falls to the
 * caller.
 */
package LorlaTec;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class CaseKeyWord implements ExecutableNode {
  static final KeywordNames keyword = new KeywordNames("case",
      "rsb:" + "case", "api:" + "case", "arc:" + "case");
  private String name = null;

  // 0 = exact, 1 = glob, 2 = regex
  private int matchMode;

  /**
   * Compiled regex, set at construction when the value is constant; for a non-constant value it is
   * rebuilt on each regex match.
   */
  private Pattern pattern;
  private ValueExpression value;
  private ElementNode element;

  public CaseKeyWord(ElementNode elementNode) throws ScriptSyntaxException {
    String attName;
    String attValue;
    this.element = elementNode;
    this.name = keyword.forNode(elementNode);
    matchMode = 0;
    // The parent is checked first. Its local name must then be in ElementPlacement.PARENTS,
    // otherwise construction fails with the parent's qualified name in the message.
    ElementChecker.check(this.element.getParent());
    if (!ElementPlacement.PARENTS.contains(this.element.getParent().getLocalName()))
      throw new ScriptSyntaxException(getName(),
          getName() + " cannot be within " + this.element.getParent().getQualifiedName() + ".",
          this.element);

    Enumeration atsEnum = this.element.attributes.elements();
    while (atsEnum.hasMoreElements()) {
      XmlAttribute xatt = (XmlAttribute) atsEnum.nextElement();
      attName = xatt.getName();
      attValue = xatt.getValue();

      // Only value and match are accepted, and any other attribute name aborts construction.
      if (attName.equals("value")) {
        this.value = new ValueExpression(attValue, this.element);
      } else if (attName.equals("match")) {
        if (attValue.equals("exact"))
          matchMode = 0;
        else if (attValue.equals("glob"))
          matchMode = 1;
        else if (attValue.equals("regex"))
          matchMode = 2;
        else
          throw new ScriptSyntaxException(getName(),
              "The attribute match can only take the values exact, glob and regex.",
              this.element);
      } else
        throw new ScriptSyntaxException(getName(),
            "Unknown attribute " + attName + ".", this.element);
    }

    // value is required, while match is optional and leaves exact matching (mode 0) in place.
    if (this.value == null)
      throw new ScriptSyntaxException(getName(),
          "Attribute value must be specified.", this.element);

    compilePattern();
  }

  /**
   * Only a constant value in regex mode is compiled here, evaluated with a null context. An
   * evaluation error becomes a ScriptSyntaxException tied to the element.
   */
  private void compilePattern() throws ScriptSyntaxException {
    if (matchMode == 2) {
      if (value.isConstant()) {
        try {
          pattern = Pattern.compile(value.evaluate(null));
        } catch (CrmException e) {
          throw new ScriptSyntaxException(getName(), e.getMessage(), element);
        }
      }
    }
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException {
    // The line is set and the script entered before any child runs. The finally block pairs every
    // enterScript with exitScript, even when a child throws.
    context.setLine(this.element.line);
    context.enterScript(this);
    try {
      Enumeration nodeEnum = this.element.getChildren().elements();
      ExecutableNode executableNode;
      while (nodeEnum.hasMoreElements()) {
        executableNode = (ExecutableNode) ((ElementNode) nodeEnum.nextElement()).node;
        if (executableNode != null)
          executableNode.execute(context);
      }
    } catch (CrmException e) {
      // The error is reported to the context with this keyword as its source and then rethrown, so
      // the caller still sees the failure.
      context.reportError(this, e);
      throw e;
    } finally {
      context.exitScript(this);
    }
  }

  /**
   * Exact mode compares with equals, so case and whitespace count. Glob mode delegates to
   * GlobMatcher. Regex mode uses find, so a partial match is enough: value ab matches xaby. Any
   * other mode number returns false.
   */
  public boolean matches(String sValue, ExecutionContext context) throws CrmException {
    switch (matchMode) {
    case 0:
      if (sValue.equals(value.evaluate(context)))
        return true;
      else
        return false;
    case 1:
      return GlobMatcher.matches(sValue, value.evaluate(context));
    case 2:
      // A non-constant value is recompiled with the current context on every call, while a
      // constant one reuses the pattern from construction.
      if (!value.isConstant() || pattern == null)
        pattern = Pattern.compile(value.evaluate(context));
      return pattern.matcher(sValue).find();
    }
    return false;
  }

  @Override
  public String getName() {
    return this.name;
  }

  /**
   * Builds a case from a name, a mode number and value text, with no element attached; a null text
   * leaves value unset.
   */
  public CaseKeyWord(String k, int mode, String v) throws ScriptSyntaxException {
    name = k;
    matchMode = mode;
    if (v != null)
      value = new ValueExpression(v, null);
    compilePattern();
  }

  @Override
  public void generate(CodeGenerator code) throws CrmException {
    // Direct compilation is refused for C# output, so the case must go through compileWithValue.
    // Other writers report it as unsupported.
    if (code instanceof CSharpWriter)
      rejectCompile((CSharpWriter)code);
    else
      code.unsupported(getName());
  }

  private void rejectCompile(CSharpWriter writer) throws CrmException {
    // It is RSBSelectKeyWord who knows how to compile.
    throw new CrmException(KeywordNames.qualify(getName(), "compile"),
        "RSBCaseKeyWord only should be compiled via RSBSelectKeyWord.");
  }

  /**
   * varOfValue names the generated variable holding the tested value. varOfMatched, when non-null,
   * names a flag that the generated branch sets to true.
   */
  public void compileWithValue(CodeGenerator code, String varOfValue,
      String varOfMatched) throws CrmException {
    if (code instanceof CSharpWriter)
      emitCondition((CSharpWriter)code, varOfValue, varOfMatched);
    else
      code.unsupported(getName());
  }

  private void emitCondition(CSharpWriter code, String varOfValue, String varOfMatched)
      throws CrmException {
    code.writeCall(getName()).newLine();

    code.write("if (");
    // Emits an if whose condition constructs a case from this name, mode and the value's string
    // form and calls matches on varOfValue. The generated code therefore repeats the same match at
    // run time.
    code.writeNew("RSBCaseKeyWord",
        this.getName(), matchMode, value.toString()).writeFormat(".matches({0}, {1})) ",
        varOfValue, code.getContextName()).write("{").newLine().indent();

    Enumeration scopeElements = this.element.getChildren().elements();
    ElementNode eachElementWithin;
    ExecutableNode executableNode;
    // Each child's generated code goes inside the braces in document order, and null nodes are
    // skipped.
    while (scopeElements.hasMoreElements()) {
      eachElementWithin = (ElementNode) scopeElements.nextElement();
      executableNode = (ExecutableNode)eachElementWithin.node;
      if (executableNode != null) {
        executableNode.generate(code);
      }
    }
    // The flag is set after the body, so code following the branch can tell that it ran.
    if (varOfMatched != null)
      code.writeFormat("{0} = true", new String[]{varOfMatched}).endStatement();
    code.unindent().write("}").newLine();
  }
}
