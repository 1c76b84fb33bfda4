/*
 * Decides whether persisted session properties still belong to the current connection and can be
 * reused. The constructor picks either OAuth or non-OAuth rules from the authscheme property and
 * maps each persist key to itself in keyMap. checkSessionState compares a stored identifier
 * against computeSessionHash over the connection keys, then applies the rules for the chosen mode.
 */
package LorlaTec;

/**
 * Try to detect that the session data are valid.
 */
public class SessionStateChecker extends SessionCheckerBase {
    /**
     * Fixed at construction and never changed afterward.
     */
    private boolean oauthMode = false;

    public SessionStateChecker(ConnectionContext connection, SourceContext session, RequestHandler requestHandler) {
        super(connection, session, requestHandler);

        String authScheme = connection.getProperty("authscheme");
        // The match against "OAuth" ignores case; a null or empty scheme stays in non-OAuth mode.
        if (!StringUtil.isNullOrEmpty(authScheme) && StringUtil.equalsIgnoreCase(authScheme, "OAuth")) {
            this.oauthMode = true;
        }

        for (int i = 0; i < CrmConstants.persistKeys.length; i++) {
            keyMap.put(CrmConstants.persistKeys[i], CrmConstants.persistKeys[i]);
        }
    }

    @Override
    protected State checkSessionState() {
        final State state = State.Valid;
        if (!this.oauthMode) {
            String persistSessionidentifier = connection.getProperty("_persist_sessionidentifier");
            // Changing any connection key value changes the hash, so the stored identifier no
            // longer matches and the result is NotFound.
            if (StringUtil.isNullOrEmpty(persistSessionidentifier)
                    || !StringUtil.equalsIgnoreCase(persistSessionidentifier, computeSessionHash(connection))) {
                return State.NotFound;
            }

            try {
                String persistSessionexpiredtime = connection.getProperty("_persist_sessionexpiredtime");
                // If the current time is later than the stored expiry, the result is Expired. A
                // value that ValueParser cannot parse throws IllegalArgumentException, which gives
                // Unknown instead.
                if (ValueParser.now().compareTo(ValueParser.parse(persistSessionexpiredtime)) > 0) {
                    return State.Expired;
                }
            } catch (IllegalArgumentException ex) {
                return State.Unknown;
            }

            String persistSessiondata = connection.getProperty("_persist_sessionsecuritydata");
            // Non-OAuth sessions also need stored security data to be considered valid.
            if (StringUtil.isNullOrEmpty(persistSessiondata)) return State.NotFound;
        } else {
            String persistSessionidentifier = connection.getProperty("_persist_sessionidentifier");
            if (StringUtil.isNullOrEmpty(persistSessionidentifier)
                    || !StringUtil.equalsIgnoreCase(persistSessionidentifier, computeSessionHash(connection))) {
                return State.NotFound;
            }

            // OAuth sessions are rejected when the server version is missing or when the language
            // code or pricing precision is still "auto", compared without regard to case.
            if (StringUtil.isNullOrEmpty(connection.getProperty("_persist_serverversion")))  {
                return State.NotFound;
            }

            if (StringUtil.equalsIgnoreCase(connection.getProperty("_persist_languagecode"), "auto"))  {
                return State.NotFound;
            }

            if (StringUtil.equalsIgnoreCase(connection.getProperty("_persist_pricingprecision"), "auto"))  {
                return State.NotFound;
            }
        }

        // Reached only after every check for the current mode has passed.
        return state;
    }

    /**
     * Concatenates the non-empty values of CrmConstants.connectionKeys through HashBuilder. For
     * example, values "a", null and "b" append "a" and then "b" before build(). If anything
     * throws, the method returns an empty string, which never passes the non-empty
     * stored-identifier check.
     */
    public static String computeSessionHash(ConnectionContext connection) {
        String result = "";
        HashBuilder hashBuilder = new HashBuilder();

        try {
            for (int i = 0; i < CrmConstants.connectionKeys.length; i++) {
                String value = connection.getProperty(CrmConstants.connectionKeys[i]);
                if (value == null || "".equals(value)) continue;
                if (value instanceof String) {
                    hashBuilder.append((String) value);
                } else {
                    hashBuilder.append(value.hashCode() + "");
                }
            }
            result = hashBuilder.build();
        } catch (Exception ex) {
        }

        return result;
    }
}
