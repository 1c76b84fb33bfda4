package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.BaseConnection;
import LorlaTec.ConnectionContext;
import LorlaTec.ConnectionManager;
import LorlaTec.ExceptionMessages;
import LorlaTec.FunctionDescriptor;
import LorlaTec.FunctionRegistry;
import LorlaTec.JDBCClassFactory;
import LorlaTec.LicenseProvider;
import LorlaTec.Logger2;
import LorlaTec.SQLExceptions;
import LorlaTec.SchemaConfig;
import LorlaTec.SchemaDefinitionAdapter;
import LorlaTec.StatementWrapper;
import LorlaTec.StringUtil;

import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class DynamicsCRMConnection extends BaseConnection
	implements PrivilegedExceptionAction<Boolean>, Connection
{
  public DynamicsCRMConnection(ConnectionContext ctx)
	{
		super(ctx);
	}

	@Override
	public JDBCClassFactory createClassFactory()
	{
		return new DynamicsCRMJDBCClassFactory();
	}

	public static void registerFunction(FunctionDescriptor function) throws SQLException
	{
		try
		{
			FunctionRegistry.register(function);
		}
		catch(Exception ex)
		{
			throw SQLExceptions.fromMessage(ExceptionMessages.format(ex));
		}
	}

	public java.sql.Statement createStatement() throws SQLException
	{
		captureDriverError();
		return super.createStatement();
	}

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		captureDriverError();
		return super.createStatement(resultSetType, resultSetConcurrency);
	}

	public java.sql.Statement createStatement(int resultSetType, int
		resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		captureDriverError();
		return super.createStatement(resultSetType, resultSetConcurrency,
                  resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		captureDriverError();
		settings.log("PrepareStatement: [" + sql + "]", 5);

		PreparedStatement statement = super.prepareStatement(sql);

		rethrowCapturedError(statement);
		return statement;
	}

	public PreparedStatement prepareStatement(String sql, int columnIndexes) throws SQLException
	{
		captureDriverError();
		settings.log("PrepareStatement: [" + sql + "]", 5);
		PreparedStatement statement = super.prepareStatement(sql, columnIndexes);

		rethrowCapturedError(statement);
		return statement;
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		captureDriverError();
		settings.log("PrepareStatement: [" + sql + "]", 5);
		PreparedStatement statement = super.prepareStatement(sql, columnIndexes);

		rethrowCapturedError(statement);
		return statement;
	}

  public PreparedStatement prepareStatement(String sql, java.lang.String[] columnNames) throws SQLException
	{
		captureDriverError();
		settings.log("PrepareStatement: [" + sql + "]", 5);
		PreparedStatement statement = super.prepareStatement(sql, columnNames);

		rethrowCapturedError(statement);
		return statement;
	}

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		captureDriverError();
		settings.log("PrepareStatement: [" + sql + "]", 5);
		PreparedStatement statement = super.prepareStatement(sql, resultSetType, resultSetConcurrency);

		rethrowCapturedError(statement);
		return statement;
	}

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                            int resultSetHoldability) throws SQLException
	{
		captureDriverError();
		settings.log("PrepareStatement: [" + sql + "]", 5);
		PreparedStatement statement = super.prepareStatement(sql, resultSetType, resultSetConcurrency,
                                                         resultSetHoldability);

		rethrowCapturedError(statement);
		return statement;
	}

  public CallableStatement prepareCall(String sql) throws SQLException
	{
		captureDriverError();
		settings.log("PrepareCall: [" + sql + "]", 5);

		CallableStatement statement = super.prepareCall(sql);

		rethrowCapturedError(statement);
		return statement;
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		captureDriverError();
		settings.log("PrepareCall: [" + sql + "]", 5);
		CallableStatement statement = super.prepareCall(sql, resultSetType, resultSetConcurrency);

		rethrowCapturedError(statement);
		return statement;
	}

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                       int resultSetHoldability) throws SQLException
	{
		captureDriverError();
		settings.log("PrepareCall: [" + sql + "]", 5);
		CallableStatement statement = super.prepareCall(sql, resultSetType, resultSetConcurrency,
                                                    resultSetHoldability);

		rethrowCapturedError(statement);
		return statement;
	}

  public Boolean run() throws Exception
  {
    try
    {
      String service = StringUtil.valueOrDefault(settings.getProperty("kerberosspn"), "");

      GSSManager manager = GSSManager.getInstance();

      GSSName serverName = manager.createName("HTTP@" + service, GSSName.NT_HOSTBASED_SERVICE, new Oid("1.3.6.1.5.5.2"));

      GSSContext context = GSSManager.getInstance().createContext(serverName, new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
      context.requestMutualAuth(true);  // Mutual authentication
      context.requestConf(true);  // Confidentiality
      context.requestInteg(true); // Integrity
      context.requestReplayDet(true);     // Replay detection
      context.requestSequenceDet(true);   // Sequence detection

      byte [] token = context.initSecContext(new byte[0], 0, 0);

      settings.setProperty("kerberostoken", StringUtil.encodeBytes(token));
      if(!StringUtil.isNullOrEmpty(settings.getProperty("logfile")))
        Logger2.getLogger(settings.getProperty("logfile")).log(3, "Successfully obtained Kerberos Token. KerberosSPN="+service);

      return true;
    }
    catch(Exception e)
    {
      if(!StringUtil.isNullOrEmpty(settings.getProperty("logfile")))
        Logger2.getLogger(settings.getProperty("logfile")).log(0, e.getMessage());

      throw e;
    }
  }

  public void testConnection() throws Exception
  {
    settings.validate();
  }

  /** Set any connection property.
   *  @param name  The name of the property.
   *  @param value The value of the property.
   */
  public void setConnectionProperty(String name, Object value)
  {
    settings.setProperty(name, value);
  }

  /** Set the user defined schema definition.
   *  @param schemaDefinition The schema definition, or null to clear it.
   */
  public void setSchemaDefinition(ISchemaDefinition schemaDefinition)
  {
    if(schemaDefinition == null)
      settings.setSchema((SchemaConfig) null);
    else
      settings.setSchema(new SchemaDefinitionAdapter(schemaDefinition));
  }

  @Override
  public void close()throws SQLException {
	  if (isClosed())
		  return; // a second close gives the settings to the pool no second time
	  try {
		ConnectionManager.getInstance().release(this.settings);
	} catch (Exception e) {
		throw SQLExceptions.fromMessage(e.getMessage());
	} finally {
		super.close();
	}
  }

  private void captureDriverError()
  {
    capturedError = null;
    try
    {
      LicenseProvider.check();
    }
    catch(Exception ex)
    {
      // Keep the error; it is thrown once the statement has been created
      capturedError = (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex.getMessage(), ex);
    }
  }

  private void rethrowCapturedError(java.sql.Statement statement)
  {
    if(capturedError != null)
    {
      // Only statements whose flag 4 is clear are spared
      boolean throwError = !(statement != null && ((StatementWrapper)statement).getStatement() != null
                             && (((StatementWrapper)statement).getStatement().getFlags() & 4) == 0 ? true : false);
      if(throwError)
        throw capturedError;
    }
  }
}
