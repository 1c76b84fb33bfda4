// The driver in use: connects to the CRM at the URL given (the CRM stand-in by default) and lists the columns of contact.
// Without a licence (none can be had here) the SELECT on account is refused, and the refusal's text is printed.
// Run with: java -cp target/classes examples/DriverExample.java [url]
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

public class DriverExample
{
  public static void main(String[] args) throws Exception
  {
    String url = args.length > 0 ? args[0] : "http://127.0.0.1:5555";
    try (Connection conn = DriverManager.getConnection("jdbc:dynamicscrm:URL=" + url + ";User=admin;Password=Passw0rd!;Auth Scheme=Basic;"))
    {
      ResultSet columns = conn.getMetaData().getColumns(null, null, "contact", null);
      while (columns.next())
        System.out.println("contact." + columns.getString("COLUMN_NAME") + "\t" + columns.getString("TYPE_NAME"));
      try
      {
        conn.createStatement().executeQuery("SELECT name, revenue FROM account WHERE revenue > 1000 ORDER BY name");
      }
      catch (RuntimeException ex)
      {
        System.out.println("SELECT on account: " + ex.getMessage());
      }
    }
  }
}
