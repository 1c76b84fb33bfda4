/*
 * Builds an element tree from script text by feeding it to an XmlParser and acting as that
 * parser's listener. Character data, declarations and processing instructions become print
 * elements under whichever element is current. Errors raised inside callbacks are collected in a
 * string, and parse throws once after all input is fed if any were recorded. On success the root's
 * node is kept as the ScriptElement, which execute runs under the base URI and compile writes out
 * as one of three code formats. parse or parseScript must therefore run first, since parser and
 * script are set only there.
 */
package LorlaTec;

import java.io.File;
import java.util.Vector;

public class ScriptParser implements ParseListener, TextListener {
    /**
     * Both stay null until a parse reaches locateRoot.
     */
    public ElementNode root = null;
    public ScriptElement script = null;
    /**
     * When true, parse wraps the header, content and footer in one rsb:script element, so a
     * fragment with several top-level elements still has a single root.
     */
    public boolean wrapScript;
    private String fileName;
    private String baseUri;
    private XmlParser parser;

    /**
     * textBuffer holds text not yet emitted. textPending records that text or a declaration
     * arrived since the last tag, so the next start or end tag calls flushText.
     */
    private StringBuffer textBuffer;
    private boolean textPending;
    private String errors;
    private String source;
    private boolean trimSpaces;
    private String contentType;
    private String namespace;
    private String packageName;
    /**
     * Cleared when an element named in InfoHolder.NAMES starts and set again at the next
     * endElement, so appendText ignores text in between.
     */
    private boolean textEnabled;
    /**
     * Together with lastParent, this lets consecutive text under the same parent be appended to
     * one print element instead of creating a new one each time.
     */
    private TextNode textNode;
    private ElementNode lastParent;

    public ScriptParser(String fileName) {
        this.baseUri = null;
        this.wrapScript = true;
        this.textBuffer = new StringBuffer();
        this.textPending = false;
        this.source = "";
        this.trimSpaces = false;
        this.contentType = null;
        this.namespace = null;
        this.packageName = null;
        this.textEnabled = true;
        // A relative name is made absolute and its directory becomes baseUri. For example,
        // scripts/a.xml run from /srv gives /srv/scripts/a.xml with baseUri /srv/scripts.
        if (fileName != null) {
            this.fileName = new File(fileName).getAbsolutePath();
            this.baseUri = new File(this.fileName).getParent();
        }
        this.lastParent = null;
        this.textNode = null;
    }

    /**
     * Both values are used exactly as given, with no path resolution.
     */
    public ScriptParser(String fileName, String baseUri) {
        this.baseUri = null;
        this.wrapScript = true;
        this.textBuffer = new StringBuffer();
        this.textPending = false;
        this.source = "";
        this.trimSpaces = false;
        this.contentType = null;
        this.namespace = null;
        this.packageName = null;
        this.textEnabled = true;
        this.fileName = fileName;
        this.baseUri = baseUri;
        this.lastParent = null;
        this.textNode = null;
    }

    @Override
    public ScriptElement getScript() {
        return script;
    }

    @Override
    public void execute(ExecutionContext context) throws CrmException {
        // The base URI is pushed and popped under the same condition, with the pop in finally, so
        // the context's stack stays balanced even when the script throws.
        try {
            if (baseUri != null)
                context.baseUris.push(baseUri);
            if (script != null)
                script.execute(context);
        } finally {
            if (baseUri != null)
                context.baseUris.pop();
        }
    }

    public void compile(CodeGenerator code, String className)
            throws CrmException {
        // Writer types are tested in this order, so a writer matching more than one type takes the
        // first branch.
        if (code instanceof CSharpWriter)
            writeJava((CSharpWriter) code, className);
        else if (code instanceof CSharpCodeWriter)
            writeAspx((CSharpCodeWriter) code, className);
        else if (code instanceof JavaCodeWriter)
            writeJsp((JavaCodeWriter) code, className);
        else
            code.unsupported("rsb:script");
    }

