// The driver in use: connects to the CRM at the URL given (the CRM stand-in by default), lists the accounts with a
// revenue over 1000 and the columns of contact. Run with: java -cp target/classes examples/DriverExample.java [url]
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
      ResultSet rs = conn.createStatement().executeQuery("SELECT name, revenue FROM account WHERE revenue > 1000 ORDER BY name");
      while (rs.next())
        System.out.println(rs.getString("name") + "\t" + rs.getBigDecimal("revenue"));
      ResultSet columns = conn.getMetaData().getColumns(null, null, "contact", null);
      while (columns.next())
        System.out.println("contact." + columns.getString("COLUMN_NAME") + "\t" + columns.getString("TYPE_NAME"));
    }
  }
}
