/*
 * Builds the connection-property catalog as one flat array of strings, where each property takes a
 * fixed run of fifteen consecutive slots. The only method, getPropertyDescriptors, builds the
 * whole table and returns it, so any reader splits the array into groups of fifteen and decodes
 * each slot by its position in the group. The table holds no state and needs no set-up, so the
 * method can be called at any time and in any order. Descriptions are mixed Japanese and English
 * text, stored as given.
 */
package LorlaTec;

/**
 * Package-private, with no fields and no constructor logic, so an instance carries nothing but the
 * table that its one method returns.
 */
class JdbcConnectionProperties implements ConnectionPropertyProvider {

  /**
   * Implements the provider contract; each call allocates a fresh array, so a caller that edits
   * its copy does not change what later calls return.
   */
  @Override
  public String[] getPropertyDescriptors() {
    return new String[] {

            /* ADFSServer Properties */
            "ADFSServer","ADFS Server","String","","",
            "The ADFS Server used for authentication.",
            "false","","true", "", "", "", "", "","",
            /* AuthScheme Properties */
            "AuthScheme","Auth Scheme","String","NTLM",
            "OAuth,NTLM,Basic,Digest,None,Kerberos",
            "使用される認証スキーム。NTLM、Basic、Digest、None のエントリーが許容されます。",
            "false","Authentication","true", "", "1", "1", "", "","ASTERIABASIC",
            /* AutoCache Properties */
            "AutoCache","Auto Cache","boolean","false","",
            "SELECT クエリの結果を、 CacheLocation 、または&rpCacheConnection と CacheProvider の両方で指定されたキャッシュデータベースに自動的にキャッシュします。",
            "false","Caching","true", "", "", "", "", "","",
            /* AzureTenant Properties */
            "AzureTenant","Azure Tenant","String","","",
            "データにアクセスするために使用されるMicrosoft Online テナント。指定しない場合は、デフォルトのテナントが使用されます。",
            "true","Azure Authentication","true", "", "6", "1", "", "","",
            /* BatchSize Properties */
            "BatchSize","Batch Size","int","0","",
            "送信する各バッチ処理の最大サイズ。",
            "false","","true", "", "", "", "", "","",
            /* CacheConnection Properties */
            "CacheConnection","Cache Connection","String","","",
            "キャッシュデータベースの接続文字列。このプロパティは、常に CacheProvider と一緒に使用します。両プロパティを設定すると、データをキャッシュするための CacheLocation のバリューセットがオーバーライドされます。",
            "false","Caching","true", "", "", "", "", "","",
            /* CacheDriver Properties */
            "CacheDriver","Cache Driver","String","","",
            "データのキャッシュで使用されるデータベースドライバー。",
            "false","Caching","true", "", "", "", "", "","",
            /* CacheLocation Properties */
            "CacheLocation","Cache Location","String","%APPDATA%\\ExampleCorp\\DynamicsCRM Data Provider","",
            "キャッシュデータベースへのパスとファイル名を指定します。",
            "false","Caching","true", "", "", "", "", "","FOLDERSELECTOR",
            /* CacheMetadata Properties */
            "CacheMetadata","Cache Metadata","boolean","false","",
            "このプロパティは、テーブルメタデータをファイルストアにキャッシュするかどうかを決定します。",
            "false","Caching","true", "", "", "", "", "","",
            /* CacheTolerance Properties */
            "CacheTolerance","Cache Tolerance","int","600","",
            "AutoCache 使用時のキャッシュ内の失効データに対する許容範囲の秒数。",
            "false","Caching","true", "", "", "", "", "","",
            /* CallbackURL Properties */
            "CallbackURL","Callback URL","String","","",
            "認証時にリダイレクトされるOAuth コールバックURL。この値をアプリケーションに指定したコールバックURL と同じ値に設定します。",
            "false","OAuth","true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "","ASTERIABASIC",
            /* CallerId Properties */
            "CallerId","Caller Id","String","","",
            "新しいレコードを挿入または更新する際に偽装するユーザーのId。",
            "false","","true", "", "", "", "", "","",
            /* ConnectionLifeTime Properties */
            "ConnectionLifeTime","Connection Life Time","int","0","",
            "接続の最大有効期間（秒単位）。その時間が経過すると、接続オブジェクトは削除されます。",
            "false","","true", "", "", "", "UseConnectionPooling=true", "","",
            /* ConnectOnOpen Properties */
            "ConnectOnOpen","Connect On Open","boolean","false","",
            "このプロパティは、接続が開かれたときにDynamics CRM に接続するかどうかを指定します。",
            "false","","true", "", "", "", "", "","",
            /* CredentialsLocation Properties */
            "CredentialsLocation","Credentials Location","String","%APPDATA%\\ExampleCorp\\DynamicsCRM Data Provider\\CredentialsFile.txt", "",
            "The location of the settings file where credentials are saved.",
            "false","","true", "", "", "", "", "","FILESELECTOR",
            /* CRMVersion Properties */
            "CRMVersion","CRM Version","String","CRM2011+","CRM2011+,CRMOnline",
            "接続しているDynamics CRM サーバーの種類。有効な入力値は、CRM2011+、およびCRMOnline です。",
            "true","Authentication","true", "", "3", "1", "", "","",
            /* DefaultPrecision Properties */
            "DefaultPrecision","Default Precision","String","2","",
            "システム全体で価格設定に使用される通貨精度。有効な値は、0～4 およびAuto です。値がAuto の場合は、Dynamics CRM サーバーからデフォルト値が取得されます。",
            "false","","true", "", "", "", "", "","",
            /* DeviceCredentialLocation Properties */
            "DeviceCredentialLocation","Device Credential Location","String","","",
            "デバイス資格情報が格納されているファイルのパス。ファイルが存在しないか空の場合は、新しい資格情報セットが生成され、そのファイルに格納されます。",
            "false","","true", "", "", "", "", "","FILESELECTOR",
            /* DeviceCredentialPassword Properties */
            "DeviceCredentialPassword","Device Credential Password","String","","",
            "資格情報ファイルに格納された資格情報の暗号化または暗号解除に使用されるパスワード。",
            "false","","true", "PASSWORD", "", "", "", "","",
            /* DeviceName Properties */
            "DeviceName","Device Name","String","","",
            "Windows Live Id とともに認証に使用されるデバイス名。",
            "false","","true", "", "", "", "", "","",
            /* DevicePassword Properties */
            "DevicePassword","Device Password","String","","",
            "Windows Live Id とともに認証に使用されるデバイスのパスワード。",
            "false","","true", "PASSWORD", "", "", "", "","",
            /* FirewallPassword Properties */
            "FirewallPassword","Firewall Password","String","","",
            "プロキシベースのファイアウォールへの認証に使われるパスワード。",
            "false","Firewall","true", "PASSWORD", "4", "", "FirewallServer=NotEmpty", "","",
            /* FirewallPort Properties */
            "FirewallPort","Firewall Port","int","0","",
            "プロキシベースのファイアウォールのTCP ポート。",
            "false","Firewall","true", "", "5", "", "FirewallServer=NotEmpty", "","",
            /* FirewallServer Properties */
            "FirewallServer","Firewall Server","String","","",
            "プロキシベースのファイアウォールの名前もしくはIP アドレス。",
            "false","Firewall","true", "", "2", "", "FirewallType=TUNNEL,SOCKS4,SOCKS5", "","",
            /* FirewallType Properties */
            "FirewallType","Firewall Type","String","NONE","NONE,TUNNEL,SOCKS4,SOCKS5",
            "プロキシベースのファイアウォールで使われるプロトコル。",
            "false","Firewall","true", "", "1", "", "", "","",
            /* FirewallUser Properties */
            "FirewallUser","Firewall User","String","","",
            "プロキシベースのファイアウォールに認証するために使うユーザー名。",
            "false","Firewall","true", "", "3", "", "FirewallServer=NotEmpty", "","",
            /* HideProperties Properties */
            "HideProperties","Hide Properties","String","","",
            "Indicates the properties that needs to be hidden while logging.",
            "false","","true", "", "", "", "", "","",
            /* IncludeCalculatedColumns Properties */
            "IncludeCalculatedColumns","Include Calculated Columns","boolean","true","",
            "このオプションは、ドライバーがテーブルに定義されたCalculated Columns を返すかどうかを制御します。CRM 2015 以上にのみ適用されます。",
            "false","","true", "", "", "", "", "","",
            /* InitiateOAuth Properties */
            "InitiateOAuth","Initiate OAuth","String","OFF","OFF,GETANDREFRESH,REFRESH",
            "接続時にOAuth アクセストークンを取得またはリフレッシュするプロセスを開始するには、このプロパティを設定します。",
            "false","OAuth","true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "","ASTERIABASIC",
            /* InternetFacingDeployment Properties */
            "InternetFacingDeployment","Internet Facing Deployment","boolean","false","",
            "CRM のInternet Facing Deployment (IFD) に接続するかどうか。",
            "false","Authentication","true", "", "4", "1", "", "","",
            /* KerberosKDC Properties */
            "KerberosKDC","Kerberos KDC","String","","",
            "ユーザーの認証で使用されるKerberos キー配布センター（KDC）サービス。",
            "false","Kerberos","true", "", "", "", "", "","",
            /* KerberosKeytabFile Properties */
            "KerberosKeytabFile","Kerberos Keytab File","String","","",
            "Kerberos プリンシパルと暗号化されたキーのペアを含むKeytab ファイル。",
            "false","Kerberos","true", "", "", "", "", "","",
            /* KerberosServiceKDC Properties */
            "KerberosServiceKDC","Kerberos Service KDC","String","","",
            "サービスのKerberos KDC。",
            "false","Kerberos","true", "", "", "", "", "","",
            /* KerberosServiceRealm Properties */
            "KerberosServiceRealm","Kerberos Service Realm","String","","",
            "サービスのKerberos レルム。",
            "false","Kerberos","true", "", "", "", "", "","",
            /* KerberosSPN Properties */
            "KerberosSPN","Kerberos SPN","String","","",
            "Kerberos ドメインコントローラーのサービスプリンシパル名（SPN）。",
            "false","Kerberos","true", "", "", "", "", "","",
            /* KerberosTicketCache Properties */
            "KerberosTicketCache","Kerberos Ticket Cache","String","","",
            "MIT Kerberos 資格情報キャッシュファイルへのフルパス。",
            "false","Kerberos","true", "", "", "", "", "","",
            /* Location Properties */
            "Location","Location","String","%APPDATA%\\ExampleCorp\\DynamicsCRM Data Provider\\Schema","",
            "テーブル、ビュー、およびストアドプロシージャを定義するスキーマファイルを格納するディレクトリへのパス。",
            "false","Schema","true", "", "", "", "", "","DEFAULT FOLDERSELECTOR",
            /* Logfile Properties */
            "Logfile","Logfile","String","","",
            "ログファイルの名前と場所を指定するファイルパス。",
            "false","Logging","true", "", "", "", "", "","FILESELECTOR",
            /* LogModules Properties */
            "LogModules","Log Modules","String","","",
            "ログファイルに含まれるコアモジュール。",
            "false","Logging","true", "", "", "", "", "","",
            /* MaxLogFileCount Properties */
            "MaxLogFileCount","Max Log File Count","int","-1","",
            "ログファイルの最大ファイル数を指定する文字列。サイズリミットを超えると、日付と時刻が末尾に追加された新しいログが同じフォルダ内に作成され、最も古いログファイルが削除されます。",
            "false","Logging","true", "", "", "", "Logfile=NotEmpty", "","",
            /* MaxLogFileSize Properties */
            "MaxLogFileSize","Max Log File Size","String","100MB","",
            "ログファイルの最大バイトサイズ（例えば、10MB）を指定する文字列。サイズリミットを超えると、日付と時刻が末尾に追加された新しいログが同じフォルダ内に作成されます。",
            "false","Logging","true", "", "", "", "Logfile=NotEmpty", "","",
            /* MaxRows Properties */
            "MaxRows","Max Rows","int","-1","",
            "クエリで集計またはグループ化を使用しない場合に返される行数を制限します。これにより、設計時にパフォーマンスの問題を回避できます。",
            "false","","true", "", "", "", "", "","",
            /* OAuthAccessToken Properties */
            "OAuthAccessToken","OAuth Access Token","String","","",
            "OAuth を使用して接続するためのアクセストークン。",
            "false","OAuth","true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true","OAUTHREQ",
            /* OAuthClientId Properties */
            "OAuthClientId","OAuth Client Id","String","","",
            "OAuth 認証サーバーを使用してアプリケーションを登録する場合に割り当てられたクライアントID。",
            "false","OAuth","true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "","OAUTHFIELD  ASTERIABASIC",
            /* OAuthClientSecret Properties */
            "OAuthClientSecret","OAuth Client Secret","String","","",
            "OAuth 認証サーバーにアプリケーションを登録する場合に割り当てられたクライアントシークレット。",
            "false","OAuth","true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "","OAUTHFIELD  ASTERIABASIC",
            /* OAuthExpiresIn Properties */
            "OAuthExpiresIn","OAuth Expires In","String","","",
            "OAuth アクセストークンの有効期限（秒単位）。",
            "false","OAuth","true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true","",
            /* OAuthRefreshToken Properties */
            "OAuthRefreshToken","OAuth Refresh Token","String","","",
            "対応するOAuth アクセストークンのためのOAuth リフレッシュトークン。",
            "false","OAuth","true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true","",
            /* OAuthSettingsLocation Properties */
            "OAuthSettingsLocation","OAuth Settings Location","String","%APPDATA%\\ExampleCorp\\DynamicsCRM Data Provider\\OAuthSettings.txt","",
            "InitiateOAuth がGETANDREFRESH、またはREFRESH に設定されているときの設定ファイルの場所。代わりに、memory:// で始まる値を指定することで、これをメモリに保持することができます。",
            "false","OAuth","true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "","ASTERIABASIC FILESELECTOR",
            /* OAuthTokenTimestamp Properties */
            "OAuthTokenTimestamp","OAuth Token Timestamp","String","","",
            "現在のアクセストークンが作成されたときのUnix エポックタイムスタンプ（ミリ秒）。",
            "false","OAuth","true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true","",
            /* OAuthVerifier Properties */
            "OAuthVerifier","OAuth Verifier","String","","",
            "OAuth 認可URL から返された検証コード。",
            "false","OAuth","true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "","",
            /* Offline Properties */
            "Offline","Offline","boolean","false","",
            "オフラインモードを使用して、ライブソースではなくキャッシュからデータを取得します。",
            "false","Caching","true", "", "", "", "", "","",
            /* OrganizationName Properties */
            "OrganizationName","Organization Name","String","","",
            "組織の名前。IFD を使用しないDynamics CRM 4.0では、組織はURL で指定されます（例：http://website/organizationname）。IFD を使用するDynamics CRM 4.0では、このプロパティを設定する必要があります。他のCRM バージョンでは、このプロパティの設定はオプションです。",
            "false","Authentication","true", "", "6", "1", "", "","",
            /* Other Properties */
            "Other","Other","String","","",
            "これらの隠しプロパティは特定のユースケースでのみ使用されます。",
            "false","","true", "", "", "", "", "","",
            /* Pagesize Properties */
            "Pagesize","Pagesize","int","500","",
            "Dynamics CRM から返されるページあたりの結果の最大数。",
            "false","","true", "", "", "", "", "","",
            /* Password Properties */
            "Password","Password","String","","",
            "The password used to authenticate the user.",
            "true","Authentication","true", "PASSWORD", "3", "1", "AuthScheme=Auto,Password,Basic,NTLM,Digest,Negotiate,SharePointOnline,AzureHDInsight", "","ASTERIABASIC",
            /* PoolIdleTimeout Properties */
            "PoolIdleTimeout","Pool Idle Timeout","int","60","",
            "接続が閉じられる前に許容されたアイドル時間。",
            "false","","true", "", "", "", "UseConnectionPooling=true", "","",
            /* PoolMaxSize Properties */
            "PoolMaxSize","Pool Max Size","int","100","",
            "プールの最大接続数。",
            "false","","true", "", "", "", "UseConnectionPooling=true", "","",
            /* PoolMinSize Properties */
            "PoolMinSize","Pool Min Size","int","1","",
            "プール内の最小接続数。",
            "false","","true", "", "", "", "UseConnectionPooling=true", "","",
            /* PoolWaitTime Properties */
            "PoolWaitTime","Pool Wait Time","int","60","",
            "使用可能な接続を待機する最大秒数。",
            "false","","true", "", "", "", "UseConnectionPooling=true", "","",
            /* ProxyAuthScheme Properties */
            "ProxyAuthScheme","Proxy Auth Scheme","String","BASIC","BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY",
            "ProxyServer プロキシへの認証で使われる認証タイプ。",
            "false","Proxy","true", "", "3", "", "ProxyAutoDetect=false", "","",
            /* ProxyAutoDetect Properties */
            "ProxyAutoDetect","Proxy Auto Detect","boolean","False","",
            "これは、システムプロキシ設定を使用するかどうかを示します。これは他のプロキシ設定よりも優先されるため、カスタムプロキシ設定を使用するにはProxyAutoDetect をFALSE に設定する必要があります。",
            "false","Proxy","true", "", "1", "", "", "","ORDINAL=1",
            /* ProxyExceptions Properties */
            "ProxyExceptions","Proxy Exceptions","String","","",
            "ProxyServer 経由での接続が免除される宛先ホスト名またはIP のセミコロン区切りのリスト。",
            "false","Proxy","true", "", "", "", "ProxyServer=NotEmpty", "","",
            /* ProxyPassword Properties */
            "ProxyPassword","Proxy Password","String","","",
            "ProxyServer プロキシへの認証に使われるパスワード。",
            "false","Proxy","true", "PASSWORD", "5", "", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "","",
            /* ProxyPort Properties */
            "ProxyPort","Proxy Port","int","80","",
            "ProxyServer プロキシが起動しているTCP ポート。",
            "false","Proxy","true", "", "6", "", "ProxyServer=NotEmpty", "","",
            /* ProxyServer Properties */
            "ProxyServer","Proxy Server","String","","",
            "HTTP トラフィックをルートするためのプロキシのホストネームもしくはIP アドレス。",
            "false","Proxy","true", "", "2", "", "ProxyAutoDetect=false", "","",
            /* ProxySSLType Properties */
            "ProxySSLType","Proxy SSL Type","String","AUTO","AUTO,ALWAYS,NEVER,TUNNEL",
            "ProxyServer プロキシへの接続時に使用するSSL タイプ。",
            "false","Proxy","true", "", "7", "", "ProxyServer=NotEmpty", "","",
            /* ProxyUser Properties */
            "ProxyUser","Proxy User","String","","",
            "ProxyServer プロキシへの認証に使われるユーザー名。",
            "false","Proxy","true", "", "4", "", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "","",
            /* PseudoColumns Properties */
            "PseudoColumns","Pseudo Columns","String","","",
            "このプロパティは、テーブルのカラムとして疑似カラムが含まれているかどうかを示します。",
            "false","","true", "", "", "", "", "","",
            /* QueryMethod Properties */
            "QueryMethod","Query Method","String","FetchXML","FetchXML,QueryExpression",
            "Dynamics CRM からデータをクエリする際に使用される方法。多くの場合は、FetchXML ですべてのテーブルを処理できます。",
            "false","","true", "", "", "", "", "","",
            /* QueryPassthrough Properties */
            "QueryPassthrough","Query Passthrough","boolean","False","",
            "このオプションは、クエリをDynamics CRM サーバーにas-is で渡します。",
            "false","","true", "", "", "", "", "","",
            /* Readonly Properties */
            "Readonly","Readonly","boolean","false","",
            "このプロパティを使用して、provider からDynamics CRM へのアクセスを読み取り専用に設定できます。",
            "false","","true", "", "", "", "", "","",
            /* RTK Properties */
            "RTK","RTK","String","","",
            "ライセンス供与で使用されるランタイムキー。",
            "false","","true", "", "", "", "", "","",
            /* SavedQueryFilter Properties */
            "SavedQueryFilter","Saved Query Filter","String","","",
            "保存済みクエリをビューとして表示するためのフィルタのカンマ区切りリスト（例：Accounts%,Contacts%）。",
            "false","","true", "", "", "", "", "","",
            /* SSLServerCert Properties */
            "SSLServerCert","SSL Server Cert","String","","",
            "TLS/SSL を使用して接続するときに、サーバーが受け入れ可能な証明書。",
            "false","","true", "", "", "", "", "","MULTILINE",
            /* STSURL Properties */
            "STSURL","STSURL","String","","",
            "セキュリティトークンサービス（STS）のURL。この数値は自動で検出されます。",
            "false","Authentication","true", "", "5", "1", "", "","",
            /* SupportEnhancedSQL Properties */
            "SupportEnhancedSQL","Support Enhanced SQL","boolean","true","",
            "このプロパティは、API から直接サポートされる範囲を超えるSQL 機能の拡張は、インメモリによるクライアントサイド処理を有効にすることで可能になります。",
            "false","","true", "", "", "", "", "","",
            /* Tables Properties */
            "Tables","Tables","String","","",
            "このプロパティは、レポートされたテーブルを使用可能なテーブルのサブセットに制限します。例えば、Tables=TableA,TableB,TableC です。",
            "false","Schema","true", "", "", "", "", "","",
            /* Timeout Properties */
            "Timeout","Timeout","int","60","",
            "タイムアウトエラーがスローされ、処理をキャンセルするまでの秒数。",
            "false","","true", "", "", "", "", "","",
            /* URL Properties */
            "URL","URL","String","","",
            "組織のルートURL。例えば、CRM 4.0またはCRM 2011のURL は、「http://MySite/MyOrganization」のようになります。CRM Online の場合は、URL は「https://myOrg.crm.dynamics.com/」のようになります。",
            "true","Authentication","true", "", "2", "1", "", "","KERBEROSSPN",
            /* UseConnectionPooling Properties */
            "UseConnectionPooling","Use Connection Pooling","boolean","False","",
            "このプロパティは、コネクションプーリングを有効にします。",
            "false","","true", "", "", "", "", "","",
            /* UseDisplayNames Properties */
            "UseDisplayNames","Use Display Names","boolean","false","",
            "API 名の代わりに列の表示名を使用するかどうかを決定するBoolean。",
            "false","","true", "", "", "", "", "","",
            /* UseDisplayTableNames Properties */
            "UseDisplayTableNames","Use Display Table Names","String","NONE","NONE,LOCALIZED,USERLOCALIZED",
            "Boolean determining if the display names for the table should be used instead of the API names.",
            "false","","true", "", "", "", "", "","",
            /* UseNameForPicklistValue Properties */
            "UseNameForPicklistValue","Use Name For Picklist Value","boolean","true","",
            "Picklist フィールド値に、整数の代わりに文字列値を使用するかどうかを決定するboolean。",
            "false","","true", "", "", "", "", "","",
            /* User Properties */
            "User","User","String","","",
            "The SharePoint user account used to authenticate.",
            "true","Authentication","true", "", "2", "1", "AuthScheme=NTLM,BASIC,DIGEST,FORMS,NEGOTIATE,KERBEROSDELEGATION", "","ASTERIABASIC",
            /* UseSimpleNames Properties */
            "UseSimpleNames","Use Simple Names","boolean","False","",
            "テーブルとカラムに簡略名を使用するかどうかを決定するboolean。",
            "false","","true", "", "", "", "", "","",
            /* Verbosity Properties */
            "Verbosity","Verbosity","String","1","",
            "ログファイルに含まれる詳細の量を決定するメッセージレベル。",
            "false","Logging","true", "", "", "", "", "","",
            /* Views Properties */
            "Views","Views","String","","",
            "レポートされたビューを使用可能なテーブルのサブセットに制限します。例えば、Views=ViewA,ViewB,ViewC です。",
            "false","Schema","true", "", "", "", "", "","" };
  }
}
