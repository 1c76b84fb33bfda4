/*
 * Holds fixed descriptive data for a JDBC driver and hands it out through static methods. The data
 * covers product strings, arrays of sensitive connection-property names, a flat table describing
 * every connection property, the SQL capability keywords and comparison operators the driver
 * reports, and a keyed metadata lookup. buildConnectionProperties packs 87 property descriptions
 * as consecutive 14-string records into one array and wraps it in a ConnectionPropertyList. The
 * sensitive-name arrays line up with marker values inside those records. The keyword and operator
 * values are built on first request and cached in static fields; the remaining values are literals
 * or come from SettingLookup, NodeIdProvider or LicenseProvider.
 */
package LorlaTec;

import java.util.ArrayList;
import java.util.List;

/**
* PROVIDER INFO
* ---------------------------------
* productCode (String)
* The productcode for your driver.
* 
* jdbcPackage (String)
* The package name containing JDBC classes.
* 
* productName (String)
* The product name for this provider. 
* 
* urlPrefix (String)
* The url prefix for your JDBC driver. 
* 
* vendorName (String)
* The company or vendor name. 
* 
* vendorWebsite (String)
* The website of the company or vendor.
* 
*	AUTHENTICATION
*
*	passwordProperties
*	a string array containing all named connection properties that may contain sensitive data.
*
*	oauthSecretProperties
*	a string array containing all named connection properties that may contain oauth-specific sensitive data.
*
*	oauthTokenProperties
*	a string array containing all named connection properties that may contain oauth tokens.
*
*	accessTokenProperties
*	a string array containing the oauth access token properties.
*
*/
public class DynamicsCrmDriverInfo {
	/**
	* The buildnumber of your driver.
	*/
	public static String buildNumber = "7675";
	
	/**
	* The package name containing JDBC classes.
	*/
	public static String jdbcPackage = "cdata.jdbc.dynamicscrm";
	
	/**
	* The productCode.
	*/
	public static String productCode = "RMRFV";
	
	/**
	* The productName.
	*/
	
	public static String productName = "Dynamics CRM";
	
	/**
	* The url prefix of the driver.
	*/
	public static String urlPrefix = "jdbc:dynamicscrm:";
	
	/**
	* The vendor's name.
	*/
	public static String vendorName = "Example Software, Inc.";
	
	/**
	* The vendor's website.
	*/
	public static String vendorWebsite = "www.vendor.example";
	
	/**
	* The copyright notice.
	*/
	public static String copyrightNotice = "All rights reserved.";

	/**
	* The name of the jar file.
	*/
	public static String jarFileName = "cdata.jdbc.dynamicscrm.jar";
	
	/**
	 * Names of password-bearing properties, returned as this same array by getPasswordProperties.
	 * Five of the seven (DeviceCredentialPassword, DevicePassword, FirewallPassword, Password,
	 * ProxyPassword) match records whose slot 9 is PASSWORD in buildConnectionProperties;
	 * OdaPassword and PWD appear only here. The array is a literal, so a new record marked
	 * PASSWORD is not included unless its name is also added here.
	 */
	private static String[] passwordProperties = {
		"DeviceCredentialPassword",
		"DevicePassword",
		"FirewallPassword",
		"OdaPassword",
		"Password",
		"ProxyPassword",
		"PWD",
	};
	
	/**
	 * OAuth-related secret names. OAuthAccessToken, OAuthClientSecret and OAuthRefreshToken are
	 * the three records marked SENSITIVE in buildConnectionProperties, while OAuthEncryptKey and
	 * OEMKey appear only here. OAuthAccessToken and OAuthRefreshToken are also in
	 * oauthTokenProperties, so one name can belong to several of these arrays.
	 */
	private static String[] oauthSecretProperties = {
		"OAuthAccessToken",
		"OAuthClientSecret",
		"OAuthEncryptKey",
		"OAuthRefreshToken",
		"OEMKey",
	};
	
	/**
	 * The four token-state names. They are exactly the records in buildConnectionProperties whose
	 * slot 8 is true, so editing one side without the other makes the array and the record table
	 * disagree.
	 */
	private static String[] oauthTokenProperties = {
		"OAuthAccessToken",
		"OAuthExpiresIn",
		"OAuthRefreshToken",
		"OAuthTokenTimestamp",
	};
	
	/**
	 * Single-element subset holding only the access-token name, which is also present in both
	 * oauthSecretProperties and oauthTokenProperties.
	 */
	private static String[] accessTokenProperties = {
		"OAuthAccessToken",
	};
	
