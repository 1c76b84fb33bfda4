/*
 * Holds built-in RSBScript text for tables (.RSD) and procedures (.RSB) in a static table of
 * script sets, and maps each op name those scripts call to the class that carries it out. Both
 * tables are filled once, by static initialisers, when the class loads. An instance is only a view
 * onto one set's map, so all instances for the same set read the same map. findScript is the main
 * entry point. It turns a table or procedure name into a parsed ScriptParser, trying
 * caller-supplied schema scripts first, then files in a folder, then the built-in set, and for an
 * unknown table the generic SYS_DATA.RSD. createOp then turns an op name found in a script into a
 * fresh NamedAction by reflection.
 */
package LorlaTec;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A registry is only a lookup over one script set: getScript, hasScript and getScriptNames all
 * read the map that getInstance attached.
 */
public class ScriptRegistry {
   /**
    * Maps an upper-case set name to a map of upper-case script file name to script text. Only the
    * DYNAMICSCRM set is filled. Static initialisers run in textual order, so this field already
    * exists when the static block below fills it.
    */
   private static Hashtable<String, Hashtable<String, String>> scriptSets=new Hashtable<String, Hashtable<String, String>>();
   /**
    * The map of the selected set. getInstance replaces this empty default with the shared map from
    * scriptSets. For an unknown set name it stays empty, so every lookup returns null and
    * getScriptNames returns an empty array.
    */
   private Hashtable<String, String> scripts = new Hashtable<String,String>();
   
