package LorlaTec;

import java.util.Hashtable;

/**
 * The names of a keyword: bare and with the prefixes rsb:, api: and arc:. Also the table of keywords that a
 * parser registered with {@link #register(XmlParser)} makes elements into (see {@link ElementChecker}).
 */
public class KeywordNames
{
  /** Makes the keyword object of an element. */
  interface Factory
  {
    Object create(ElementNode node) throws ScriptSyntaxException;
  }

  private static final String[] PREFIXES = { "rsb", "api", "arc" };
  private static final Hashtable<String, Factory> KEYWORDS = new Hashtable<String, Factory>();

  static {
    KEYWORDS.put("script", node -> new ScriptElement(node));
    KEYWORDS.put("info", node -> new InfoHolder(node));
    KEYWORDS.put("call", node -> new CallKeyword(node));
    KEYWORDS.put("push", node -> new CallKeyword(node));
    KEYWORDS.put("set", node -> new SetKeyword(node));
    KEYWORDS.put("check", node -> new SetKeyword(node));
    KEYWORDS.put("print", node -> new TextNode(node));
    KEYWORDS.put("select", node -> new SelectKeyword(node));
    KEYWORDS.put("case", node -> new CaseKeyWord(node));
    KEYWORDS.put("catch", node -> new ExceptionHandler(node));
    KEYWORDS.put("finally", node -> new FinallyBlock(node));
    KEYWORDS.put("restrict", node -> new AllowDirective(node));
    KEYWORDS.put("cache", node -> new ResponseCache(node));
  }

  private final String[] names;

  public KeywordNames(String bare, String rsbName, String apiName, String arcName)
  {
    this.names = new String[] { bare, rsbName, apiName, arcName };
  }

  /** The name for the prefix ("" gives the bare name, an unknown prefix the rsb: name). */
  public String forPrefix(String prefix)
  {
    if (StringUtil.isNullOrEmpty(prefix))
      return names[0];
    for (int i = 0; i < PREFIXES.length; i++)
      if (PREFIXES[i].equalsIgnoreCase(prefix))
        return names[i + 1];
    return names[1];
  }

  /** The name the element uses. */
  public String forNode(ElementNode node)
  {
    return forPrefix(node.getPrefix());
  }

  /** Whether the name (bare or prefixed) is one of these names. */
  public boolean contains(String name)
  {
    for (int i = 0; i < names.length; i++)
      if (names[i].equalsIgnoreCase(name))
        return true;
    return false;
  }

  public static void register(XmlParser parser)
  {
    parser.keywords = KEYWORDS;
  }

  /** The keyword `local` with the prefix of `keyword`: ("rsb:script", "info") gives "rsb:info". */
  public static String qualify(String keyword, String local)
  {
    int colon = keyword == null ? -1 : keyword.indexOf(':');
    return colon < 0 ? local : keyword.substring(0, colon + 1) + local;
  }

  /** Whether the element is in the keyword namespace (by its prefix or a known namespace URI). */
  static boolean isKeyword(ElementNode node)
  {
    for (int i = 0; i < PREFIXES.length; i++)
      if (PREFIXES[i].equalsIgnoreCase(node.getPrefix()))
        return true;
    String uri = node.getNamespaceUri();
    return uri != null && uri.startsWith("http://www.rssbus.com/ns");
  }
}
