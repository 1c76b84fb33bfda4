/*
 * Turns a fixed table of connection properties, plus free-form advanced parameters, into extra
 * key=value pairs appended to the base connection URL. A static block fills three lists once at
 * class load: every property definition, the names accepted as usable properties, and the names
 * stored encrypted. doInit rebuilds the per-entry map of pairs, and getURL only reads that map, so
 * doInit must run first; otherwise getURL returns the base URL with only a trailing semicolon.
 * Pairs are keyed by each property's label rather than its name, and advanced parameters are
 * applied last.
 */
package cdata.asteria.dynamicscrm;

import com.infoteria.asteria.connection.ConnectionException;
import com.infoteria.asteria.connection.RDBConnectionEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CDataDynamicsCRMConnectionEntry extends RDBConnectionEntry
{
    /**
     * Passed to the superclass by the named constructor and returned by the get component's
     * getConnectionType, which links that component to entries of this kind.
     */
    public static final String TYPE = "CDataDynamicsCRMConnection";

    /**
     * Key of the parameter map holding extra name/value pairs; isSupportProperty accepts it only
     * under filter 3, and doInit copies its entries into the URL pairs.
     */
    public static final String PROP_ADVANCED = "advanced";

    /**
     * Walked by doInit to read values and check required ones; every entry is added in the static
     * block below.
     */
    private static final List<PropertyDef> PROPERTIES = new ArrayList<>();
    /**
     * Checked by isSupportProperty for filter 1; each name is added right after its PropertyDef,
     * so a property missing here would be read by doInit but not accepted as a usable property.
     */
    private static final List<String> PROPERTY_NAMES = new ArrayList<>();
    /**
     * Extra keys that isEncrypt reports, on top of what the superclass already encrypts.
     */
    private static final List<String> ENCRYPTED_NAMES = new ArrayList<>();

    /**
     * Per-entry result of doInit, keyed by label or advanced name; as a HashMap it does not keep
     * insertion order.
     */
    private Map<String, String> extraParams = new HashMap<>();

    /**
     * A fixed serialVersionUID keeps the serialized form's class version from being computed from
     * the class structure.
     */
    static final long serialVersionUID = -1L;

    public CDataDynamicsCRMConnectionEntry()
    {
        super();
    }

    /**
     * Registers the entry under TYPE with the given name.
     */
    public CDataDynamicsCRMConnectionEntry(String name)
    {
        super(TYPE, name);
    }

    @Override
    protected void doInit() throws ConnectionException
    {
        super.doInit();
        // Emptied first so values removed since the last doInit, or dropped advanced parameters,
        // do not linger in the URL.
        extraParams.clear();
        for (PropertyDef prop:PROPERTIES)
        {
            String propertyValue = getValue(prop.name);
            // Only OAuthSettingsLocation gets a default when empty: with owner directory /d,
            // connection type T and name crm1 it becomes /d/OAuthSettings_T_crm1.txt.
            if ((propertyValue == null || propertyValue.isEmpty()) && prop.name.equals("OAuthSettingsLocation"))
            {
                // Without an owner or its directory the value stays empty; the property is
                // optional, so it is then simply skipped.
                if (getOwner() != null && getOwner().getDir() != null)
                {
                    String absolutePath = getOwner().getDir().getAbsolutePath();
                    propertyValue = absolutePath +"/OAuthSettings_"+getConnectionType()+"_"+getName()+".txt";
                }
            }
            // Null and empty are treated alike: a required property stops initialisation, an
            // optional one is left out of the URL.
            if (propertyValue == null || propertyValue.isEmpty())
            {
                // In the static block only CRMVersion and URL are marked required, so an entry
                // lacking either of them fails doInit.
                if ( prop.required )
                {
                    // 2001: a required property has no value
                    throw new ConnectionException(2001, prop.name);
                }
                continue;
            }

            // Stored under the label, so a ProxyServer value enters the URL as "Proxy Server=...".
            extraParams.put(prop.label, propertyValue);
        }
        // Entries are cast to String below, so keys and values of this map are expected to be
        // Strings.
        Map addedParams = getParam(PROP_ADVANCED);
        if (addedParams != null)
        {
            Set<Map.Entry> entries = addedParams.entrySet();
            for (Map.Entry entry : entries)
            {
                String name = (String) entry.getKey();
                String value = (String) entry.getValue();
                // Entries with a null or empty name are dropped; since they are put after the
                // table, a name equal to a label replaces that table value.
                if (name != null && name.length() > 0)
                {
                    extraParams.put(name, value);
                }
            }
        }
    }

    @Override
    public String getURL()
    {
        // A semicolon is ensured so the first appended pair stays separate: base "a:b" with one
        // pair becomes "a:b;URL=u;".
        String url = super.getURL();
        if (!url.endsWith(";"))
        {
            url += ";";
        }

        // Each pair ends with its own semicolon; their order follows the HashMap, not the
        // definition order.
        for (Map.Entry<String, String> me:extraParams.entrySet())
        {
            url += me.getKey() + "=" + me.getValue() + ";";
        }

        return url;
    }

    /**
     * Since && binds tighter than ||, each filter value is tested only together with its own key
     * check.
     */
    @Override
    protected boolean isSupportProperty(String key, int filter) 
    {
        // filter 1: usable properties, filter 3: advanced properties
        return super.isSupportProperty(key, filter) || (filter == 1 && PROPERTY_NAMES.contains(key) || (filter == 3 && PROP_ADVANCED.equals(key)));
    }

    /**
     * For example "Password" and "OAuthClientSecret" are reported as encrypted here even if the
     * superclass does not list them.
     */
    @Override
    protected boolean isEncrypt(String key) 
    {
        return super.isEncrypt(key) || ENCRYPTED_NAMES.contains(key);
    }

    /**
     * name is the key read through getValue and listed in PROPERTY_NAMES; label is the key written
     * into the URL; required makes an empty value fail doInit.
     */
    static class PropertyDef
    {
        public String name, label;
        public boolean required;

        PropertyDef(String name, String label, boolean required)
        {
            this.name = name;
            this.label = label;
            this.required = required;
        }
    }

    /**
     * Each property needs both its PropertyDef and its name added; properties holding passwords,
     * secrets or tokens are also added to ENCRYPTED_NAMES.
     */
    static
    {
        PROPERTIES.add(new PropertyDef("Logfile", "Log File", false));
        PROPERTY_NAMES.add("Logfile");
        PROPERTIES.add(new PropertyDef("Verbosity", "Verbosity", false));
        PROPERTY_NAMES.add("Verbosity");
        PROPERTIES.add(new PropertyDef("ProxyAutoDetect", "Proxy AutoDetect", false));
        PROPERTY_NAMES.add("ProxyAutoDetect");
        PROPERTIES.add(new PropertyDef("ProxyAuthScheme", "Proxy AuthScheme", false));
        PROPERTY_NAMES.add("ProxyAuthScheme");
        PROPERTIES.add(new PropertyDef("ProxyServer", "Proxy Server", false));
        PROPERTY_NAMES.add("ProxyServer");
        PROPERTIES.add(new PropertyDef("ProxyPort", "Proxy Port", false));
        PROPERTY_NAMES.add("ProxyPort");
        PROPERTIES.add(new PropertyDef("ProxyUser", "Proxy User", false));
        PROPERTY_NAMES.add("ProxyUser");
        PROPERTIES.add(new PropertyDef("ProxyPassword", "Proxy Password", false));
        PROPERTY_NAMES.add("ProxyPassword");
        // Encrypted, as are every other password, secret and token entry below.
        ENCRYPTED_NAMES.add("ProxyPassword");
        PROPERTIES.add(new PropertyDef("ProxySSLType", "Proxy SSL Type", false));
        PROPERTY_NAMES.add("ProxySSLType");
        PROPERTIES.add(new PropertyDef("AuthScheme", "Auth Scheme", false));
        PROPERTY_NAMES.add("AuthScheme");
        // Required, so doInit throws when it is empty.
        PROPERTIES.add(new PropertyDef("CRMVersion", "CRM Version", true));
        PROPERTY_NAMES.add("CRMVersion");
        PROPERTIES.add(new PropertyDef("InternetFacingDeployment", "Internet Facing Deployment", false));
        PROPERTY_NAMES.add("InternetFacingDeployment");
        PROPERTIES.add(new PropertyDef("OrganizationName", "Organization Name", false));
        PROPERTY_NAMES.add("OrganizationName");
        PROPERTIES.add(new PropertyDef("Password", "Password", false));
        PROPERTY_NAMES.add("Password");
        ENCRYPTED_NAMES.add("Password");
        PROPERTIES.add(new PropertyDef("STSURL", "STSURL", false));
        PROPERTY_NAMES.add("STSURL");
        // The second and last required property; its value is sent under the label "URL".
        PROPERTIES.add(new PropertyDef("URL", "URL", true));
        PROPERTY_NAMES.add("URL");
        PROPERTIES.add(new PropertyDef("User", "User", false));
        PROPERTY_NAMES.add("User");
        PROPERTIES.add(new PropertyDef("AzureTenant", "Azure Tenant", false));
        PROPERTY_NAMES.add("AzureTenant");


        // The remaining entries are all optional, and most labels simply split the name into
        // words.
        PROPERTIES.add(new PropertyDef("AutoCache", "Auto Cache", false));
        PROPERTY_NAMES.add("AutoCache");
        PROPERTIES.add(new PropertyDef("CacheConnection", "Cache Connection", false));
        PROPERTY_NAMES.add("CacheConnection");
        PROPERTIES.add(new PropertyDef("CacheDriver", "Cache Driver", false));
        PROPERTY_NAMES.add("CacheDriver");
        PROPERTIES.add(new PropertyDef("CacheLocation", "Cache Location", false));
        PROPERTY_NAMES.add("CacheLocation");
        PROPERTIES.add(new PropertyDef("CacheMetadata", "Cache Metadata", false));
        PROPERTY_NAMES.add("CacheMetadata");
        PROPERTIES.add(new PropertyDef("CacheTolerance", "Cache Tolerance", false));
        PROPERTY_NAMES.add("CacheTolerance");
        PROPERTIES.add(new PropertyDef("Offline", "Offline", false));
        PROPERTY_NAMES.add("Offline");
        PROPERTIES.add(new PropertyDef("FirewallPassword", "Firewall Password", false));
        PROPERTY_NAMES.add("FirewallPassword");
        ENCRYPTED_NAMES.add("FirewallPassword");
        PROPERTIES.add(new PropertyDef("FirewallPort", "Firewall Port", false));
        PROPERTY_NAMES.add("FirewallPort");
        PROPERTIES.add(new PropertyDef("FirewallServer", "Firewall Server", false));
        PROPERTY_NAMES.add("FirewallServer");
        PROPERTIES.add(new PropertyDef("FirewallType", "Firewall Type", false));
        PROPERTY_NAMES.add("FirewallType");
        PROPERTIES.add(new PropertyDef("FirewallUser", "Firewall User", false));
        PROPERTY_NAMES.add("FirewallUser");
        PROPERTIES.add(new PropertyDef("KerberosKDC", "Kerberos KDC", false));
        PROPERTY_NAMES.add("KerberosKDC");
        PROPERTIES.add(new PropertyDef("KerberosKeytabFile", "Kerberos Keytab File", false));
        PROPERTY_NAMES.add("KerberosKeytabFile");
        PROPERTIES.add(new PropertyDef("KerberosServiceKDC", "Kerberos Service KDC", false));
        PROPERTY_NAMES.add("KerberosServiceKDC");
        PROPERTIES.add(new PropertyDef("KerberosServiceRealm", "Kerberos Service Realm", false));
        PROPERTY_NAMES.add("KerberosServiceRealm");
        PROPERTIES.add(new PropertyDef("KerberosSPN", "Kerberos SPN", false));
        PROPERTY_NAMES.add("KerberosSPN");
        PROPERTIES.add(new PropertyDef("KerberosTicketCache", "Kerberos Ticket Cache", false));
        PROPERTY_NAMES.add("KerberosTicketCache");
        PROPERTIES.add(new PropertyDef("LogModules", "Log Modules", false));
        PROPERTY_NAMES.add("LogModules");
        PROPERTIES.add(new PropertyDef("MaxLogFileCount", "Max Log File Count", false));
        PROPERTY_NAMES.add("MaxLogFileCount");
        PROPERTIES.add(new PropertyDef("MaxLogFileSize", "Max Log File Size", false));
        PROPERTY_NAMES.add("MaxLogFileSize");
        PROPERTIES.add(new PropertyDef("ADFSServer", "ADFS Server", false));
        PROPERTY_NAMES.add("ADFSServer");
        PROPERTIES.add(new PropertyDef("CallerId", "Caller Id", false));
        PROPERTY_NAMES.add("CallerId");
        PROPERTIES.add(new PropertyDef("ConnectionLifeTime", "Connection Life Time", false));
        PROPERTY_NAMES.add("ConnectionLifeTime");
        PROPERTIES.add(new PropertyDef("ConnectOnOpen", "Connect On Open", false));
        PROPERTY_NAMES.add("ConnectOnOpen");
        PROPERTIES.add(new PropertyDef("CredentialsLocation", "Credentials Location", false));
        PROPERTY_NAMES.add("CredentialsLocation");
        PROPERTIES.add(new PropertyDef("DefaultPrecision", "Default Precision", false));
        PROPERTY_NAMES.add("DefaultPrecision");
        PROPERTIES.add(new PropertyDef("DeviceCredentialLocation", "Device Credential Location", false));
        PROPERTY_NAMES.add("DeviceCredentialLocation");
        PROPERTIES.add(new PropertyDef("DeviceCredentialPassword", "Device Credential Password", false));
        PROPERTY_NAMES.add("DeviceCredentialPassword");
        ENCRYPTED_NAMES.add("DeviceCredentialPassword");
        PROPERTIES.add(new PropertyDef("DeviceName", "Device Name", false));
        PROPERTY_NAMES.add("DeviceName");
        PROPERTIES.add(new PropertyDef("DevicePassword", "Device Password", false));
        PROPERTY_NAMES.add("DevicePassword");
        ENCRYPTED_NAMES.add("DevicePassword");
        PROPERTIES.add(new PropertyDef("HideProperties", "Hide Properties", false));
        PROPERTY_NAMES.add("HideProperties");
        PROPERTIES.add(new PropertyDef("IncludeCalculatedColumns", "Include Calculated Columns", false));
        PROPERTY_NAMES.add("IncludeCalculatedColumns");
        PROPERTIES.add(new PropertyDef("MaxRows", "Max Rows", false));
        PROPERTY_NAMES.add("MaxRows");
        PROPERTIES.add(new PropertyDef("Other", "Other", false));
        PROPERTY_NAMES.add("Other");
        PROPERTIES.add(new PropertyDef("Pagesize", "Pagesize", false));
        PROPERTY_NAMES.add("Pagesize");
        PROPERTIES.add(new PropertyDef("PoolIdleTimeout", "Pool Idle Timeout", false));
        PROPERTY_NAMES.add("PoolIdleTimeout");
        PROPERTIES.add(new PropertyDef("PoolMaxSize", "Pool Max Size", false));
        PROPERTY_NAMES.add("PoolMaxSize");
        PROPERTIES.add(new PropertyDef("PoolMinSize", "Pool Min Size", false));
        PROPERTY_NAMES.add("PoolMinSize");
        PROPERTIES.add(new PropertyDef("PoolWaitTime", "Pool Wait Time", false));
        PROPERTY_NAMES.add("PoolWaitTime");
        PROPERTIES.add(new PropertyDef("PseudoColumns", "Pseudo Columns", false));
        PROPERTY_NAMES.add("PseudoColumns");
        PROPERTIES.add(new PropertyDef("QueryMethod", "Query Method", false));
        PROPERTY_NAMES.add("QueryMethod");
        PROPERTIES.add(new PropertyDef("QueryPassthrough", "Query Passthrough", false));
        PROPERTY_NAMES.add("QueryPassthrough");
        PROPERTIES.add(new PropertyDef("Readonly", "Readonly", false));
        PROPERTY_NAMES.add("Readonly");
        PROPERTIES.add(new PropertyDef("RTK", "RTK", false));
        PROPERTY_NAMES.add("RTK");
        PROPERTIES.add(new PropertyDef("SavedQueryFilter", "Saved Query Filter", false));
        PROPERTY_NAMES.add("SavedQueryFilter");
        PROPERTIES.add(new PropertyDef("SSLServerCert", "SSL Server Cert", false));
        PROPERTY_NAMES.add("SSLServerCert");
        PROPERTIES.add(new PropertyDef("SupportEnhancedSQL", "Support Enhanced SQL", false));
        PROPERTY_NAMES.add("SupportEnhancedSQL");
        PROPERTIES.add(new PropertyDef("Timeout", "Timeout", false));
        PROPERTY_NAMES.add("Timeout");
        PROPERTIES.add(new PropertyDef("UseConnectionPooling", "Use Connection Pooling", false));
        PROPERTY_NAMES.add("UseConnectionPooling");
        PROPERTIES.add(new PropertyDef("UseDisplayNames", "Use Display Names", false));
        PROPERTY_NAMES.add("UseDisplayNames");
        PROPERTIES.add(new PropertyDef("UseDisplayTableNames", "Use Display Table Names", false));
        PROPERTY_NAMES.add("UseDisplayTableNames");
        PROPERTIES.add(new PropertyDef("UseNameForPicklistValue", "Use Name For Picklist Value", false));
        PROPERTY_NAMES.add("UseNameForPicklistValue");
        PROPERTIES.add(new PropertyDef("UseSimpleNames", "Use Simple Names", false));
        PROPERTY_NAMES.add("UseSimpleNames");
        PROPERTIES.add(new PropertyDef("CallbackURL", "Callback URL", false));
        PROPERTY_NAMES.add("CallbackURL");
        PROPERTIES.add(new PropertyDef("InitiateOAuth", "Initiate OAuth", false));
        PROPERTY_NAMES.add("InitiateOAuth");
        PROPERTIES.add(new PropertyDef("OAuthAccessToken", "OAuth Access Token", false));
        PROPERTY_NAMES.add("OAuthAccessToken");
        ENCRYPTED_NAMES.add("OAuthAccessToken");
        PROPERTIES.add(new PropertyDef("OAuthClientId", "OAuth Client Id", false));
        PROPERTY_NAMES.add("OAuthClientId");
        PROPERTIES.add(new PropertyDef("OAuthClientSecret", "OAuth Client Secret", false));
        PROPERTY_NAMES.add("OAuthClientSecret");
        ENCRYPTED_NAMES.add("OAuthClientSecret");
        PROPERTIES.add(new PropertyDef("OAuthExpiresIn", "OAuth Expires In", false));
        PROPERTY_NAMES.add("OAuthExpiresIn");
        PROPERTIES.add(new PropertyDef("OAuthRefreshToken", "OAuth Refresh Token", false));
        PROPERTY_NAMES.add("OAuthRefreshToken");
        ENCRYPTED_NAMES.add("OAuthRefreshToken");
        // The one property that doInit fills with a default file path when no value is set.
        PROPERTIES.add(new PropertyDef("OAuthSettingsLocation", "OAuth Settings Location", false));
        PROPERTY_NAMES.add("OAuthSettingsLocation");
        PROPERTIES.add(new PropertyDef("OAuthTokenTimestamp", "OAuth Token Timestamp", false));
        PROPERTY_NAMES.add("OAuthTokenTimestamp");
        PROPERTIES.add(new PropertyDef("OAuthVerifier", "OAuth Verifier", false));
        PROPERTY_NAMES.add("OAuthVerifier");
        PROPERTIES.add(new PropertyDef("Location", "Location", false));
        PROPERTY_NAMES.add("Location");

        // Tables and Views are plain optional properties like the others, passed through under the
        // same text as their names.
        PROPERTIES.add(new PropertyDef("Tables", "Tables", false));
        PROPERTY_NAMES.add("Tables");

        PROPERTIES.add(new PropertyDef("Views", "Views", false));
        PROPERTY_NAMES.add("Views");


    }
}