   // Embedded RSBScript definitions, keyed by upper-case script file name.
   static{
      // The map is stored in scriptSets before it is filled. Because the map object itself is
      // stored, every later put below is visible through scriptSets.
      Hashtable<String, String> ADOScripts = new Hashtable<String,String>();
      // The key becomes DYNAMICSCRM, the same form that getInstance produces by upper-casing its
      // argument.
      scriptSets.put("DynamicsCRM".toUpperCase(), ADOScripts);
   
      // One builder is reused for the longer scripts. Each script is stored with toString and then
      // emptied with setLength(0). Without that reset, the next script would be appended after the
      // previous text and both would be stored together under the second key.
      StringBuilder s = new StringBuilder();
      // OPTIONSETINFO.RSD declares TableName, ColumnName and OptionSetInt as keys. It copies the
      // input values onto _input, then has GET, POST, Merge and DELETE sections, each calling its
      // own OptionSet op with the whole _input.
      s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("\t  <rsb:info title=\"OptionSetInfo\" description=\"特定のテーブルで使用できるOptionSet値に関する基本情報を取得し、OptionSet文字列値からOptionSet整数値へのマッピングを表示します。\">");
s.append("\t    <attr name=\"TableName\"                xs:type=\"string\"       readonly=\"false\"     key=\"true\"      isNullable=\"false\"          description=\"情報を取得するためのテーブル。入力として指定する必要があります。\"/>");
s.append("    <attr name=\"ColumnName\"               xs:type=\"string\"       readonly=\"false\"     key=\"true\"      isNullable=\"false\"          description=\"列の内部名。\"/>");
s.append("    <attr name=\"DisplayName\"              xs:type=\"string\"       readonly=\"false\"     key=\"false\"     isNullable=\"false\"         description=\"列名。\"/>");
s.append("    <attr name=\"OptionSetString\"          xs:type=\"string\"       readonly=\"false\"     key=\"false\"     isNullable=\"false\"         description=\"OptionSet列の文字列値。\"/>");
s.append("    <attr name=\"OptionSetInt\"             xs:type=\"integer\"      readonly=\"false\"     key=\"true\"      isNullable=\"false\"          description=\"OptionSet列の整数値。\"/>");
s.append("        <attr name=\"DataType\"                 xs:type=\"string\"       readonly=\"true\"      required=\"false\"          description=\"列のシステムデータ型。\"/>");
s.append("    <attr name=\"DataSourceDataType\"       xs:type=\"string\"       readonly=\"true\"      required=\"false\"          description=\"システムデータ型に変換される前の列のDynamics CRMデータ型。\"/>");
s.append("    <attr name=\"Description\"              xs:type=\"string\"       readonly=\"true\"      required=\"false\"          description=\"列の説明（ある場合）。\"/>");
s.append("    <attr name=\"IsReadOnly\"               xs:type=\"boolean\"      readonly=\"true\"      required=\"false\"          description=\"列が読み取り専用であるかどうかを決定するBoolean。\"/>");
s.append("        <output name=\"*\" desc=\"\"/>");
s.append("   </rsb:info>");
// When TableName is present, its value is also copied to _input.Table. Each of the other checks
// only sets an attribute to its own value.
s.append("    <rsb:check attr=\"_input.TableName\">");
s.append("    <rsb:set attr=\"_input.Table\" value=\"[_input.TableName]\"/>");
s.append("  </rsb:check>");
s.append("  <rsb:check attr=\"_input.DisplayName\">");
s.append("    <rsb:set attr=\"_input.DisplayName\" value=\"[_input.DisplayName]\" />");
s.append("  </rsb:check>");
s.append("  <rsb:check attr=\"_input.OptionSetString\">");
s.append("    <rsb:set attr=\"_input.OptionSetString\" value=\"[_input.OptionSetString]\" />");
s.append("  </rsb:check>");
s.append("  <rsb:check attr=\"_input.OptionSetInt\">");
s.append("    <rsb:set attr=\"_input.OptionSetInt\" value=\"[_input.OptionSetInt]\" />");
s.append("  </rsb:check>");
s.append("  <rsb:check attr=\"_input.ColumnName\">");
s.append("    <rsb:set attr=\"_input.ColumnName\" value=\"[_input.ColumnName]\" />");
s.append("  </rsb:check>");
s.append("  <rsb:check attr=\"_input.DataType\">");
s.append("    <rsb:set attr=\"_input.DataType\" value=\"[_input.DataType]\" />");
s.append("  </rsb:check>");
s.append("  <rsb:check attr=\"_input.DataSourceDataType\">");
s.append("    <rsb:set attr=\"_input.DataSourceDataType\" value=\"[_input.DataSourceDataType]\" />");
s.append("  </rsb:check>");
s.append("  <rsb:check attr=\"_input.Description\">");
s.append("    <rsb:set attr=\"_input.Description\" value=\"[_input.Description]\" />");
s.append("  </rsb:check>");
// Each method section names a different op. Every op named in the built-in scripts has an entry in
// ops, which is what lets createOp resolve it.
s.append("    <rsb:script method=\"GET\">");
s.append("    <rsb:call op=\"dynamicscrmadoGetPicklistMapping\" in=\"_input\">");
s.append("      <rsb:push />");
s.append("    </rsb:call>");
s.append("  </rsb:script>");
s.append("    <rsb:script method=\"POST\">");
s.append("    <rsb:call op=\"dynamicscrmadoExecutePostOptionSet\" in=\"_input\">");
s.append("      <rsb:push />");
s.append("    </rsb:call>");
s.append("  </rsb:script>");
s.append("  <rsb:script method=\"Merge\">");
s.append("    <rsb:call op=\"dynamicscrmadoExecuteMergeOptionSet\" in=\"_input\">");
s.append("      <rsb:push />");
s.append("    </rsb:call>");
s.append("  </rsb:script>");
s.append("  <rsb:script method=\"DELETE\">");
s.append("    <rsb:call op=\"dynamicscrmadoExecuteDeleteOptionSet\" in=\"_input\">");
s.append("      <rsb:push />");
s.append("    </rsb:call>");
s.append("  </rsb:script>");
s.append("  </rsb:script>");
      
      // Stored under the upper-case file name, with extension, that getScript looks up.
      ADOScripts.put("OPTIONSETINFO.RSD", s.toString());
      // Empties the builder so the SYS_TABLECOLUMNS script further down starts from nothing. The
      // scripts in between are plain string literals and do not touch the builder.
      s.setLength(0);
      
      // SYS_CONNECT.RSD declares no attributes and only calls the connect op, pushing what it
      // returns.
      ADOScripts.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
              + "  <rsb:info title=\"Sys_Connect\" description=\"これは、接続をテストするためのシステムテーブルです。\">"
              + "  </rsb:info>"
              + "  <rsb:call op=\"dynamicscrmadoExecuteConnect\" >"
              + "     <rsb:push />"
              + "  </rsb:call>"
              + "</rsb:script>");
      
      // SYS_DATA.RSD is the generic table script. It copies _input.Table into global.table and,
      // depending on the method, passes global and _input to the select, merge, post or delete op.
      // findScript falls back to this script for any table without one of its own, setting Table
      // to the table name first.
      ADOScripts.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
              + "  <rsb:info title=\"sys_data\" description=\"これは、指定されたMSCRM からデータを提供するシステムテーブルです。通常、このテーブルを直接使用することはありません。これは、カスタムリストからデータにアクセスする場合に使われます。\">"
              + "    <attr name=\"Id\" desc=\"渡されるアイテムの名前。\" key=\"true\" />"
              + "    <input name=\"*\" desc=\"入力はテーブルに依存します。\" />"
              + "    <input name=\"Table\" desc=\"テーブルの名前。\" required=\"true\" />" 
              + "     <input name=\"query\" desc=\"SQLクエリ。\" />" 
              + "       </rsb:info>"
              + "  <rsb:set attr=\"global.table\" value=\"[_input.Table]\"/>"
              + "    <rsb:script method=\"GET\">" 
              + "     <rsb:call op=\"dynamicscrmadoExecuteSelect\" in=\"global,_input\">"
              + "      <rsb:push />"
              + "    </rsb:call>"
              + "  </rsb:script>"
              + "  <rsb:script method=\"MERGE\">"
              + "    <rsb:call op=\"dynamicscrmadoExecuteMerge\" in=\"global,_input\">"
              + "      <rsb:push />"
              + "    </rsb:call>"
              + "  </rsb:script>"
              + "  <rsb:script method=\"POST\">"
              + "    <rsb:call op=\"dynamicscrmadoExecutePost\" in=\"global,_input\">"
              + "      <rsb:push />"
              + "    </rsb:call>"
              + "  </rsb:script>"
              + "  <rsb:script method=\"DELETE\">"
              + "    <rsb:call op=\"dynamicscrmadoExecuteDelete\" in=\"global,_input\">"
              + "      <rsb:push />"
              + "    </rsb:call>"
              + "  </rsb:script>"
              + "</rsb:script>");
      
      // SYS_INDEXES.RSD pushes the coreListIndexes op directly, with TableName as its only
      // declared input.
      ADOScripts.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
         + "  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">"
         + "    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />"
         + "    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />"
         + "    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />"
         + "    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />"
         + "    <attr name=\"TableName\"                    desc=\"The name of the table.\" />"
         + "    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>"
         + "    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />"
         + "    <attr name=\"Type\"                         desc=\"The type of the column.\" />"
         + "    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />"
         + "        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />"
         + "  </rsb:info>"
         + "  <rsb:push op=\"coreListIndexes\" />"
         + "</rsb:script>");
	