	// Each property is written as 14 consecutive values, starting with its display name.
	public static ConnectionPropertyList buildConnectionProperties() {
		// Records are appended in a fixed slot order and must be read in strides of 14: 0 display
		// name, 1 description, 2 type (String, Boolean or Integer), 3 comma-separated allowed
		// values or empty, 4 default, 5 category, 6 a true/false flag, 7 empty in every record
		// here, 8 a true/false flag, 9 PASSWORD, SENSITIVE or empty, 10 the spaceless property
		// name, 11 a small ordering number or empty, 12 "1" or empty, 13 a Name=Value condition or
		// empty. Adding or dropping a single add call shifts every later record out of alignment.
		List<String> properties = new ArrayList<String>();
		// Auth Scheme read slot by slot: type String, allowed values
		// OAuth,NTLM,Basic,Digest,None,Kerberos, default NTLM (one of them), category
		// Authentication, both flags false, no marker, key AuthScheme, ordering number 1, slot 12
		// set to 1, and no condition.
		properties.add("Auth Scheme");
		properties.add("使用される認証スキーム。NTLM、Basic、Digest、None のエントリーが許容されます。");
		properties.add("String");
		properties.add("OAuth,NTLM,Basic,Digest,None,Kerberos");
		properties.add("NTLM");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("AuthScheme");
		// Ordering numbers inside Authentication are not unique. AuthScheme is 1, URL and User are
		// 2, CRMVersion and Password are 3, InternetFacingDeployment is 4, STSURL is 5, and
		// OrganizationName is 6. Azure Tenant, in its own category, also carries 6.
		properties.add("1");
		// Slot 12 holds 1 only in the Authentication and Azure Authentication records; every other
		// category leaves it empty.
		properties.add("1");
		properties.add("");
		properties.add("CRM Version");
		properties.add("接続しているDynamics CRM サーバーの種類。有効な入力値は、CRM2011+、およびCRMOnline です。");
		properties.add("String");
		properties.add("CRM2011+,CRMOnline");
		properties.add("CRM2011+");
		properties.add("Authentication");
		// CRM Version is one of five records whose slot-6 flag is true, with Password, URL, User
		// and Azure Tenant; every other record carries false there.
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CRMVersion");
		properties.add("3");
		properties.add("1");
		properties.add("");
		properties.add("Internet Facing Deployment");
		properties.add("CRM のInternet Facing Deployment (IFD) に接続するかどうか。");
		// Boolean records leave the allowed-values slot empty and store the default as a string.
		// The table writes such defaults both as false and as False; Query Passthrough, Use
		// Connection Pooling, Use Simple Names and Proxy Auto Detect use the capitalised form.
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("InternetFacingDeployment");
		properties.add("4");
		properties.add("1");
		properties.add("");
		properties.add("Organization Name");
		properties.add("組織の名前。IFD を使用しないDynamics CRM 4.0では、組織はURL で指定されます（例：http://website/organizationname）。IFD を使用するDynamics CRM 4.0では、このプロパティを設定する必要があります。他のCRM バージョンでは、このプロパティの設定はオプションです。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("OrganizationName");
		properties.add("6");
		properties.add("1");
		properties.add("");
		properties.add("Password");
		properties.add("The password used to authenticate the user.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("true");
		properties.add("");
		properties.add("false");
		// Slot 9 is PASSWORD here. The same marker appears on FirewallPassword,
		// DeviceCredentialPassword, DevicePassword and ProxyPassword, and all five names are in
		// passwordProperties.
		properties.add("PASSWORD");
		properties.add("Password");
		properties.add("3");
		properties.add("1");
		// Condition slot in the form PropertyName=comma-separated values, here naming AuthScheme
		// values. Other records use the same form with one value such as true, false or NotEmpty.
		properties.add("AuthScheme=Auto,Password,Basic,NTLM,Digest,Negotiate,SharePointOnline,AzureHDInsight");
		properties.add("STSURL");
		properties.add("セキュリティトークンサービス（STS）のURL。この数値は自動で検出されます。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("STSURL");
		properties.add("5");
		properties.add("1");
		properties.add("");
		properties.add("URL");
		properties.add("組織のルートURL。例えば、CRM 4.0またはCRM 2011のURL は、「http://MySite/MyOrganization」のようになります。CRM Online の場合は、URL は「https://myOrg.crm.dynamics.com/」のようになります。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("URL");
		properties.add("2");
		properties.add("1");
		properties.add("");
		properties.add("User");
		properties.add("The SharePoint user account used to authenticate.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("User");
		properties.add("2");
		properties.add("1");
		properties.add("AuthScheme=NTLM,BASIC,DIGEST,FORMS,NEGOTIATE,KERBEROSDELEGATION");
		properties.add("Azure Tenant");
		properties.add("データにアクセスするために使用されるMicrosoft Online テナント。指定しない場合は、デフォルトのテナントが使用されます。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Azure Authentication");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("AzureTenant");
		properties.add("6");
		properties.add("1");
		properties.add("");
		// From the Caching category on, slots 11 and 12 are empty unless a record sets an ordering
		// number, as the Firewall and Proxy records do.
		properties.add("Auto Cache");
		properties.add("SELECT クエリの結果を、 CacheLocation 、または&rpCacheConnection と CacheProvider の両方で指定されたキャッシュデータベースに自動的にキャッシュします。");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("AutoCache");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Connection");
		properties.add("キャッシュデータベースの接続文字列。このプロパティは、常に CacheProvider と一緒に使用します。両プロパティを設定すると、データをキャッシュするための CacheLocation のバリューセットがオーバーライドされます。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheConnection");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Driver");
		properties.add("データのキャッシュで使用されるデータベースドライバー。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheDriver");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Location");
		properties.add("キャッシュデータベースへのパスとファイル名を指定します。");
		properties.add("String");
		properties.add("");
		// The doubled backslashes are Java escapes, so the stored default has single backslash
		// separators. The %APPDATA% token stays unexpanded in the string itself.
		properties.add("%APPDATA%\\Example\\DynamicsCRM Data Provider");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheLocation");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Metadata");
		properties.add("このプロパティは、テーブルメタデータをファイルストアにキャッシュするかどうかを決定します。");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheMetadata");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Tolerance");
		properties.add("AutoCache 使用時のキャッシュ内の失効データに対する許容範囲の秒数。");
		properties.add("Integer");
		properties.add("");
		// Integer defaults are still stored as strings, e.g. 600 here for a tolerance the
		// description gives in seconds.
		properties.add("600");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheTolerance");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Offline");
		properties.add("オフラインモードを使用して、ライブソースではなくキャッシュからデータを取得します。");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Offline");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Firewall Password");
		properties.add("プロキシベースのファイアウォールへの認証に使われるパスワード。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("PASSWORD");
		properties.add("FirewallPassword");
		properties.add("4");
		properties.add("");
		properties.add("FirewallServer=NotEmpty");
		properties.add("Firewall Port");
		properties.add("プロキシベースのファイアウォールのTCP ポート。");
		properties.add("Integer");
		properties.add("");
		properties.add("0");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("FirewallPort");
		// Firewall ordering numbers run Type 1, Server 2, User 3, Password 4, Port 5, which
		// differs from the order the records are listed in.
		properties.add("5");
		properties.add("");
		properties.add("FirewallServer=NotEmpty");
		properties.add("Firewall Server");
		properties.add("プロキシベースのファイアウォールの名前もしくはIP アドレス。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("FirewallServer");
		properties.add("2");
		properties.add("");
		// FirewallServer's condition lists the FirewallType values TUNNEL,SOCKS4,SOCKS5. That list
		// omits NONE, which is the default in the Firewall Type record that follows. The User,
		// Password and Port records in turn name FirewallServer=NotEmpty, forming a two-step chain
		// of conditions.
		properties.add("FirewallType=TUNNEL,SOCKS4,SOCKS5");
		properties.add("Firewall Type");
		properties.add("プロキシベースのファイアウォールで使われるプロトコル。");
		properties.add("String");
		properties.add("NONE,TUNNEL,SOCKS4,SOCKS5");
		properties.add("NONE");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("FirewallType");
		properties.add("1");
		properties.add("");
		properties.add("");
		properties.add("Firewall User");
		properties.add("プロキシベースのファイアウォールに認証するために使うユーザー名。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("FirewallUser");
		properties.add("3");
		properties.add("");
		properties.add("FirewallServer=NotEmpty");
		properties.add("Kerberos KDC");
		properties.add("ユーザーの認証で使用されるKerberos キー配布センター（KDC）サービス。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Kerberos");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("KerberosKDC");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Kerberos Keytab File");
		properties.add("Kerberos プリンシパルと暗号化されたキーのペアを含むKeytab ファイル。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Kerberos");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("KerberosKeytabFile");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Kerberos Service KDC");
		properties.add("サービスのKerberos KDC。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Kerberos");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("KerberosServiceKDC");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Kerberos Service Realm");
		properties.add("サービスのKerberos レルム。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Kerberos");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("KerberosServiceRealm");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Kerberos SPN");
		properties.add("Kerberos ドメインコントローラーのサービスプリンシパル名（SPN）。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Kerberos");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("KerberosSPN");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Kerberos Ticket Cache");
		properties.add("MIT Kerberos 資格情報キャッシュファイルへのフルパス。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Kerberos");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("KerberosTicketCache");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Logfile");
		properties.add("ログファイルの名前と場所を指定するファイルパス。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Logfile");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Log Modules");
		properties.add("ログファイルに含まれるコアモジュール。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("LogModules");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Max Log File Count");
		properties.add("ログファイルの最大ファイル数を指定する文字列。サイズリミットを超えると、日付と時刻が末尾に追加された新しいログが同じフォルダ内に作成され、最も古いログファイルが削除されます。");
		properties.add("Integer");
		properties.add("");
		// -1 is stored as the default here and for Max Rows; both are Integer records.
		properties.add("-1");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("MaxLogFileCount");
		properties.add("");
		properties.add("");
		// Both Max Log File Count and Max Log File Size carry Logfile=NotEmpty, and the Logfile
		// record itself has an empty default.
		properties.add("Logfile=NotEmpty");
		properties.add("Max Log File Size");
		properties.add("ログファイルの最大バイトサイズ（例えば、10MB）を指定する文字列。サイズリミットを超えると、日付と時刻が末尾に追加された新しいログが同じフォルダ内に作成されます。");
		properties.add("String");
		properties.add("");
		// Max Log File Size is typed String, and its default 100MB carries a unit suffix rather
		// than a bare number.
		properties.add("100MB");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("MaxLogFileSize");
		properties.add("");
		properties.add("");
		properties.add("Logfile=NotEmpty");
		properties.add("Verbosity");
		properties.add("ログファイルに含まれる詳細の量を決定するメッセージレベル。");
		properties.add("String");
		properties.add("");
		// Verbosity is typed String even though its default is the digit 1.
		properties.add("1");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Verbosity");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("ADFS Server");
		properties.add("The ADFS Server used for authentication.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ADFSServer");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Batch Size");
		properties.add("送信する各バッチ処理の最大サイズ。");
		properties.add("Integer");
		properties.add("");
		properties.add("0");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("BatchSize");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Caller Id");
		properties.add("新しいレコードを挿入または更新する際に偽装するユーザーのId。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CallerId");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Connection Life Time");
		properties.add("接続の最大有効期間（秒単位）。その時間が経過すると、接続オブジェクトは削除されます。");
		properties.add("Integer");
		properties.add("");
		properties.add("0");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ConnectionLifeTime");
		properties.add("");
		properties.add("");
		// Five Miscellaneous records carry UseConnectionPooling=true: ConnectionLifeTime,
		// PoolIdleTimeout, PoolMaxSize, PoolMinSize and PoolWaitTime. The Use Connection Pooling
		// record's own default is False.
		properties.add("UseConnectionPooling=true");
		properties.add("Connect On Open");
		properties.add("このプロパティは、接続が開かれたときにDynamics CRM に接続するかどうかを指定します。");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ConnectOnOpen");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Credentials Location");
		properties.add("The location of the settings file where credentials are saved.");
		properties.add("String");
		properties.add("");
		properties.add("%APPDATA%\\Example\\DynamicsCRM Data Provider\\CredentialsFile.txt");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CredentialsLocation");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Default Precision");
		properties.add("システム全体で価格設定に使用される通貨精度。有効な値は、0～4 およびAuto です。値がAuto の場合は、Dynamics CRM サーバーからデフォルト値が取得されます。");
		properties.add("String");
		properties.add("");
		properties.add("2");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("DefaultPrecision");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Device Credential Location");
		properties.add("デバイス資格情報が格納されているファイルのパス。ファイルが存在しないか空の場合は、新しい資格情報セットが生成され、そのファイルに格納されます。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("DeviceCredentialLocation");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Device Credential Password");
		properties.add("資格情報ファイルに格納された資格情報の暗号化または暗号解除に使用されるパスワード。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("PASSWORD");
		properties.add("DeviceCredentialPassword");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Device Name");
		properties.add("Windows Live Id とともに認証に使用されるデバイス名。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("DeviceName");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Device Password");
		properties.add("Windows Live Id とともに認証に使用されるデバイスのパスワード。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("PASSWORD");
		properties.add("DevicePassword");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Hide Properties");
		properties.add("Indicates the properties that needs to be hidden while logging.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("HideProperties");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Include Calculated Columns");
		properties.add("このオプションは、ドライバーがテーブルに定義されたCalculated Columns を返すかどうかを制御します。CRM 2015 以上にのみ適用されます。");
		properties.add("Boolean");
		properties.add("");
		properties.add("true");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("IncludeCalculatedColumns");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Max Rows");
		properties.add("クエリで集計またはグループ化を使用しない場合に返される行数を制限します。これにより、設計時にパフォーマンスの問題を回避できます。");
		properties.add("Integer");
		properties.add("");
		properties.add("-1");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("MaxRows");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Other");
		properties.add("これらの隠しプロパティは特定のユースケースでのみ使用されます。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Other");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Pagesize");
		properties.add("Dynamics CRM から返されるページあたりの結果の最大数。");
		properties.add("Integer");
		properties.add("");
		// Page size default of 500 is kept as a string like every other default.
		properties.add("500");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Pagesize");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Pool Idle Timeout");
		properties.add("接続が閉じられる前に許容されたアイドル時間。");
		properties.add("Integer");
		properties.add("");
		properties.add("60");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PoolIdleTimeout");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Pool Max Size");
		properties.add("プールの最大接続数。");
		properties.add("Integer");
		properties.add("");
		properties.add("100");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PoolMaxSize");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Pool Min Size");
		properties.add("プール内の最小接続数。");
		properties.add("Integer");
		properties.add("");
		properties.add("1");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PoolMinSize");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Pool Wait Time");
		properties.add("使用可能な接続を待機する最大秒数。");
		properties.add("Integer");
		properties.add("");
		properties.add("60");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PoolWaitTime");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Pseudo Columns");
		properties.add("このプロパティは、テーブルのカラムとして疑似カラムが含まれているかどうかを示します。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PseudoColumns");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Query Method");
		properties.add("Dynamics CRM からデータをクエリする際に使用される方法。多くの場合は、FetchXML ですべてのテーブルを処理できます。");
		properties.add("String");
		properties.add("FetchXML,QueryExpression");
		// FetchXML is both the default and the first of the two allowed values.
		properties.add("FetchXML");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("QueryMethod");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Query Passthrough");
		properties.add("このオプションは、クエリをDynamics CRM サーバーにas-is で渡します。");
		properties.add("Boolean");
		properties.add("");
		properties.add("False");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("QueryPassthrough");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Readonly");
		properties.add("このプロパティを使用して、provider からDynamics CRM へのアクセスを読み取り専用に設定できます。");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Readonly");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("RTK");
		properties.add("ライセンス供与で使用されるランタイムキー。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("RTK");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Saved Query Filter");
		properties.add("保存済みクエリをビューとして表示するためのフィルタのカンマ区切りリスト（例：Accounts%,Contacts%）。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("SavedQueryFilter");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("SSL Server Cert");
		properties.add("TLS/SSL を使用して接続するときに、サーバーが受け入れ可能な証明書。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("SSLServerCert");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Support Enhanced SQL");
		properties.add("このプロパティは、API から直接サポートされる範囲を超えるSQL 機能の拡張は、インメモリによるクライアントサイド処理を有効にすることで可能になります。");
		properties.add("Boolean");
		properties.add("");
		properties.add("true");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("SupportEnhancedSQL");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Timeout");
		properties.add("タイムアウトエラーがスローされ、処理をキャンセルするまでの秒数。");
		properties.add("Integer");
		properties.add("");
		properties.add("60");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Timeout");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Connection Pooling");
		properties.add("このプロパティは、コネクションプーリングを有効にします。");
		properties.add("Boolean");
		properties.add("");
		properties.add("False");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseConnectionPooling");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Display Names");
		properties.add("API 名の代わりに列の表示名を使用するかどうかを決定するBoolean。");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseDisplayNames");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Display Table Names");
		properties.add("Boolean determining if the display names for the table should be used instead of the API names.");
		properties.add("String");
		// Use Display Table Names is typed String with three allowed values, and its default NONE
		// is one of them.
		properties.add("NONE,LOCALIZED,USERLOCALIZED");
		properties.add("NONE");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseDisplayTableNames");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Name For Picklist Value");
		properties.add("Picklist フィールド値に、整数の代わりに文字列値を使用するかどうかを決定するboolean。");
		properties.add("Boolean");
		properties.add("");
		properties.add("true");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseNameForPicklistValue");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Simple Names");
		properties.add("テーブルとカラムに簡略名を使用するかどうかを決定するboolean。");
		properties.add("Boolean");
		properties.add("");
		properties.add("False");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseSimpleNames");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Callback URL");
		properties.add("認証時にリダイレクトされるOAuth コールバックURL。この値をアプリケーションに指定したコールバックURL と同じ値に設定します。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CallbackURL");
		properties.add("");
		properties.add("");
		// All ten OAuth-category records, from CallbackURL through OAuthVerifier, carry this same
		// AuthScheme condition.
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("Initiate OAuth");
		properties.add("接続時にOAuth アクセストークンを取得またはリフレッシュするプロセスを開始するには、このプロパティを設定します。");
		properties.add("String");
		// Allowed values OFF,GETANDREFRESH,REFRESH with default OFF, the first of them.
		properties.add("OFF,GETANDREFRESH,REFRESH");
		properties.add("OFF");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("InitiateOAuth");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Access Token");
		properties.add("OAuth を使用して接続するためのアクセストークン。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		// Slot 8 is true here and for OAuthExpiresIn, OAuthRefreshToken and OAuthTokenTimestamp,
		// exactly the four names in oauthTokenProperties.
		properties.add("true");
		// SENSITIVE appears on OAuthAccessToken, OAuthClientSecret and OAuthRefreshToken.
		// OAuthClientSecret has it without the slot-8 flag, and OAuthExpiresIn and
		// OAuthTokenTimestamp have the flag without it, so the two slots vary independently.
		properties.add("SENSITIVE");
		properties.add("OAuthAccessToken");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Client Id");
		properties.add("OAuth 認証サーバーを使用してアプリケーションを登録する場合に割り当てられたクライアントID。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("OAuthClientId");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Client Secret");
		properties.add("OAuth 認証サーバーにアプリケーションを登録する場合に割り当てられたクライアントシークレット。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("SENSITIVE");
		properties.add("OAuthClientSecret");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Expires In");
		properties.add("OAuth アクセストークンの有効期限（秒単位）。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("true");
		properties.add("");
		properties.add("OAuthExpiresIn");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Refresh Token");
		properties.add("対応するOAuth アクセストークンのためのOAuth リフレッシュトークン。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("true");
		properties.add("SENSITIVE");
		properties.add("OAuthRefreshToken");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Settings Location");
		properties.add("InitiateOAuth がGETANDREFRESH、またはREFRESH に設定されているときの設定ファイルの場所。代わりに、memory:// で始まる値を指定することで、これをメモリに保持することができます。");
		properties.add("String");
		properties.add("");
		properties.add("%APPDATA%\\Example\\DynamicsCRM Data Provider\\OAuthSettings.txt");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("OAuthSettingsLocation");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Token Timestamp");
		properties.add("現在のアクセストークンが作成されたときのUnix エポックタイムスタンプ（ミリ秒）。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("true");
		properties.add("");
		properties.add("OAuthTokenTimestamp");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Verifier");
		properties.add("OAuth 認可URL から返された検証コード。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("OAuthVerifier");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("Proxy Auto Detect");
		properties.add("これは、システムプロキシ設定を使用するかどうかを示します。これは他のプロキシ設定よりも優先されるため、カスタムプロキシ設定を使用するにはProxyAutoDetect をFALSE に設定する必要があります。");
		properties.add("Boolean");
		properties.add("");
		properties.add("False");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyAutoDetect");
		// Proxy ordering numbers: AutoDetect 1, Server 2, AuthScheme 3, User 4, Password 5, Port
		// 6, SSLType 7; Proxy Exceptions has none.
		properties.add("1");
		properties.add("");
		properties.add("");
		properties.add("Proxy Auth Scheme");
		properties.add("ProxyServer プロキシへの認証で使われる認証タイプ。");
		properties.add("String");
		properties.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
		properties.add("BASIC");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyAuthScheme");
		properties.add("3");
		properties.add("");
		// Proxy Auth Scheme and Proxy Server are conditioned on ProxyAutoDetect=false. The
		// remaining proxy records depend on ProxyServer=NotEmpty or on ProxyAuthScheme values, so
		// the conditions form a chain rooted at Proxy Auto Detect.
		properties.add("ProxyAutoDetect=false");
		properties.add("Proxy Exceptions");
		properties.add("ProxyServer 経由での接続が免除される宛先ホスト名またはIP のセミコロン区切りのリスト。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyExceptions");
		properties.add("");
		properties.add("");
		properties.add("ProxyServer=NotEmpty");
		properties.add("Proxy Password");
		properties.add("ProxyServer プロキシへの認証に使われるパスワード。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("PASSWORD");
		properties.add("ProxyPassword");
		properties.add("5");
		properties.add("");
		// The ProxyAuthScheme values listed here omit NONE. The Proxy Auth Scheme default BASIC is
		// in the list, and Proxy User carries the same condition.
		properties.add("ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY");
		properties.add("Proxy Port");
		properties.add("ProxyServer プロキシが起動しているTCP ポート。");
		properties.add("Integer");
		properties.add("");
		properties.add("80");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyPort");
		properties.add("6");
		properties.add("");
		properties.add("ProxyServer=NotEmpty");
		properties.add("Proxy Server");
		properties.add("HTTP トラフィックをルートするためのプロキシのホストネームもしくはIP アドレス。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyServer");
		properties.add("2");
		properties.add("");
		properties.add("ProxyAutoDetect=false");
		properties.add("Proxy SSL Type");
		properties.add("ProxyServer プロキシへの接続時に使用するSSL タイプ。");
		properties.add("String");
		properties.add("AUTO,ALWAYS,NEVER,TUNNEL");
		properties.add("AUTO");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxySSLType");
		properties.add("7");
		properties.add("");
		properties.add("ProxyServer=NotEmpty");
		properties.add("Proxy User");
		properties.add("ProxyServer プロキシへの認証に使われるユーザー名。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyUser");
		properties.add("4");
		properties.add("");
		properties.add("ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY");
		properties.add("Location");
		properties.add("テーブル、ビュー、およびストアドプロシージャを定義するスキーマファイルを格納するディレクトリへのパス。");
		properties.add("String");
		properties.add("");
		// Same literal that getDefaultSchemaLocation returns for the DefaultLocation metadata key.
		// The two are separate strings, so editing one leaves the other unchanged.
		properties.add("%APPDATA%\\Example\\DynamicsCRM Data Provider\\Schema");
		properties.add("Schema");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Location");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Tables");
		properties.add("このプロパティは、レポートされたテーブルを使用可能なテーブルのサブセットに制限します。例えば、Tables=TableA,TableB,TableC です。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Schema");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Tables");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Views");
		properties.add("レポートされたビューを使用可能なテーブルのサブセットに制限します。例えば、Views=ViewA,ViewB,ViewC です。");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Schema");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Views");
		properties.add("");
		properties.add("");
		properties.add("");
		// The 1218 strings (87 records of 14) are copied into an array sized exactly to the list
		// and handed to ConnectionPropertyList. Each call rebuilds the list from scratch, so
		// nothing is kept between calls.
		return new ConnectionPropertyList(properties.toArray(new String[properties.size()]));
	}
	
	/**
	 * Passes the platform argument straight to SettingLookup.lookup and returns its result
	 * unchanged; nothing here checks or caches the argument.
	 */
	public static ConnectionSetting getSetting(String platform) {
		return SettingLookup.lookup(platform);
	}
	
	/**
	 * Ignores the index and returns null for every value, so callers must handle a null label.
	 */
	public static String getLabel(int index) { return null; }
	/**
	 * Returns null on every call; no context object is created here.
	 */
	public static ConnectionContext getConnectionContext() { return null; }
 
	/**
	 * Returns the shared passwordProperties array itself, not a copy, so writing into the returned
	 * array changes what every later caller sees.
	 */
	public static String[] getPasswordProperties() {
		return passwordProperties;
	}
	
	/**
	 * Same sharing as getPasswordProperties: the caller receives the single static array.
	 */
	public static String[] getOAuthSecretProperties() {
		return oauthSecretProperties;
	}
	
	/**
	 * Returns the shared four-name token array; writes through the result alter it for every
	 * caller.
	 */
	public static String[] getOAuthTokenProperties() {
		return oauthTokenProperties;
	}

	/**
	 * Returns the shared one-element array.
	 */
	public static String[] getAccessTokenProperties() {
		return accessTokenProperties;
	}

	/**
	 * Cache for getSqlKeywords, null until the first call.
	 */
	private static String sqlKeywords;
	public static String getSqlKeywords() {
		// The first call stores the literal, and later calls return the stored reference.
		// Concurrent first calls can each assign, but they all assign the same literal.
		if (sqlKeywords == null) {
			// 25 lowercase capability names joined by commas, ending with a trailing comma. Java's
			// String.split(",") drops trailing empty strings and yields 25 elements, while a
			// splitter that keeps them yields a 26th empty one.
			sqlKeywords = "transactions,assignedid,bulkinsert,bulkupdate,bulkdelete,joins,innerjoins,outerjoins,count,countdistinct,sum,avg,min,max,groupby,orderby,limit,like,select,insert,update,upsert,delete,offset,replicate," ;
		}
		// Same reference on every call after the first.
		return sqlKeywords;
	}

	/**
	 * Cache for getComparisonOperators, null until the first call.
	 */
	private static String[] comparisonOperators;
	public static String[] getComparisonOperators() {
		// Built once on the first call. Later calls return the same array instance, so a caller
		// writing into it alters the operators for everyone.
		if (comparisonOperators == null) {
			List<String> comparisons = new ArrayList<String>();
			comparisons.add("=");
			comparisons.add("!=");
			comparisons.add("<>");
			comparisons.add("<");
			comparisons.add(">");
			comparisons.add("<=");
			comparisons.add(">=");
			// Multi-word operators such as IS NULL and NOT LIKE are single entries, and each
			// negated form follows its positive one.
			comparisons.add("IS NULL");
			comparisons.add("IS NOT NULL");
			comparisons.add("CONTAINS");
			comparisons.add("LIKE");
			comparisons.add("NOT LIKE");
			comparisons.add("IN");
			comparisons.add("NOT IN");
			// AND and OR are logical connectives listed alongside the comparisons; the finished
			// array has 16 entries.
			comparisons.add("AND");
			comparisons.add("OR");
			// toArray(new String[0]) lets the list allocate a right-sized array for the 16
			// entries.
			comparisonOperators = comparisons.toArray(new String[0]);
		}
		return comparisonOperators;
	}

	/**
	 * Matches a metadata key case-insensitively against each known key in turn. The literal is the
	 * receiver of equalsIgnoreCase, so a null key matches nothing and returns null instead of
	 * throwing. For example, version and VERSION both return 20.0.7675.0, whose third part equals
	 * buildNumber although the two are separate literals.
	 */
	public static String getMetadataValue(String key){
		// The first match returns, and the keys are distinct, so branch order does not change
		// results. Datasource reads productName at call time, Location asks the JVM where this
		// class was loaded from, and Environment returns the java.version system property.
		if("Product".equalsIgnoreCase(key))
			return "Example JDBC Driver for Dynamics CRM 2020J";
		else if ("Edition".equalsIgnoreCase(key))
			return "JDBC";
		else if ("Version".equalsIgnoreCase(key))
			return "20.0.7675.0";
		else if ("Datasource".equalsIgnoreCase(key))
			return productName;
		else if ("NodeId".equalsIgnoreCase(key))
			return NodeIdProvider.getNodeId();
		else if ("HelpURL".equalsIgnoreCase(key))
			return "https://docs.vendor.example/help/RMF/jdbc/default.htm";
		else if ("SKU".equalsIgnoreCase(key))
			return "RMF";
		else if ("License".equalsIgnoreCase(key))
			return LicenseProvider.getLicense();
		else if ("Location".equalsIgnoreCase(key))
			return DynamicsCrmDriverInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		else if ("Environment".equalsIgnoreCase(key))
			return System.getProperty("java.version");
		else if ("DataSyncVersion".equalsIgnoreCase(key))
			return "Standard";
		else if ("DataSyncCategory".equalsIgnoreCase(key))
			return "Source";
		else if ("AppCfg".equalsIgnoreCase(key))
			return "";
		else if ("DefaultLocation".equalsIgnoreCase(key))
			return getDefaultSchemaLocation();
		else if ("EnterpriseHubVersion".equalsIgnoreCase(key))
			return "Standard";
		else if ("RealDB".equalsIgnoreCase(key))
			return "false";
		else if ("MarketingCategory".equalsIgnoreCase(key))
			return "crmerp";
		else if ("SNO".equalsIgnoreCase(key))
			return null;

		// Reached for any key not listed above. The SNO branch returns null as well, and AppCfg is
		// the only key that yields an empty string.
		return null;
	}
	
	/**
	 * Returns the same path as the Location property default in buildConnectionProperties, with
	 * %APPDATA% left unexpanded; it backs the DefaultLocation metadata key.
	 */
	private static String getDefaultSchemaLocation() {
		return "%APPDATA%\\Example\\DynamicsCRM Data Provider\\Schema";
	}
}
