package LorlaTec;

/** A FetchXML query passed to CRM as it is (QueryPassthrough); its table is the entity it names. */
public class PassThroughConfig extends ClientConfig
{
  private final String fetchXml;

  public PassThroughConfig(String fetchXml)
  {
    super(new NameEntry(entityOf(fetchXml)));
    this.fetchXml = fetchXml;
  }

  private static String entityOf(String fetchXml)
  {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<entity\\s+name\\s*=\\s*[\"']([^\"']+)[\"']").matcher(fetchXml);
    return m.find() ? m.group(1) : "";
  }

  public String getFetchXml()
  {
    return this.fetchXml;
  }
}