    /**
     * Writes a whole class: header lines, the package derived from className, imports, and the
     * class declaration. These are followed by the script's constructor, exec, exception-handler
     * and finally sections, then two methods that route execution back to this class. script must
     * already be parsed.
     */
    private void writeJava(CSharpWriter code, String className) throws CrmException {
        code.write("/*#");
        code.write("using RSSBus.core").endStatement();
        code.write("using System.Reflection").endStatement();
        code.write("#*/").newLine();

        code.writeFormat("package {0}", new String[]{CodeGenerator.toPackageName(className, true)}).endStatement().newLine();

        code.write("import core.*").endStatement();
        code.write("import rssbus.*").endStatement();
        code.write("import rssbus.oputils.common.*").endStatement();
        code.write("import java.io.*").endStatement();
        code.newLine();

        String simpleName = CodeGenerator.toClassName(className);

        code.write("/*#[Obfuscation(Feature = \"rename /type:" + CodeGenerator.toPackageName(className, false) + "." + simpleName
                + "\", Exclude = true)]#*/").newLine();
        code.writeFormat("public class {0} extends RSBRootKeyWord implements RSBLocalExecutable ", new String[]{simpleName}).write("{").newLine()
                .newLine().indent();

        script.emitCSharpConstructor(code, simpleName);
        script.emitCSharpExec(code, false);
        script.emitCSharpExceptionHandler(code, false);
        script.emitCSharpFinally(code, false);

        code.write("public RSBRootKeyWord getRootKeyWord() { return this; } ").newLine().newLine();
        code.write("public void execRSB(RSBIntContext ");
        code.writeContextName().write(") throws RSBException { executeNode(this, ");
        code.writeContextName().write("); }").newLine();

        code.unindent().write("}").newLine();
    }

    private void writeAspx(CSharpCodeWriter code, String className) throws CrmException {
        // Only the last path component is used as the name, and an empty result writes nothing.
        className = new File(className).getName();
        if (StringUtil.isNullOrEmpty(className))
            return;

        // Each of the four flags defaults to true, so a caller can emit part of the page. The
        // header opens the scriptlet and a try block and creates the context from the rtk setting,
        // or from an empty string when that setting is absent.
        if (code.getFlag("header", true)) {
            code.write("<%@ Page Language=\"C#\" %>").newLine();
            code.write("<%@ import Namespace=\"CData\" %>").newLine();
            code.newLine();
            code.write("<%").newLine().indent();
            code.write("RSBContext ").write(code.getContextName()).write(" = null").endStatement();
            code.write("try {").newLine().indent();
            code.write(code.getContextName()).write(" = new RSBContext(\"" + code.getSetting("rtk", "") + "\")").endStatement();
        }

        if (code.getFlag("info", true))
            script.emitCSharpInfo(code, className);

        if (code.getFlag("body", true))
            script.emitCSharpBlock(code, false);

        // The footer's two unindents undo the header's two indents. Its catch notifies the context
        // when one was created and otherwise rethrows.
        if (code.getFlag("footer", true)) {
            code.unindent().write("} catch (Exception ex) {").newLine().indent();
            code.write("if (").write(code.getContextName()).write(" != null) ").write(code.getContextName()).write(".Notify(ex)").endStatement();
            code.write("else throw").endStatement();
            code.unindent().write("}").newLine();
            code.unindent().write("%>").newLine();
        }
    }

    /**
     * Uses the same four-part, flag-controlled layout as writeAspx. Here the context is built from
     * application, request and response, and the catch takes any Throwable.
     */
    private void writeJsp(JavaCodeWriter code, String className) throws CrmException {
        className = new File(className).getName();
        if (StringUtil.isNullOrEmpty(className))
            return;

        if (code.getFlag("header", true)) {
            code.write("<%@ page contentType=\"text/html;charset=UTF-8\" language=\"java\" %>");
            code.write("<%@ page import=\"cdata.*\" %>");
            code.write("<%").newLine().indent();
            code.write("RSBContext ").write(code.getContextName()).write(" = null").endStatement();
            code.write("try {").newLine().indent();
            code.write(code.getContextName()).write(" = new RSBContext(application, request, response, \"" + code.getSetting("rtk", "") + "\")")
                    .endStatement();
        }

        if (code.getFlag("info", true))
            script.emitJavaInfo(code, className);

        if (code.getFlag("body", true))
            script.emitJavaBlock(code, false);

        if (code.getFlag("footer", true)) {
            code.unindent().write("} catch (Throwable ex) {").newLine().indent();
            code.write("if (").write(code.getContextName()).write(" != null) ").write(code.getContextName()).write(".notify(ex)").endStatement();
            code.write("else throw ex").endStatement();
            code.unindent().write("}").newLine();
            code.unindent().write("%>");
        }
    }

    private static final String DEFAULT_CONTENT_TYPE = "text/xml; charset=utf-8";