// SYS_TABLECOLUMNS.RSD copies TableName into global.table and fixes global.crmversion to CRM2011.
// It then calls the ListColumns op with global only and pushes each column item.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("\t  <rsb:info title=\"sys_tablecolumns\" description=\"このスクリプトは、テーブル列をリストします。\">");
s.append("\t    <attr name=\"ColumnName\" desc=\"列の名前。\" />");
s.append("    <attr name=\"ColumnSize\" desc=\"列のサイズ。\" />");
s.append("    <attr name=\"IsKey\" desc=\"列がキーかどうか。\" xs:type=\"boolean\" />");
s.append("    <attr name=\"SystemDataType\" desc=\"列のデータ型。\"/>");
s.append("    <attr name=\"IsReadOnly\" desc=\"列が読み取り専用かどうか。\" xs:type=\"boolean\" />");
s.append("    <attr name=\"IsOwnedByDB\" desc=\"列がEntity Frameworkでプライマリとしてマークされているかどうか。\" xs:type=\"boolean\" />");
s.append("    <attr name=\"IsDbGenerated\" desc=\"列がEntity Frameworkでデータベースが生成したフィールドとしてマークされているかどうか。\" xs:type=\"boolean\" />");
s.append("    <attr name=\"Description\" desc=\"列の説明。\" />");
s.append("        <input name=\"TableName\" desc=\"説明するテーブルの名前。\" />");
s.append("  </rsb:info>");
s.append("  <rsb:set attr=\"global.table\" value=\"[_input.TableName]\"/>");
s.append("  <rsb:set attr=\"global.crmversion\" value=\"CRM2011\"/>");
s.append("    <rsb:call op=\"dynamicscrmadoListColumns\" in=\"global\" out=column >");
s.append("    <rsb:push item=column />");
s.append("  </rsb:call>");
s.append("  </rsb:script>");
      // The builder is known to be empty at this point, because it was reset after
      // OPTIONSETINFO.RSD and the literals in between did not use it.
      ADOScripts.put("SYS_TABLECOLUMNS.RSD", s.toString());
      s.setLength(0);

 	      // SYS_TABLES.RSD also fixes global.crmversion to CRM2011, but passes both _input and
 	      // global to the ListTables op and pushes each table item.
 	      ADOScripts.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
   "  <rsb:info title=\"sys_tables\" description=\"使用可能なテーブルをリストします。\">" +
   "    <attr name=\"Id\" />" +
   "    <attr name=\"SchemaName\" />" +
   "    <attr name=\"CatalogName\" />" +
   "    <attr name=\"TableType#\" />" +
   "    <attr name=\"TableName\" desc=\"テーブルの名前。\" />" +
   "  </rsb:info>" +
   "  <rsb:set attr=\"global.crmversion\" value=\"CRM2011\"/>" +
   "  <rsb:call op=\"dynamicscrmadoListTables\"  in=\"_input,global\" output=\"table\">" +
   "    <rsb:push item=\"table\" />" +
   "  </rsb:call>" + 
   "</rsb:script>");
      
