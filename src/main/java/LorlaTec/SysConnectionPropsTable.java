package LorlaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Connection properties representation.
 */
class SysConnectionPropsTable extends SysTableBase {
    public final static int NAME = 0;

    public final static int SHORT_DESCRIPTION = 1;

    public final static int TYPE = 2;

    public final static int VALUES = 3;

    public final static int DEFAULT_VALUE = 4;

    public final static int CATEGORY = 5;

    public final static int REQUIRED = 6;

    public final static int VALUE = 7;

    public final static int IS_SESSION_PROPERTY = 8;

    public final static int SENSITIVITY = 9;

    public final static int PROPERTY_NAME = 10;

    public final static int ORDINAL = 11;

    public final static int CAT_ORDINAL = 12;

    public final static int HIERARCHY = 13;

    public final static int VISIBLE = 14;

    public final static int ETC = 15;

    public SysConnectionPropsTable() throws Exception {
        super("sys_connection_props");

        // The column constants above must equal the array positions set below. With no child
        // tables, the array holds exactly these 16 columns.
        this.columnCount = 16;

        this.childTables = new ChildTable[0];

        this.columns = new AttributeMetadata[this.columnCount + this.childTables.length];

        this.columns[NAME] = createColumn(NAME, "Name", 255);
        this.columns[SHORT_DESCRIPTION] = createColumn(SHORT_DESCRIPTION, "ShortDescription", 2000);
        this.columns[TYPE] = createColumn(TYPE, "Type", 255);
        this.columns[VALUES] = createColumn(VALUES, "Values", 2000);
        this.columns[DEFAULT_VALUE] = createColumn(DEFAULT_VALUE, "Default", 2000);
        this.columns[CATEGORY] = createColumn(CATEGORY, "Category", 255);
        this.columns[REQUIRED] = createBooleanColumn(REQUIRED, "Required");
        this.columns[VALUE] = createColumn(VALUE, "Value", 255);
        this.columns[IS_SESSION_PROPERTY] = createColumn(IS_SESSION_PROPERTY, "IsSessionProperty", 255);
        this.columns[SENSITIVITY] = createColumn(SENSITIVITY, "Sensitivity", 255);
        this.columns[PROPERTY_NAME] = createColumn(PROPERTY_NAME, "PropertyName", 255);
        this.columns[ORDINAL] = createColumn(ORDINAL, "Ordinal");
        this.columns[CAT_ORDINAL] = createColumn(CAT_ORDINAL, "CatOrdinal");
        this.columns[HIERARCHY] = createColumn(HIERARCHY, "Hierarchy", 255);
        this.columns[VISIBLE] = createBooleanColumn(VISIBLE, "Visible");
        this.columns[ETC] = createColumn(ETC, "ETC", 2000);

        finishSetup();
    }