    // Reads the file in the charset the content type names (UTF-8 when it names none).
    private static String readText(String path, String contentType) throws CrmException {
        // For text/xml; charset="ISO-8859-1"; q=1, the part after charset= is cut at the first
        // semicolon, trimmed and stripped of quotes, giving ISO-8859-1.
        int at = contentType.toLowerCase().indexOf("charset=");
        String charset = at < 0 ? "UTF-8" : contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
        try {
            // An unknown charset name raises UnsupportedEncodingException, which is an
            // IOException, so it is reported as an rsb:parse error just like a read failure.
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), charset);
        } catch (java.io.IOException e) {
            throw new CrmException("rsb:parse", ExceptionMessages.messageOf(e), e);
        }
    }

    private void parseFile(String path) throws CrmException {
        String text;
        if (StringUtil.isNullOrEmpty(this.contentType))
            text = readText(path, DEFAULT_CONTENT_TYPE);
        else
            text = readText(path, this.contentType);
        // The file is parsed without header or footer, under the baseUri already held.
        parse(this.baseUri, path, text, null, null);
    }

    // Emits the buffered text up to (not including) its last line break.
    private void flushText() {
        // For buffer abc\r\nde, the last line break is at index 4 and index 3 is a carriage
        // return, so li becomes 3 and abc is emitted.
        int li = textBuffer.lastIndexOf("\n");
        String val = null;
        if (li != -1) {
            if (li > 0 && textBuffer.charAt(li - 1) == '\r')
                li = li - 1;
            val = textBuffer.substring(0, li);

        } else
            val = textBuffer.toString();

        // startElement and endElement clear the buffer right after this call.
        emitPrint(val);
    }

    // Adds the text to the current element as an rsb:print child, reusing the last one for the same parent.
    private void emitPrint(String val) {
        try {
            ElementNode parent = parser.current;
            // Text arriving while no element is current is discarded.
            if (parent == null)
                return;

            // Text for the same parent as last time joins the existing print node until endElement
            // clears textNode.
            if (lastParent == parent && textNode != null) {
                textNode.addText(val);
                return;
            }

            // The new print element takes the parser's current line, so errors in it point at the
            // source position.
            ElementNode node = new ElementNode(parent,
                    "http://www.rssbus.com/ns?RsbOps/v2/", "rsb:print",
                    "rsb", "print", new Vector(),
                    new Vector(), -1, -1, parser,
                    parser.line);
            node.text.append(val);
            // The element is checked before it is attached. A failure leaves the parent unchanged
            // and is added to errors, which parse inspects after all input is fed.
            ElementChecker.check(node);

            parent.addChild(node);

            lastParent = parent;
            textNode = (TextNode) node.node;
        } catch (CrmException e) {
            errors += "Code: " + e.getCode() + "\n" +
                    "Message: " + ExceptionMessages.describe(e) + "\n";
        }
    }

    @Override
    public void appendText(String contents) {
        // The whole buffer, including raw text appended earlier, is emitted at once and then
        // cleared. Afterwards textPending makes the next tag call flushText, which sees only raw
        // text buffered since.
        if (textEnabled && contents != null && contents.length() != 0) {

            textBuffer.append(contents);
            emitPrint(textBuffer.toString());
            textPending = true;
            textBuffer.setLength(0);
        }
    }

    @Override
    public void appendComment(String text) {
    }

    @Override
    public void endElement(String namespace, String namePrefix, String contents,
            boolean isEmpty) {
        // Pending text is emitted before the element closes, and text handling is reset for
        // whatever follows.
        if (textPending && textEnabled)
            flushText();
        textEnabled = true;
        textBuffer.setLength(0);
        textPending = false;
        ElementNode parent = parser.current;
        try {
            // The element is checked as it closes, and any error is recorded rather than thrown.
            // textNode is cleared so later text starts a new print element.
            ElementChecker.check(parent);
            if (textNode != null)
                textNode = null;
        } catch (CrmException e) {
            this.errors = this.errors + e.getCode() + " -- " + e.getDetail() + " -- " + ExceptionMessages.describe(e) + "\n";
        }
    }

    @Override
    public void printNode(String text) {
    }

    @Override
    public void handleWarning(int errId, String message) {
    }

    @Override
    public void appendEntity(String name, String[] values) {
    }

    @Override
    public void appendRaw(String raw) {
        // Raw text is only buffered. It is emitted by the next appendText or flushed at the next
        // tag.
        textBuffer.append(raw);
    }

    /**
     * Adds a declaration as an rsb:print element, wrapped in <! and >.
     */
    @Override
    public void appendDeclaration(String contents) {
        if (contents != null && contents.length() != 0) {

            ElementNode parent = parser.current;
            if (parent == null)
                return;

            try {
                ElementNode node = new ElementNode(parent,
                        "http://www.rssbus.com/ns?RsbOps/v2/",
                        "rsb:print", "rsb",
                        "print", new Vector(),
                        new Vector(),
                        -1, -1, parser, parser.line);
                // Each declaration gets its own print element and does not join textNode.
                node.text.append("<!" + contents + ">");

                ElementChecker.check(node);
                parent.addChild(node);
            } catch (CrmException e) {
                errors += "Code: " + e.getCode() + "\n" +
                        "Message: " + ExceptionMessages.describe(e) + "\n";
            }
            // Marks pending output so the next tag runs the flush step.
            textPending = true;
        }
    }

    /**
     * Adds a processing instruction as an rsb:print element, wrapped in <? and ?>.
     */
    @Override
    public void appendProcessingInstruction(String contents) {
        if (contents != null && contents.length() != 0) {
            ElementNode parent = parser.current;
            if (parent == null)
                return;

            try {
                ElementNode node = new ElementNode(parent,
                        "http://www.rssbus.com/ns?RsbOps/v2/",
                        "rsb:print", "rsb",
                        "print", new Vector(),
                        new Vector(),
                        -1, -1, parser, parser.line);
                node.text.append("<?" + contents + "?>");
                ElementChecker.check(node);
                parent.addChild(node);
            } catch (CrmException e) {
                errors += "Code: " + e.getCode() + "\n" +
                        "Message: " + ExceptionMessages.describe(e) + "\n";
            }
            textPending = true;
        }
    }

    @Override
    public void endPrefix(String namespace, String prefix) {
    }

    @Override
    public void startElement(String namespace, String namePrefix, String contents,
            boolean isEmpty) {
        // Flushing happens before textEnabled can be cleared, so text that precedes an info
        // element is still emitted.
        if (textPending && textEnabled)
            flushText();
        if (InfoHolder.NAMES.contains(namePrefix))
            textEnabled = false;
        textBuffer.setLength(0);
        textPending = false;
    }

    @Override
    public void startPrefix(String namespace, String prefix) {
    }

    public ElementNode getRoot() throws ExceptionMessages {
        // Moves the parser's cursor to the root as a side effect. It needs a prior parse, because
        // parser is created there.
        parser.moveTo("/");
        return parser.current;
    }

    public boolean fileExists() {
        if (fileName != null && !fileName.equals("")) {
            File file = new File(this.fileName);

            // File.exists may throw a SecurityException, which is treated as the file being
            // absent.
            try {
                return file.exists();
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

    }

    public void parseScript() throws CrmException {
        // A null or empty name and a missing file each fail before any reading happens.
        if (fileName != null && !fileName.equals("")) {
            if (!fileExists()) {
                throw new CrmException("rsb:parse",
                        "The file '"
                                + fileName
                                + "' does not exist.");
            }
            parseFile(fileName);
        } else {
            throw new CrmException("rsb:parse",
                    "The script filename should be specified." );
        }
    }

    /**
     * Parses the given script content, with optional header and footer,
     * inside an rsb:script element when wrapScript is set.
     *
     * @throws CrmException
     * If any error occurs during parsing
     */
    public void parse(String baseUri, String fileName, String content, String header,
            String footer)
            throws CrmException {
        try {
            this.baseUri = baseUri;
            // Each call creates a new XmlParser and resets errors, so nothing from an earlier
            // parse carries over; setTrimSpaces only takes effect here.
            parser = new XmlParser(this, this);
            parser.setTrimSpaces(trimSpaces);
            parser.setNamespaceAware(true);
            if (fileName == null)
                fileName = "";
            parser.fileName = fileName;
            parser.baseUri = this.baseUri;
            // Keyword registration happens before any input is fed, so the wrapper tag and content
            // are recognised.
            KeywordNames.register(parser);
            errors = "";
            source = content;
            if (wrapScript)
                parser.parse("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns?RsbOps/v2/\" xmlns:RSB=\"http://www.rssbus.com/ns?RsbOps/v2/\">");

            if (header != null)
                parser.parse(header);

            // The position is recorded after the wrapper and header but before the content itself
            // is fed.
            parser.startLine = parser.line - 1;
            parser.startColumn = parser.column;

            textEnabled = true; // starts true
            parser.parse(content);

            if (footer != null)
                parser.parse(footer);

            if (wrapScript)
                parser.parse("</rsb:script>");

            // check for errors
            if (!errors.equals(""))
                throw new CrmException("rsb:parse",
                        "\n" + errors);

            // Reached only when no callback recorded an error. The root's node is then taken as
            // the script, and a missing one is rejected.
            locateRoot();
            if (script == null)
                throw new CrmException("rsb:parse", "The RSBScript being parsed is not a well structured XML document." );

        } catch (Exception e) {
            // Every exception, including the two thrown above, is rewrapped here with the
            // collected errors followed by the exception's description.
            throw new CrmException("rsb:parse",
                    "\n" + errors + "\n " +
                    ExceptionMessages.describe(e));
        }
    }

    private void locateRoot() throws ExceptionMessages {
        parser.moveTo("/");
        root = parser.current;
        // The cast requires the root's node to be a ScriptElement. Any other type throws, and
        // parse then rewraps it.
        script = (ScriptElement) root.node;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setTrimSpaces(boolean trimSpaces) {
        this.trimSpaces = trimSpaces;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Read by parseFile to pick the file's charset, falling back to the default content type when
     * null or empty.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