// ASSIGN.RSB copies Table, Id, AssigneeType and AssigneeID into lower-case global attributes.
// global.crmversion is set, lower-cased, only when the connection defines crmversion. The op
// receives global alone, not _input.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("\t  <rsb:info title=\"Assign\" description=\"指定されたユーザーにアイテムを割り当てます。\">");
s.append("\t    <input name=\"Table\" description=\"割り当てるアイテムがあるテーブル。\" required='true'/>");
s.append("    <input name=\"Id\" description=\"割り当てるアイテムのGUID。\" required='true'/>");
s.append("    <input name=\"AssigneeType\" description=\"割当先のユーザーのタイプ。受け付けられるタイプはUserまたはTeamです。\"  values='User, Team' required='true'/>");
s.append("    <input name=\"AssigneeID\" description=\"割当先ユーザーのGUID。\" required='true'/>");
s.append("        <output name=\"Success\" desc=\"このフィールドは、オブジェクトが新しい割当先ユーザーに割り当てられた場合はtrue、そうでない場合はfalseです。\"/>");
s.append("   </rsb:info>");
s.append("  <rsb:set attr=\"global.table\" value=\"[_input.Table]\"/>");
s.append("  <rsb:set attr=\"global.id\" value=\"[_input.Id]\"/>");
s.append("  <rsb:set attr=\"global.assigneetype\" value=\"[_input.AssigneeType]\"/>");
s.append("  <rsb:set attr=\"global.assigneeid\" value=\"[_input.AssigneeID]\"/>");
s.append("  <rsb:check attr=\"_connection.crmversion\">");
s.append("    <rsb:set attr=\"global.crmversion\" value=\"[_connection.crmversion | tolower()]\"/>");
s.append("  </rsb:check>");
s.append("  <rsb:push op=\"dynamicscrmadoAssign\" in=\"global\"/>");
s.append("</rsb:script>");
      ADOScripts.put("ASSIGN.RSB", s.toString());
      s.setLength(0);

// ASSOCIATEREQUEST.RSB passes _input to its op unchanged. The # suffix on the two RelatedEntity
// input names is part of the names as declared.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("    <rsb:info title=\"AssociateRequest\" description=\"関連付け要求を実行します。\">");
s.append("    <input name=\"RelationshipName\"              desc=\"関連付けに使用するリレーション名。\"   required=\"true\" />");
s.append("    <input name=\"TargetId\"                      desc=\"関連付けを追加するターゲットのId。\"                   required=\"true\"/>");
s.append("    <input name=\"TargetLogicalName\"             desc=\"関連付けを追加するターゲットの論理名。\"     required=\"true\" />");
s.append("    <input name=\"RelatedEntityId#\"              desc=\"ターゲットに関連付けられるエンティティのId。\"                   required=\"true\" />");
s.append("    <input name=\"RelatedEntityLogicalName#\"     desc=\"ターゲットに関連付けられるエンティティの論理名。\"        required=\"true\" />");
s.append("      </rsb:info>");
s.append("    <rsb:push op=\"dynamicscrmadoAssociateRequest\" in=\"_input\"/>");
s.append("</rsb:script>");
      ADOScripts.put("ASSOCIATEREQUEST.RSB", s.toString());
      s.setLength(0);
      
// CREATESCHEMA.RSB calls its op without an in list and pushes whatever the call yields.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("  <rsb:info title=\"CreateSchema\" description=\"CRM ビュー名、FetchXML 式、またはSQL クエリに基づいてカスタムスキーマファイルを作成します。\">");
s.append("    <input name=\"TableName\"     desc=\"新しいテーブルの名前。クエリが指定されていない場合、これは既存のCRM ビュー名に設定されます。\" required='true' />");
s.append("    <input name=\"Query\"         desc=\"テーブルのSQL クエリまたはFetchXML 式。\" />");
s.append("    <input name=\"Description\"   desc=\"テーブルの説明（オプション）。\" />");
s.append("    <input name=\"OutputFolder\"  desc=\"新しいスキーマファイルの出力対象となるパス。デフォルトでは、Location 接続文字列プロパティの値が使用されます。\" />");
s.append("        <output name=\"Success\"      desc='スキーマが正常に作成されたかどうか。'/>");
s.append("    <output name='SchemaFile'   desc='生成されたスキーマファイル。'/>");
s.append("  </rsb:info>");
s.append("  <rsb:call op=\"dynamicscrmadoCreateSchema\">");
s.append("    <rsb:push />");
s.append("  </rsb:call>");
s.append("\t</rsb:script>");
      ADOScripts.put("CREATESCHEMA.RSB", s.toString());
      s.setLength(0);	
      
// DISASSOCIATEREQUEST.RSB declares the same five inputs as ASSOCIATEREQUEST.RSB and pushes its own
// op with _input.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("    <rsb:info title=\"DisassociateRequest\" description=\"関連付け解除要求を実行します。\">");
s.append("    <input name=\"RelationshipName\"              desc=\"関連付け解除に使用するリレーション名。\"   required=\"true\" />");
s.append("    <input name=\"TargetId\"                      desc=\"関連付けの削除元のターゲットのId。\"                 required=\"true\"/>");
s.append("    <input name=\"TargetLogicalName\"             desc=\"関連付けの削除元のターゲットの論理名。\"   required=\"true\" />");
s.append("    <input name=\"RelatedEntityId#\"              desc=\"ターゲットとの関連付けが解除されるエンティティのId。\"              required=\"true\" />");
s.append("    <input name=\"RelatedEntityLogicalName#\"     desc=\"ターゲットとの関連付けが解除されるエンティティの論理名。\"   required=\"true\" />");
s.append("      </rsb:info>");
s.append("  <rsb:push op=\"dynamicscrmadoDisassociateRequest\" in=\"_input\" output=\"outquery\"/>");
s.append("</rsb:script>");      
      ADOScripts.put("DISASSOCIATEREQUEST.RSB", s.toString());
      s.setLength(0);
      