    @Override
    public List<ExecuteRequest> getRows(SourceContext context, Command command, ParameterList parameters) throws Exception {
        // Requires the context to be a ConnectionWrapper around a CrmConnection; any other type
        // fails the cast.
        CrmConnection connection = (CrmConnection) ((ConnectionWrapper) context).getConnection();

        List<ExecuteRequest> result = new ArrayList<ExecuteRequest>();

        // With no platform parameter, settings are read for "jdbc".
        final String platform = StringUtil.valueOrDefault(this.getParameter(command, "platform", parameters), "jdbc");
        Vector<Object> row;
        if (StringUtil.toBoolean(this.getParameter(command, "IsSessionProperty", parameters), false)) {
            boolean isSessionEnabled = connection.isPersistSession();
            ConnectionSetting setting = DynamicsCrmDriverInfo.getSetting(platform);
            // An unknown platform yields no rows rather than an error.
            if (setting == null) return new ArrayList<ExecuteRequest>();
            while (setting.next()) {
                // Only settings whose field 13 is true are listed as session properties.
                if (!StringUtil.toBoolean(setting.getField(13), false)) continue;
                String name = setting.getField(0);
                String value;
                // Without a persisted session, values are masked as "*****".
                if (isSessionEnabled) {
                    value = connection.getSettingValue(name);
                } else {
                    value = "*****";
                }
                // setSize fills every slot with null, so set() by column index cannot go out of
                // range.
                row = new Vector<Object>(this.columns.length);
                row.setSize(this.columns.length);
                row.set(NAME, name);
                row.set(SHORT_DESCRIPTION, "This is a session property, used to save information about this connection.");
                row.set(TYPE, "String");
                row.set(VALUES, "");
                row.set(DEFAULT_VALUE, "");
                row.set(CATEGORY, "");
                row.set(REQUIRED, "false");
                row.set(VALUE, value);
                row.set(IS_SESSION_PROPERTY, "true");
                row.set(SENSITIVITY, null);
                row.set(PROPERTY_NAME, name);
                row.set(ORDINAL, null);
                row.set(CAT_ORDINAL, null);
                row.set(HIERARCHY, null);
                row.set(VISIBLE, "false");
                row.set(ETC, null);

                result.add(new ExecuteResponse(new ResultRow("", new RowData(false, this.metadata, row, null)), true));
            }
        } else {
            boolean includeInvisible = StringUtil.toBoolean(this.getParameter(command, "includeinvisible", parameters), false);
            ConnectionSetting setting = DynamicsCrmDriverInfo.getSetting(platform);
            if (setting == null) return new ArrayList<ExecuteRequest>();
            String[] alwaysListed = null;
            if (StringUtil.equalsIgnoreCase("apiserver", platform)) {
                // On "apiserver", "RTK" is listed even when it is excluded or invisible.
                alwaysListed = new String[]{"RTK"};
            }
            while (setting.next()) {
                String name = setting.getField(0);
                boolean isSessionProperty = StringUtil.toBoolean(setting.getField(13), false);
                if (connection.isExcluded(name) && (alwaysListed == null || StringUtil.indexOf(alwaysListed, name) == -1)) continue;
                String value;
                // Sensitive or secret values are masked, except for session properties, which show
                // their real value.
                if (!isSessionProperty && (connection.isSensitive(name) || connection.isSecret(name))) {
                    value = "*****";
                } else {
                    value = connection.getSettingValue(name);
                }
                // Hidden settings are skipped unless the caller passes includeinvisible.
                if (!includeInvisible && !setting.isVisible() && (alwaysListed == null || StringUtil.indexOf(alwaysListed, name) == -1)) continue;
                row = new Vector<Object>(this.columns.length);
                row.setSize(this.columns.length);
                // The display name comes from field 1, while the key from field 0 goes to
                // PropertyName.
                row.set(NAME, setting.getField(1));
                row.set(SHORT_DESCRIPTION, setting.getField(5));
                row.set(TYPE, setting.getField(2));
                row.set(VALUES, setting.getField(4));
                row.set(DEFAULT_VALUE, setting.getField(3));
                row.set(CATEGORY, setting.getField(7));
                row.set(REQUIRED, setting.getField(6));
                row.set(VALUE, value);
                row.set(IS_SESSION_PROPERTY, setting.getField(13));
                row.set(SENSITIVITY, setting.getField(9));
                row.set(PROPERTY_NAME, name);
                String ordinal = setting.getField(10);
                // An empty ordinal is stored as null, not as an empty string.
                row.set(ORDINAL, (StringUtil.isNullOrEmpty(ordinal) ? null : ordinal));
                String catOrdinal = setting.getField(11);
                row.set(CAT_ORDINAL, (StringUtil.isNullOrEmpty(catOrdinal) ? null : catOrdinal));
                row.set(HIERARCHY, setting.getField(12));
                row.set(VISIBLE, setting.getField(8));
                row.set(ETC, setting.getField(14));

                result.add(new ExecuteResponse(new ResultRow("", new RowData(false, this.metadata, row, null)), true));
            }
        }
        return result;
    }
}
