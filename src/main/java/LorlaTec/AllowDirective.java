package LorlaTec;

/**
 * rsb:restrict roles= users= [guest=] [denymessage=] [allowmessage=] (or the roles/users of rsb:info): who may run
 * the script. "*" allows everyone; the user comes from the web session.
 */
public class AllowDirective
{
  public int type = 0;
  public boolean allowGuest = true;
  private final String roles;
  private final String users;
  private String location;
  private String denyMessage = null;
  private String allowMessage = null;

  public AllowDirective(String roles, String users, String location)
  {
    this.roles = StringUtil.valueOrDefault(roles, "");
    this.users = StringUtil.valueOrDefault(users, "");
    this.location = location;
  }

  AllowDirective(ElementNode element)
  {
    this(element.getAttribute("roles"), element.getAttribute("users"), element.source.fileName);
    this.allowGuest = StringUtil.toBoolean(element.getAttribute("guest"), true);
    this.denyMessage = element.getAttribute("denymessage");
    this.allowMessage = element.getAttribute("allowmessage");
  }

  public boolean isAllowed(ExecutionContext context)
  {
    RequestSession session = SessionRegistry.current();
    String user = session == null ? null : session.getUser();
    String[] allowedUsers = StringUtil.splitList(users, true, ",");
    String[] allowedRoles = StringUtil.splitList(roles, true, ",");
    if (StringUtil.indexOf(allowedUsers, "*") >= 0 || StringUtil.indexOf(allowedRoles, "*") >= 0)
      return true;
    for (int i = 0; user != null && i < allowedUsers.length; i++)
      if (allowedUsers[i].equalsIgnoreCase(user))
        return true;
    for (int i = 0; user != null && i < allowedRoles.length; i++)
      if (session.isInRole(allowedRoles[i]))
        return true;
    return false;
  }

  public String getDenyMessage()
  {
    return denyMessage;
  }

  public String getAllowMessage()
  {
    return allowMessage;
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  /** The expression that makes this directive in generated code. */
  public String compile(CodeGenerator writer)
  {
    return "new RSBAllowDirective(" + CodeGenerator.literal(roles) + ", " + CodeGenerator.literal(users) + ", "
        + CodeGenerator.literal(location) + ")";
  }
}
