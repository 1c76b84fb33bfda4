/*
 * Supplies Dynamics CRM connections through the JDBC DataSource interface, and the object can also
 * be bound by reference in JNDI. Each getConnection call builds a new driver and hands it the
 * stored URL plus any user and password as properties, so nothing is pooled or cached here. The
 * URL is the only per-instance connection setting. getReference saves the URL with the class name
 * so the factory class can rebuild the source.
 */
package cdata.asteria.jdbc.dynamicscrm;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class DynamicsCRMDataSource implements Referenceable, DataSource {

	private final static String FACTORY_CLASS_NAME = DynamicsCRMDataSourceObjectFactory.class.getName();

	public static final String REF_NAME_CLASS	= "class";
	public static final String REF_NAME_URL		= "_url";

	public static final String PROPERTY_NAME_USER = "user";
	public static final String PROPERTY_NAME_PWD = "password";

	private String url;
	private PrintWriter logWriter;

	public DynamicsCRMDataSource() {
		this(null);
	}

	public DynamicsCRMDataSource(String url) {
		this.url = url;
	}

	/**
	 * Passing nulls means the driver gets an empty property set and only the URL.
	 */
	public synchronized Connection getConnection() throws SQLException {
		return getConnection(null, null);
	}

	public synchronized Connection getConnection(String user, String password) throws SQLException {
		Properties connectProp = new Properties();

		// Null arguments are left out rather than stored, because Properties rejects null values.
		if (password != null)
			connectProp.setProperty(PROPERTY_NAME_PWD,  password);

		if (user != null)
			connectProp.setProperty(PROPERTY_NAME_USER,  user);

		DynamicsCRMDriver driver = new DynamicsCRMDriver();
		return driver.connect(url, connectProp);
	}

	/**
	 * Calls a static setter on the driver class, so this instance does not hold the key.
	 */
	public void setRTK(String licenseKey) {
		DynamicsCRMDriver.setRTK(licenseKey);
	}

    public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter(PrintWriter logWriter) throws SQLException {
		this.logWriter = logWriter;
	}

	/**
	 * The value is dropped; getLoginTimeout always reports 0.
	 */
	public void setLoginTimeout(int paramInt) throws SQLException {
		// not supported
	}

	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// not supported
		return null;
	}

	/**
	 * Only this object itself can be unwrapped, and only when it implements the requested
	 * interface.
	 */
	@SuppressWarnings("unchecked")
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (!iface.isInstance(this))
			throw new SQLException("Not a wrapper for " + iface.getName());
		return (T)this;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}


	public Reference getReference() {
		Reference ref = new Reference(getClass().getName(), FACTORY_CLASS_NAME, null);
		ref.add(new StringRefAddr(REF_NAME_CLASS, this.getClass().getName()));
		ref.add(new StringRefAddr(REF_NAME_URL, url));
		return ref;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Both spellings of the accessor pair read and write the same url field.
	 */
	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}	
	
}
