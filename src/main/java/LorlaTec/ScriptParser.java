package LorlaTec;

import java.io.File;
import java.util.Vector;

public class ScriptParser implements ParseListener, TextListener {
    public ElementNode root = null;
    public ScriptElement script = null;
    public boolean wrapScript;
    private String fileName;
    private String baseUri;
    private XmlParser parser;

    private StringBuffer textBuffer;
    private boolean textPending;
    private String errors;
    private String source;
    private boolean trimSpaces;
    private String contentType;
    private String namespace;
    private String packageName;
    private boolean textEnabled;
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
        if (fileName != null) {
            this.fileName = StringUtils.resolvePath((ExecutionContext2) null, fileName);
            this.baseUri = StringUtils.getDirectory(this.fileName);
        } else {
            String fn = null;
        }
        this.lastParent = null;
        this.textNode = null;
    }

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
    public void execute(ExecutionContext2 context) throws CrmException {
        try {
            if (baseUri != null)
                context.baseUris.push(baseUri);
            if (script != null)
                script.execute2(context);
        } finally {
            if (baseUri != null)
                context.baseUris.pop();
        }
    }

    public void compile(CodeGenerator code, String className)
            throws CrmException {
        if (code instanceof CodeWriter)
            writeJava((CodeWriter) code, className);
        else if (code instanceof CSharpCodeWriter)
            writeAspx((CSharpCodeWriter) code, className);
        else if (code instanceof JavaCodeWriter)
            writeJsp((JavaCodeWriter) code, className);
        else
            code.unsupported("rsb:script");
    }

    private void writeJava(CodeWriter code, String className) throws CrmException {
        code.append("/*#");
        code.append("using RSSBus.core").endStatement();
        code.append("using System.Reflection").endStatement();
        code.append("#*/").newLine();

        code.appendFormat("package {0}", new String[]{CodeGenerator.toPackageName(className, true)}).endStatement().newLine();

        code.append("import core.*").endStatement();
        code.append("import rssbus.*").endStatement();
        code.append("import rssbus.oputils.common.*").endStatement();
        code.append("import java.io.*").endStatement();
        code.newLine();

        String simpleName = CodeGenerator.toClassName(className);

        code.append("/*#[Obfuscation(Feature = \"rename /type:" + CodeGenerator.toPackageName(className, false) + "." + simpleName
                + "\", Exclude = true)]#*/").newLine();
        code.appendFormat("public class {0} extends RSBRootKeyWord implements RSBLocalExecutable ", new String[]{simpleName}).append("{").newLine()
                .newLine().indent();

        script.emitCSharpConstructor(code, simpleName);
        script.emitCSharpExec(code, false);
        script.emitCSharpExceptionHandler(code, false);
        script.emitCSharpFinally(code, false);

        code.append("public RSBRootKeyWord getRootKeyWord() { return this; } ").newLine().newLine();
        code.append("public void execRSB(RSBIntContext ");
        code.appendContextVar().append(") throws RSBException { Exec(this, ");
        code.appendContextVar().append("); }").newLine();

        code.outdent().append("}").newLine();
    }

    private void writeAspx(CSharpCodeWriter code, String className) throws CrmException {
        className = new File(className).getName();
        if (StringUtils.isNullOrEmpty(className))
            return;

        if (code.getFlag("header", true)) {
            code.append("<%@ Page Language=\"C#\" %>").newLine();
            code.append("<%@ import Namespace=\"CData\" %>").newLine();
            code.newLine();
            code.append("<%").newLine().indent();
            code.append("RSBContext ").append(code.getContextVar()).append(" = null").endStatement();
            code.append("try {").newLine().indent();
            code.append(code.getContextVar()).append(" = new RSBContext(\"" + code.getSetting("rtk", "") + "\")").endStatement();
        }

        if (code.getFlag("info", true))
            script.emitCSharpInfo(code, className);

        if (code.getFlag("body", true))
            script.emitCSharpBlock(code, false);

        if (code.getFlag("footer", true)) {
            code.outdent().append("} catch (Exception ex) {").newLine().indent();
            code.append("if (").append(code.getContextVar()).append(" != null) ").append(code.getContextVar()).append(".Notify(ex)").endStatement();
            code.append("else throw").endStatement();
            code.outdent().append("}").newLine();
            code.outdent().append("%>").newLine();
        }
    }

    private void writeJsp(JavaCodeWriter code, String className) throws CrmException {
        className = new File(className).getName();
        if (StringUtils.isNullOrEmpty(className))
            return;

        if (code.getFlag("header", true)) {
            code.append("<%@ page contentType=\"text/html;charset=UTF-8\" language=\"java\" %>");
            code.append("<%@ page import=\"cdata.*\" %>");
            code.append("<%").newLine().indent();
            code.append("RSBContext ").append(code.getContextVar()).append(" = null").endStatement();
            code.append("try {").newLine().indent();
            code.append(code.getContextVar()).append(" = new RSBContext(application, request, response, \"" + code.getSetting("rtk", "") + "\")")
                    .endStatement();
        }

        if (code.getFlag("info", true))
            script.emitJavaInfo(code, className);

        if (code.getFlag("body", true))
            script.emitJavaBlock(code, false);

        if (code.getFlag("footer", true)) {
            code.outdent().append("} catch (Throwable ex) {").newLine().indent();
            code.append("if (").append(code.getContextVar()).append(" != null) ").append(code.getContextVar()).append(".notify(ex)").endStatement();
            code.append("else throw ex").endStatement();
            code.outdent().append("}").newLine();
            code.outdent().append("%>");
        }
    }

    private void parseFile(String script) throws CrmException {
        String ext;
        if (StringUtils.isNullOrEmpty(this.contentType))
            ext = StringUtils.readText(null, script, ScriptDefaults.DEFAULT_CONTENT_TYPE);
        else
            ext = StringUtils.readText((FileContext) null, script, this.contentType);
        parse(this.baseUri, script, ext, null, null);
    }

    // Emits the buffered text up to (not including) its last line break.
    private void flushText() {
        int li = textBuffer.lastIndexOf("\n");
        String val = null;
        if (li != -1) {
            if (li > 0 && textBuffer.charAt(li - 1) == '\r')
                li = li - 1;
            val = textBuffer.substring(0, li);

        } else
            val = textBuffer.toString();

        emitPrint(val);
    }

    // Adds the text to the current element as an rsb:print child, reusing the last one for the same parent.
    private void emitPrint(String val) {
        try {
            ElementNode parent = parser.current;
            if (parent == null)
                return;

            if (lastParent == parent && textNode != null) {
                textNode.addText(val);
                return;
            }

            ElementNode node = new ElementNode(parent,
                    "http://www.rssbus.com/ns?RsbOps/v2/", "rsb:print",
                    "rsb", "print", new Vector(),
                    new Vector(), -1, -1, parser,
                    parser.line);
            node.text.append(val);
            ElementChecker.check(node);

            parent.addChild(node);

            lastParent = parent;
            textNode = (TextNode) node.keyword;
        } catch (CrmException kgf) {
            errors += "Code: " + kgf.getCode() + "\n" +
                    "Message: " + ExceptionMessages.describe(kgf) + "\n";
        }
    }

    @Override
    public void appendText(String contents) {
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
        if (textPending && textEnabled)
            flushText();
        textEnabled = true;
        textBuffer.setLength(0);
        textPending = false;
        ElementNode parent = parser.current;
        try {
            ElementChecker.check(parent);
            if (textNode != null)
                textNode = null;
        } catch (CrmException kgf) {
            this.errors = this.errors + kgf.getCode() + " -- " + kgf.getDetails() + " -- " + ExceptionMessages.describe(kgf) + "\n";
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
                node.text.append("<!" + contents + ">");

                ElementChecker.check(node);
                parent.addChild(node);
            } catch (CrmException kgf) {
                errors += "Code: " + kgf.getCode() + "\n" +
                        "Message: " + ExceptionMessages.describe(kgf) + "\n";
            }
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
            } catch (CrmException kgf) {
                errors += "Code: " + kgf.getCode() + "\n" +
                        "Message: " + ExceptionMessages.describe(kgf) + "\n";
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
        parser.moveTo("/");
        return parser.current;
    }

    public boolean fileExists() {
        if (fileName != null && !fileName.equals("")) {
            FileSystem fsc = new LocalFileSystem(null);

            try {
                return fsc.exists(this.fileName, "");
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

    }

    public void parseScript() throws CrmException {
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
            parser = new XmlParser(this, this);
            parser.setTrimSpaces(trimSpaces);
            parser.setNamespaceAware(true);
            if (fileName == null)
                fileName = "";
            parser.fileName = fileName;
            parser.baseUri = this.baseUri;
            MessageKeys.register(parser);
            errors = "";
            source = content;
            if (wrapScript)
                parser.parse("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns?RsbOps/v2/\" xmlns:RSB=\"http://www.rssbus.com/ns?RsbOps/v2/\">");

            if (header != null)
                parser.parse(header);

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

            locateRoot();
            if (script == null)
                throw new CrmException("rsb:parse", "The RSBScript being parsed is not a well structured XML document." );

        } catch (Exception e) {
            throw new CrmException("rsb:parse",
                    "\n" + errors + "\n " +
                    ExceptionMessages.describe(e));
        }
    }

    private void locateRoot() throws ExceptionMessages {
        parser.moveTo("/");
        root = parser.current;
        script = (ScriptElement) root.keyword;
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

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