// EXECUTEWORKFLOW.RSB takes EntityId and WorkflowId and pushes its op with _input. The declared
// output is Id.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("    <rsb:info title=\"ExecuteWorkflow\" description=\"ワークフローリクエストの実行。\">");
s.append("    <input name=\"EntityId\"              desc=\"ワークフローで実行されるエンティティのId。\"   required=\"true\" />");
s.append("    <input name=\"WorkflowId\"            desc=\"実行されるワークフローのId。\"            required=\"true\"/>");
s.append("    <output name=\"Id\"                    desc=\"AsyncOperation のId。\" />");
s.append("     </rsb:info>");
s.append("    <rsb:push op=\"dynamicscrmadoExecuteWorkflow\" in=\"_input\"/>");
s.append("</rsb:script>");
        ADOScripts.put("EXECUTEWORKFLOW.RSB", s.toString());
        s.setLength(0);
        
// GENERATEDEVICECREDENTIAL.RSB pushes its op with no in list. It declares the location and
// password inputs as required.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("\t  <rsb:info title=\"GenerateDeviceCredential\" description=\"Dynamics CRM Online認証で使用されるデバイス名とパスワードを生成します。\">");
s.append("    <input name='DeviceCredentialLocation'       desc='デバイス名とデバイスパスワードを格納するファイルパス。この属性は、Dynamic CRM OnlineでWindows Live Id認証にのみ使用されます。' required=\"true\"/>");
s.append("    <input name='DeviceCredentialPassword'       desc='デバイスパスワードを暗号化するパスワード。パスワードが空の場合、デバイスパスワードは暗号化されません。この属性は、Dynamic CRM OnlineでWindows Live Id認証にのみ使用されます。' required=\"true\"/>");
s.append("        <output name=\"DeviceName\"      desc=\"ユーザー定義のWindows Live ServicesのデバイスId。 \"/>");
s.append("    <output name=\"DevicePassword\"  desc=\"ユーザー定義のWindows Live Servicesのデバイスパスワード。\"/>");
s.append("    <output name=\"Success\"         desc=\"ストアドプロシージャが成功したかどうかを示します。\"/>");
s.append("   </rsb:info>");
s.append("    <rsb:push op=\"dynamicscrmadoGenerateDeviceCredential\"/>");
s.append("</rsb:script>");
        ADOScripts.put("GENERATEDEVICECREDENTIAL.RSB", s.toString());
        s.setLength(0);
        
// GETOAUTHACCESSTOKEN.RSB, GETOAUTHAUTHORIZATIONURL.RSB and REFRESHOAUTHACCESSTOKEN.RSB all push
// the same ExecuteOperation op. They differ only in the operationName value each sets just before
// the push.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("\t  <rsb:info title=\"GetOAuthAccessToken\"   desc=\"If using a Windows application, set Authmode to App. If using a Web app, set Authmode to Web and specify the Verifier obtained by GetOAuthAuthorizationUrl.\">");
s.append("    <input name=\"OAuthServerUrl\"          desc=\"The url which located the ADFS server.\" />");
s.append("    <input name=\"CallbackUrl\"                   desc=\"The page to return the user after authorization is complete.\" />");
s.append("\t  <input name=\"Grant_Type\"              desc=\"The type of authorization to be granted for your app. If this is set to code, the stored procedure will return an authorization URL containing the verifier code in a query string parameter, which you will need to submit back with the GetOAuthAccessToken stored procedure. Implicit will cause the OAuth access token to be returned directly in the URL.\" values=\"Code,Refresh,JWT,Credentials,Password.\" />");
s.append("    <input name=\"Verifier\"                desc=\"The verifier code returned by the URL of GetOAuthAuthorizationUrl.\" />");
s.append("    <output name=\"Scope\"                  desc=\"The scope of permissions for the app.\" />");
s.append("    <output name=\"OAuthRefreshToken\"      desc='A token that may be used to obtain a new access token.'/>");
s.append("    <output name=\"OAuthAccessToken\"       desc=\"The OAuth access token.\"/>");
s.append("    <output name=\"ExpiresIn\"              desc='The remaining lifetime on the access token. A -1 denotes that it will not expire.'/>");
s.append("  </rsb:info>");
s.append("\t  <rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\"/>");
s.append("    <rsb:push op=\"dynamicscrmadoExecuteOperation\" output=\"out\"/>");
s.append("  </rsb:script>");
        ADOScripts.put("GETOAUTHACCESSTOKEN.RSB", s.toString());
        s.setLength(0);
        
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("\t  <rsb:info title=\"GetOAuthAuthorizationUrl\"    desc=\"Gets the authorization URL that must be opened separately by the user to grant access to your application. Only needed when developing Web apps.\">");
s.append("    <input name=\"OAuthServerUrl\"                desc=\"The url which located the ADFS server.\" />");
s.append("    <input name=\"CallbackUrl\"                   desc=\"The page to return the user after authorization is complete.\" />");
s.append("    <input name=\"Grant_Type\"                    desc=\"The type of authorization to be granted for your app. If this is set to code, the stored procedure will return an authorization URL containing the verifier code in a query string parameter, which you will need to submit back with the GetOAuthAccessToken stored procedure. Implicit will cause the OAuth access token to be returned directly in the URL.\" values=\"Implicit,Code\"/>");
s.append("    <input name=\"State\"                         desc=\"Any value that you wish to be sent with the callback.\"/>");
s.append("    <output name=\"Url\"                          desc=\"The authorization url.\"/>");
s.append("  </rsb:info>");
s.append("\t  <rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationUrl\"/>");
s.append("    <rsb:push op=\"dynamicscrmadoExecuteOperation\" output=\"out\"/>");
s.append("  </rsb:script>");
        ADOScripts.put("GETOAUTHAUTHORIZATIONURL.RSB", s.toString());
        s.setLength(0);
        
// GETSTSURL.RSB calls its op with _connection, copies stsurl from the outquery item into toout,
// and pushes toout.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("\t  <rsb:info title=\"GetSTSUrl\" description=\"セキュリティトークンサービスのアドレスを取得します。\">");
s.append("\t    <output name=\"STSUrl\" desc=\"セキュリティトークンサービスのアドレス。\"/>");
s.append("   </rsb:info>");
s.append("  <rsb:check attr=\"_connection.crmversion\">");
s.append("    <rsb:set attr=\"global.crmversion\" value=\"[_connection.crmversion | tolower()]\"/>");
s.append("  </rsb:check>");
s.append("  <rsb:call op=\"dynamicscrmadoGetSTSUrl\" in=\"_connection\" output=\"outquery\">");
s.append("    <rsb:set attr='toout.stsurl' value='[outquery.stsurl]' />");
s.append("    <rsb:push item=toout />");
s.append("  </rsb:call>");
s.append("  </rsb:script>");
        ADOScripts.put("GETSTSURL.RSB", s.toString());
        s.setLength(0);
        
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with AzureDataCatalog.\">");
s.append("    <input  name=\"OAuthRefreshToken\"    desc=\"Set this to the token value that expired.\" required=\"true\" />");
s.append("    <input name=\"OAuthServerUrl\"        desc=\"The url which located the ADFS server.\" />");
s.append("    <output name=\"OAuthAccessToken\"     desc='The authentication token returned from AzureDataCatalog. This can be used in subsequent calls to other operations for this particular service.'/>");
s.append("    <output name=\"OAuthRefreshToken\"    desc='This is the same as the access token.' />");
s.append("    <output name=\"ExpiresIn\"            desc='The remaining lifetime on the access token.'/>");
s.append("  </rsb:info>");
s.append("  <rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" />");
s.append("  <rsb:push op=\"dynamicscrmadoExecuteOperation\" output=\"out\"/>");
s.append("</rsb:script>");
        ADOScripts.put("REFRESHOAUTHACCESSTOKEN.RSB", s.toString());
        s.setLength(0);
        
// SETSTATE.RSB passes both global and _input to its op. global.crmversion is present only when the
// connection defines crmversion, in which case it is lower-cased.
s.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
s.append("\t  <rsb:info title=\"SetState\" description=\"指定されたアイテムの状態およびステータスを設定します。\">");
s.append("\t    <input name=\"Table\"         desc=\"テーブルの名前。\" required=\"true\" />");
s.append("     <input name=\"Id\"            desc=\"状態を変更するアイテムのId。\" required=\"true\" />");
s.append("    <input name=\"StateCode\"     desc=\"アイテムの新しい状態コード。値は、Dynamics CRMのオブジェクトの有効な状態コードでなければなりません。\" required=\"true\"/>");
s.append("    <input name=\"StatusCode\"    desc=\"アイテムの新しいステータスコード。値は、Dynamics CRMのオブジェクトの有効なステータスコードでなければなりません。\" required=\"true\"/>");
s.append("        <output name=\"Success\" desc=\"このフィールドは、オブジェクトの状態コードとステータスコードが更新された場合はtrue、そうでない場合はfalseです。\"/>");
s.append("  </rsb:info>");
s.append("  <rsb:check attr=\"_connection.crmversion\">");
s.append("    <rsb:set attr=\"global.crmversion\" value=\"[_connection.crmversion | tolower()]\"/>");
s.append("  </rsb:check>");
s.append("  <rsb:push op=\"dynamicscrmadoSetState\" in=\"global,_input\"/>");
s.append("</rsb:script>");
        ADOScripts.put("SETSTATE.RSB", s.toString());
        s.setLength(0);
        
      // The three scripts from here on are marked other:ishidden. SYS_ACTIVATELICENSE and
      // SYS_INSTALLTRIALLICENSE push the same coreInstallLicense op but declare different required
      // inputs.
      ADOScripts.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
         + "  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">"
         + "    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>"
         + "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>"
         + "  </rsb:info>"
         + "  <rsb:push op=\"coreInstallLicense\"/>"
         + "</rsb:script>");
      ADOScripts.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
         + "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">"
         + "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />"
         + "    <input name=\"Name\" desc=\"The table or procedure name.\"/>"
         + "  </rsb:info>"
         + "  <rsb:push op=\"coreClearMetadataCache\"/>"
         + "</rsb:script>");
      ADOScripts.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
         + "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">"
         + "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>"
         + "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>"
         + "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>"
         + "  </rsb:info>"
         + "  <rsb:push op=\"coreInstallLicense\"/>"
         + "</rsb:script>");
		 
	  // SYS_EXTENSIONCOLUMNS.RSD is marked other:isinternal. It declares only the NextPageToken
	  // column and calls no op.
	  ADOScripts.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
         + "  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">"
         + "    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />"
         + "  </rsb:info>"
         + "</rsb:script>");	  
         
   }
   
   /**
    * Private, so getInstance is the only way to create a registry, and it always attaches a set's
    * map.
    */
   private ScriptRegistry(){}
   
   /**
    * Returns the text stored under the file name, matched without regard to case, or null when
    * there is no such entry.
    */
   public String getScript(String fileName){
       String result = null;
       // A null or empty name returns null rather than failing.
       if(fileName ==null || fileName.length()<=0)return result;
       // Keys are stored in upper case, so "sys_data.rsd" becomes "SYS_DATA.RSD" and is found.
       fileName = fileName.toUpperCase();
       if(scripts.containsKey(fileName)){
           result = scripts.get(fileName);
       }
       return result;
   }
   
   /**
    * True exactly when getScript would return text, so it follows the same null, empty and case
    * rules.
    */
   public boolean hasScript(String fileName){
       return getScript(fileName)!=null;
   }
   
   /**
    * Returns the upper-case keys of the attached set. The order comes from the Hashtable and is
    * not specified.
    */
   public String[] getScriptNames(){
       Enumeration<String> enm = scripts.keys();
       // The array is sized from size() before the keys are enumerated, so it holds exactly one
       // slot per key.
       String[] result = new String[scripts.size()];
       int i=0;
       while(enm.hasMoreElements()){
           result[i++]=enm.nextElement();
       }
       return result;
   }
   
   /**
    * Each call builds a new instance over the shared DYNAMICSCRM map, so callers need not hold on
    * to it.
    */
   public static ScriptRegistry getDefault() throws CrmException{
       return getInstance("DynamicsCRM");
   }
   
   // Op name (lower case) -> NamedAction class.
   static Hashtable<String, String> ops = new Hashtable<String, String>();
   static {
      // Each row pairs an op name used by the built-in scripts with a class name. A name without a
      // dot is resolved in the LorlaTec package by createOp.
      String[][] table = {
         {"dynamicscrmadoGetPicklistMapping", "PicklistMappingSource"},
         {"dynamicscrmadoExecutePostOptionSet", "OptionSetBulkInsert"},
         {"dynamicscrmadoExecuteMergeOptionSet", "OptionSetUpdate"},
         {"dynamicscrmadoExecuteDeleteOptionSet", "OptionSetDelete"},
         {"dynamicscrmadoExecuteConnect", "ConnectAction"},
         {"dynamicscrmadoExecuteSelect", "FetchXmlDataSource"},
         {"dynamicscrmadoExecuteMerge", "UpdateExecutor"},
         {"dynamicscrmadoExecutePost", "InsertExecutor"},
         {"dynamicscrmadoExecuteDelete", "DeleteExecutor"},
         {"coreListIndexes", "ListIndexesAction"},
         {"dynamicscrmadoListColumns", "TableColumnsAction"},
         {"dynamicscrmadoListTables", "ListTablesAction"},
         {"dynamicscrmadoAssign", "AssignUpdate"},
         {"dynamicscrmadoAssociateRequest", "AssociateUpdate"},
         {"dynamicscrmadoCreateSchema", "SchemaGenerator"},
         {"dynamicscrmadoDisassociateRequest", "DisassociateUpdate"},
         {"dynamicscrmadoExecuteWorkflow", "WorkflowExecutor"},
         {"dynamicscrmadoGenerateDeviceCredential", "DeviceCredentialAction"},
         {"dynamicscrmadoExecuteOperation", "OAuthOperation"},
         {"dynamicscrmadoGetSTSUrl", "GetStsUrlAction"},
         {"dynamicscrmadoSetState", "StateUpdate"},
         {"coreInstallLicense", "LicenseInstaller"},
         {"coreClearMetadataCache", "ClearMetadataCacheAction"}};
      // Keys are stored lower-cased so lookups ignore case. Two op names differing only in case
      // would leave the later row in place.
      for (int i = 0; i < table.length; i++)
         ops.put(table[i][0].toLowerCase(), table[i][1]);
   }

   /** A new instance of the op's class; an unknown op is an error naming it. */
   public static NamedAction createOp(String op) throws CrmException {
       // The op is lower-cased to match the stored keys. For example, "coreListIndexes" becomes
       // "corelistindexes", which maps to "ListIndexesAction".
       String className = ops.get(op.toLowerCase());
       // An op with no row fails here, before any reflection is attempted.
       if (className == null)
           throw new CrmException("rsb:call", "Unknown op '" + op + "'.");
       try {
           // "ListIndexesAction" has no dot, so the class loaded is "LorlaTec.ListIndexesAction".
           // A name containing a dot is used as written.
           Class<?> type = Class.forName(className.indexOf('.') < 0 ? "LorlaTec." + className : className);
           // The class needs an accessible no-argument constructor. Each call returns a new
           // object, so no state is shared between calls.
           return (NamedAction)type.getDeclaredConstructor().newInstance();
       } catch (ReflectiveOperationException e) {
           // Reflection failures, such as a missing class or constructor or a throwing
           // constructor, are reported as an rsb:call error naming the op, with the cause
           // attached.
           throw new CrmException("rsb:call", "The op '" + op + "' can not be made: " + ExceptionMessages.messageOf(e), e);
       }
   }

   /**
    * The parsed script of a table (.rsd) or procedure (.rsb): the script a caller supplied (setSchemaDefinition), else the
    * file in the location folder (name matched without case), else the built-in script, else for a table SYS_DATA.RSD
    * with `Table` set to the name in the input.
    */
   public static ScriptParser findScript(SchemaConfig schema, String location, String name, boolean procedure, ResultRow input) throws CrmException {
       // The extension comes from the kind of script: "Account" gives "Account.rsd" as a table and
       // "Account.rsb" as a procedure.
       String fileName = name + (procedure ? ".rsb" : ".rsd");
       // A null schema skips this step. Entries are tried in list order, and the first match wins.
       for (int i = 0; schema != null && i < schema.getScriptNames().size(); i++) {
           String schemaName = schema.getScriptNames().get(i);
           // A schema entry may be named either with or without the extension: "Account.rsd" and
           // "account" both match a table named Account.
           if (schemaName.equalsIgnoreCase(fileName) || schemaName.equalsIgnoreCase(name)) {
               ScriptParser parser = new ScriptParser(null, null);
               try {
                   // The supplied text is parsed under the built file name. Any parse failure is
                   // wrapped as an rsb:parse error.
                   parser.parse(null, fileName, schema.getScript(schemaName), null, null);
               } catch (Exception e) {
                   throw new CrmException("rsb:parse", ExceptionMessages.messageOf(e), e);
               }
               return parser;
           }
       }
       // A null or empty location skips the folder search entirely.
       if (location != null && location.length() > 0) {
           // listFiles returns null when the path is not a readable directory, and the null check
           // in the loop then skips the search.
           java.io.File[] files = new java.io.File(location).listFiles();
           for (int i = 0; files != null && i < files.length; i++) {
               // Directories are skipped and names are compared without case. When several files
               // match, the first in listing order wins, and that order is not specified.
               if (files[i].isFile() && files[i].getName().equalsIgnoreCase(fileName)) {
                   ScriptParser parser = new ScriptParser(files[i].getPath());
                   parser.parseScript();
                   return parser;
               }
           }
       }
       // Reached only when neither the schema nor the folder supplied the script.
       ScriptRegistry registry = getDefault();
       // For example, "Account.rsd" has no built-in entry. As a table it falls back to
       // SYS_DATA.RSD; as a procedure it is an error naming Account.
       if (!registry.hasScript(fileName)) {
           if (procedure)
               throw new CrmException("rsb:parse", "The procedure '" + name + "' does not exist.");
           fileName = "SYS_DATA.RSD";
           // This is the only place input is used, so it must be non-null whenever a table may
           // fall back. The generic script then reads Table as the table name.
           input.setParameter("Table", name);
       }
       ScriptParser parser = new ScriptParser(null, null);
       // The name is upper-cased to match the registry key, and getScript applies the same case
       // rule to find the text.
       parser.parse(null, fileName.toUpperCase(), registry.getScript(fileName), null, null);
       return parser;
   }

   /**
    * The set name is matched without case, so "DynamicsCRM" and "dynamicscrm" both select
    * DYNAMICSCRM. An unknown name still returns a registry, but its map is empty.
    */
   public static ScriptRegistry getInstance(String arg) throws CrmException {
       arg = arg.toUpperCase();
       ScriptRegistry result = new ScriptRegistry();
       if(scriptSets.containsKey(arg)){
           // The instance points at the shared map rather than a copy, so every instance for the
           // set sees the same entries.
           result.scripts=scriptSets.get(arg);
       }
       return result;
   }
}
