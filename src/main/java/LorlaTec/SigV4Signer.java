/*
 * Produces Signature Version 4 signatures, either as a presigned query string or as an
 * Authorization header value, and separately loads access key, secret key, session token and
 * region from profile files. A caller sets credentials with setCredentials, and optionally the
 * timestamp, expiry and encoding flags, then calls generateSignature. That call parses the
 * resource path, formats the dates, adds entries to the caller's vectors, builds the canonical
 * request and string to sign, derives the signing key by chained HMAC-SHA256, and writes the
 * result to outHeader. The canonical request and string to sign stay in fields until the next call
 * or reset. Several methods write the shared workBuffer, so calls on one instance must not
 * overlap.
 */
package LorlaTec;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
* A signer class for Signature Version 4.
* This class also supports loading AWS profiles.
* The default directory used for reading profiles is <user home>/.aws/.  The directory containing the profile files can be specified in the loadProfile method.
* The user home is obtained by using the user.home java system property.
*/
public class SigV4Signer extends BaseSigner
{
    // The access key ID (account credential)
    private TextBuffer accessKey;
    // The canonical request to sign
    private TextBuffer canonicalRequest;
    // Timestamp to use (in unix standard form - seconds since January 1, 1970)
    private long timestamp;
    // The number of seconds until the signature expires
    private int expires;
    // The secret key (account secret)
    private TextBuffer secretKey;
    // The name of the service.
    private TextBuffer serviceName;
    // The string to sign (based on the canonical request)
    private TextBuffer stringToSign;
    // Determines whether to encode an asterisk character when signing
    private boolean encodeAsterisk;
    // Determines whether to encode slash characters when signing.
    private boolean encodeSlashes;
    // The profile access key
    private TextBuffer profileAccessKey;
    // The profile region
    private TextBuffer profileRegion;
    // The profile secret key
    private TextBuffer profileSecretKey;
    // The profile session token
    private TextBuffer profileSessionToken;
    // Used internally for performing work in certain methods
    private TextBuffer workBuffer;

    /**
    * Creates the object. 
    * @param cfg Configuration object passed to the base class
    */
    public SigV4Signer(Object cfg)
    {
        super(cfg);

        accessKey = new TextBuffer();
        canonicalRequest = new TextBuffer();
        secretKey = new TextBuffer();
        serviceName = new TextBuffer();
        stringToSign = new TextBuffer();
        profileAccessKey = new TextBuffer();
        profileRegion = new TextBuffer();
        profileSecretKey = new TextBuffer();
        profileSessionToken = new TextBuffer();
        workBuffer = new TextBuffer();

        // The buffers must exist before these calls, because reset and resetProfile call clear on
        // every one of them.
        reset();
        resetProfile();
    }

    /**
    * Resets the object to its default state 
    */
    public void reset()
    {
        // A timestamp of 0 makes formatDates use the current time. An expires of 0 makes query
        // signing throw until setExpires is given a value from 1 to 604800. Profile fields are
        // left alone here; resetProfile clears them.
        timestamp = 0;
        expires = 0;
        encodeAsterisk = true;
        encodeSlashes = false;
        accessKey.clear();
        canonicalRequest.clear();
        secretKey.clear();
        serviceName.clear();
        stringToSign.clear();

        workBuffer.clear();
    }

    /**
    * Sets the credentials 
    */
    public void setCredentials(String accessKey, String secretKey, String serviceName)
    {
        // Each value is trimmed, so a value made only of whitespace ends up empty, and
        // generateSignature then rejects it.
        this.accessKey.set(accessKey);
        this.accessKey.trim();
        this.secretKey.set(secretKey);
        this.secretKey.trim();
        this.serviceName.set(serviceName);
        this.serviceName.trim();
    }

    /**
    * Resets the profile-related properties (access key, region, etc.) 
    */
    public void resetProfile()
    {
        profileAccessKey.clear();
        profileRegion.clear();
        profileSecretKey.clear();
        profileSessionToken.clear();
    }

    /**
    * Gets the canonical request generated for the request 
    */
    public String getCanonicalRequest()
    {
        return canonicalRequest.toString();
    }

    /**
    * Gets the string to sign for the request 
    */
    public String getStringToSign()
    {
        return stringToSign.toString();
    }

    /**
    * The Unix timestamp to use for the request.
    */
    public void setTimestamp(long value) { timestamp = value; }

    /**
    * The expiration time (in seconds since the signature was generated) of the signature being created.
    */
    public void setExpires(int value) { expires = value; }

    /**
    * Whether to encode asterisk characters when signing.
    */
    public void setEncodeAsterisk(boolean value) { encodeAsterisk = value; }

    /**
    * Whether to encode slash characters when signing.
    */
    public void setEncodeSlashes(boolean value) { encodeSlashes = value; }

    /**
    * The AWS access key ID, as loaded from a profile.
    */
    public String getProfileAccessKey() { return profileAccessKey.toString(); }

    /**
    * The AWS region, as loaded from a profile.
    */
    public String getProfileRegion() { return profileRegion.toString(); }

    /**
    * The AWS secret key, as loaded from a profile.
    */
    public String getProfileSecretKey() { return profileSecretKey.toString(); }

    /**
    * The AWS session token, as loaded from a profile.
    */
    public String getProfileSessionToken() { return profileSessionToken.toString(); }


    /**
    * Used internally to generate the signature for a request.
    */
    public void generateSignature(boolean isQuery, String verb, String regionName, String resourcePath, Vector queryParams, Vector headers, String payloadHash, TextBuffer outHeader)
    {
        // All checks run before any vector or buffer is touched, so a rejected call leaves the
        // caller's headers and query parameters unchanged.
        if (accessKey.length() == 0)
        {
            throw new ExceptionMessages(603, "AccessKey must be specified.");
        }

        if (secretKey.length() == 0)
        {
            throw new ExceptionMessages(603, "SecretKey must be specified.");
        }

        if (serviceName.length() == 0)
        {
            throw new ExceptionMessages(508, "Service name must be populated.");
        }

        if (isQuery)
        {
            // Expires counts seconds, so the upper bound is seven days. It is checked and used
            // only in query mode; header signing ignores it.
            if (expires < 1 || expires > 604800)
            {
                throw new ExceptionMessages(202, "Expires must be a value between 1 and 604800 (inclusive).");
            }
        }

        TextBuffer scope = new TextBuffer();
        TextBuffer hostname = new TextBuffer();
        TextBuffer path = new TextBuffer();
        TextBuffer httpDate = new TextBuffer();
        TextBuffer isoDate = new TextBuffer();

        parseResourcePath(resourcePath, hostname, path);
        formatDates(httpDate, isoDate);

        // We'll always use hmac-sha-256
        // <access-key>/<year><month><day>/<region>/<service>/aws4_request
        scope.set(accessKey.toString());
        scope.append('/');
        // Only the first 8 characters of the ISO timestamp, the yyyyMMdd date, go into the scope.
        scope.append(isoDate.toString(), 8);
        scope.append('/');
        scope.append(regionName);
        scope.append('/');
        scope.append(serviceName.toString());
        scope.append("/aws4_request");

        // The X-Amz entries are appended to the caller's queryParams vector, so they are sorted
        // and encoded into the canonical query string like any other parameter. Calling again with
        // the same vector adds them a second time, because addHeader never checks for duplicates.
        if (isQuery)
        {
            workBuffer.clear();
            // workBuffer holds expires as text only until it is passed to addHeader; it is
            // overwritten further down.
            workBuffer.append(expires);
            addHeader(queryParams, "X-Amz-Algorithm", "AWS4-HMAC-SHA256");
            addHeader(queryParams, "X-Amz-Credential", scope.toString());
            addHeader(queryParams, "X-Amz-Date", isoDate.toString());
            addHeader(queryParams, "X-Amz-Expires", workBuffer.toString());
            addHeader(queryParams, "X-Amz-SignedHeaders", "host");
        }
        else
        {
            // Date, x-amz-date and host are added to the caller's headers and sorted by name, so
            // the canonical header lines and the signed-header list follow that order.
            addHeader(headers, "Date", httpDate.toString());
            addHeader(headers, "x-amz-date", isoDate.toString());
            addHeader(headers, "host", hostname.toString());

            sortHeaders(headers, true);
        }

        // Query parameters are sorted in both modes, with byName false, before they are encoded.
        sortHeaders(queryParams, false);

        canonicalRequest.clear();
        stringToSign.clear();

        TextBuffer signedHeaders = new TextBuffer();

        // The second line is "/" plus the path, so an empty path gives a bare "/".
        canonicalRequest.set(verb);
        canonicalRequest.append("\n/");
        canonicalRequest.append(path.toString());
        canonicalRequest.append('\n');
        encodeQueryParams(queryParams, canonicalRequest);
        canonicalRequest.append('\n');

        if (!isQuery)
        {
            // This appends one "name:value" line per header, a blank line, then the signed-header
            // names, and it fills signedHeaders with the same names.
            buildCanonicalHeaders(headers, signedHeaders, canonicalRequest);

            // Drop the 'host' header once it has been included in the canonical headers
            for (int i = 0; i < headers.size(); i++)
            {
                if (compareIgnoreCase("host", ((NameValuePair)headers.get(i)).getName()) == 0)
                {
                    // Only the first host entry is removed. The break also stops the loop before
                    // the shift in indexes after removeElementAt can matter.
                    headers.removeElementAt(i);
                    break;
                }
            }
        }
        else
        {
            // In query mode the canonical headers are fixed to the single host header, which
            // matches the X-Amz-SignedHeaders value added above.
            canonicalRequest.append("host:");
            canonicalRequest.append(hostname.toString());
            canonicalRequest.append("\n\nhost");
            signedHeaders.append("host");
        }

        canonicalRequest.append('\n');
        // payloadHash is appended as given, so the caller must pass the hex hash of the body.
        canonicalRequest.append(payloadHash);

        stringToSign.set("AWS4-HMAC-SHA256\n");
        stringToSign.append(isoDate.toString());
        stringToSign.append('\n');
        // This drops the "<accessKey>/" prefix from the scope. For an access key "AKID" (length
        // 4), substringFrom(5) leaves "<date>/<region>/<service>/aws4_request".
        stringToSign.append(scope.substringFrom(accessKey.length() + 1));
        stringToSign.append('\n');
        sha256Hex(canonicalRequest, workBuffer);
        stringToSign.append(workBuffer.toString());

        TextBuffer signature = new TextBuffer();

        // The signing key is built as a chain. "AWS4" plus the secret key is the key for HMAC over
        // the date. Each raw result then becomes the key for the next step, over the region, the
        // service and "aws4_request", and the last key signs the string to sign.
        workBuffer.set("AWS4");
        workBuffer.append(secretKey.toString());
        // isoDate is cut to its date part here. This is safe for what follows, because the full
        // timestamp has already been written into the string to sign and the scope.
        isoDate.keepRange(0, 8);
        hmacSha256(workBuffer, isoDate.toString(), signature);
        // setBytes copies the raw digest bytes into workBuffer, so each link of the chain is keyed
        // with binary output, not hex.
        workBuffer.setBytes(signature.getBytes(), signature.length());
        hmacSha256(workBuffer, regionName, signature);
        workBuffer.setBytes(signature.getBytes(), signature.length());
        hmacSha256(workBuffer, serviceName.toString(), signature);
        workBuffer.setBytes(signature.getBytes(), signature.length());
        hmacSha256(workBuffer, "aws4_request", signature);
        workBuffer.setBytes(signature.getBytes(), signature.length());
        hmacSha256(workBuffer, stringToSign.toString(), signature);
        toHexString(signature, workBuffer);

        if (isQuery)
        {
            // The signature is added only after the canonical request was built, so it is not part
            // of what is signed. outHeader then holds just the hex signature.
            addHeader(queryParams, "X-Amz-Signature", workBuffer.toString());
            outHeader.set(workBuffer.toString());
        }
        else
        {
            // The header value joins the full scope, including the access key, the
            // semicolon-separated signed-header names and the hex signature.
            outHeader.set("AWS4-HMAC-SHA256 Credential=");
            outHeader.append(scope.toString());
            outHeader.append(",SignedHeaders=");
            outHeader.append(signedHeaders.toString());
            outHeader.append(",Signature=");
            outHeader.append(workBuffer.toString());
        }
    }

    /**
     * Names are lowercased but values are appended untrimmed. For sorted headers Date, host and
     * x-amz-date the output is "date:…\nhost:…\nx-amz-date:…\n\ndate;host;x-amz-date".
     */
    private void buildCanonicalHeaders(Vector headers, TextBuffer outNames, TextBuffer outHeaders)
    {
        NameValuePair pair = null;

        for (int i = 0; i < headers.size(); i++)
        {
            pair = (NameValuePair)headers.get(i);

            if (i > 0)
            {
                outNames.append(';');
            }

            // This overwrites the shared workBuffer. generateSignature sets workBuffer again
            // before it next reads it.
            workBuffer.set(pair.getName());
            workBuffer.toLowerCase();
            outNames.append(workBuffer.toString());
            outHeaders.append(workBuffer.toString());
            outHeaders.append(':');
            outHeaders.append(pair.getValue());
            outHeaders.append('\n');
        }

        outHeaders.append('\n');
        outHeaders.append(outNames.toString());
    }

    /**
     * Each name and value is encoded separately and the pairs are joined with '&'. An empty vector
     * appends nothing, which leaves an empty query line in the canonical request.
     */
    private void encodeQueryParams(Vector params, TextBuffer out)
    {
        NameValuePair pair = null;

        for (int i = 0; i < params.size(); i++)
        {
            pair = (NameValuePair)params.get(i);

            if (i > 0)
            {
                out.append('&');
            }

            urlEncode(pair.getName(), out);
            out.append('=');
            urlEncode(pair.getValue(), out);
        }
    }

    // Used to format the RFC 1123 and ISO 8601 dates.  Returned dates are in UTC/GMT.
    private void formatDates(TextBuffer httpOut, TextBuffer isoOut)
    {
        // The timestamp is in seconds and Date expects milliseconds, so a timestamp of 2 becomes
        // 2000 ms. Zero or negative values use the current clock.
        Date date = timestamp <= 0 ? new Date() : new Date(timestamp * 1000);
        // Locale.US keeps the digits ASCII and the day and month names in English for both
        // formats.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);

        fmt.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        isoOut.set(fmt.format(date));

        fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // "GMT" is appended as literal text after the formatted time, for example "Mon, 05 Feb …
        // HH:mm:ss GMT".
        httpOut.set(fmt.format(date) + "GMT");
    }

    private void parseResourcePath(String resourcePath, TextBuffer hostname, TextBuffer path)
    {
        hostname.set(resourcePath);
        path.clear();

        // Get rid of query component (if any)
        int x = hostname.indexOf('?');

        if (x >= 0)
        {
            hostname.keepRange(0, x);
        }

        // Determine if there is a scheme, and remove it
        x = hostname.indexOf("://");

        if (x >= 0)
        {
            hostname.deleteBefore(x + 3);
        }

        // Find the first slash to determine where the URL path begins
        x = hostname.indexOf('/');

        // The path starts after the first slash that follows the host. A slash at index 0 is not
        // taken as a path start: hostname keeps the whole text and path stays empty.
        if (x > 0)
        {
            // A single trailing slash, as in "host/", still trims hostname to "host" but leaves
            // path empty.
            if (x < hostname.length() - 1)
            {
                path.set(hostname.substringFrom(x + 1));
                if (!encodeSlashes)
                {
                    // With encodeSlashes false, "%2F" in the path is turned back into "/". With
                    // encodeAsterisk true, "*" becomes "%2A". The path itself is not encoded here.
                    path.replace("%2F", "/");
                }
                if (encodeAsterisk)
                {
                    path.replace("*", "%2A");
                }
            }

            hostname.keepRange(0, x);
        }
    }

    /**
    * Loads the AWS config/credentials for the specified profile.  If no home is specified, then the home is assumed to be user.home/.aws/.
    */
    public void loadProfile(String profile, String home)
    {
        // An empty profile name returns at once and leaves the profile fields as they were.
        if (lengthOf(profile) == 0)
        {
            return;
        }

        TextBuffer root = new TextBuffer();

        // Backslashes become forward slashes and a trailing slash is ensured, so the file names
        // can be appended directly.
        if (lengthOf(home) > 0)
        {
            root.set(home);
            root.replace("\\", "/");

            if (!root.endsWith("/"))
            {
                root.append('/');
            }
        }
        else
        {
            root.set(System.getProperty("user.home"));
            root.replace("\\", "/");

            if (!root.endsWith("/"))
            {
                root.append('/');
            }

            root.append(".aws/");
        }

        // config is read first, so the credentials file overwrites any key the two files share.
        // The recursive call sits on the left of ||, so the credentials file is always read, even
        // when config succeeded.
        boolean success = readProfileSection(root.toString(), "config", profile);

        success = readProfileSection(root.toString(), "credentials", profile) || success;

        // This throws only when the section is found in neither file.
        if (!success)
        {
            workBuffer.setFormat("Could not find information about the profile '%s' in the directory \"%s\".", profile, root.toString());
            throw new ExceptionMessages(202, workBuffer.toString());
        }

        // Profile fields are not cleared beforehand, so values from an earlier loadProfile count
        // here unless resetProfile was called. A region alone passes. Keys must pair: a secret key
        // or session token without an access key fails, and so does an access key without a secret
        // key.
        if (profileAccessKey.length() > 0 || profileRegion.length() > 0 || profileSecretKey.length() > 0 || profileSessionToken.length() > 0)
        {
            if (profileAccessKey.length() == 0)
            {
                if (profileSecretKey.length() > 0)
                {
                    throw new ExceptionMessages(603, "The specified profile contains a secret key, but is missing an access key.");
                }

                if (profileSessionToken.length() > 0)
                {
                    throw new ExceptionMessages(603, "The specified profile contains a session token, but is missing an access key and secret key.");
                }
            }
            else
            {
                if (profileSecretKey.length() == 0 && profileAccessKey.length() > 0)
                {
                    throw new ExceptionMessages(603, "The specified profile contains an access key, but is missing a secret key.");
                }
            }
        }
        else
        {
            throw new ExceptionMessages(202, "The specified profile does not contain any supported elements.");
        }
    }

    private boolean readProfileSection(String root, String category, String profile)
    {
        // In config, sections other than default are named "[profile <name>]"; in credentials they
        // are named "[<name>]".
        boolean isConfig = compareIgnoreCase("config", category) == 0;
        TextBuffer filePath = new TextBuffer();
        TextBuffer data = new TextBuffer();
        LineList lines = new LineList();

        try
        {
            filePath.set(root);
            filePath.append(category);
            // This throws if the file can't be read, which makes this method return false
            readFileBytes(filePath.toString(), data);
            // CRLF is used as the separator if it appears anywhere in the file. Lines are trimmed
            // and empty lines are dropped.
            parseLines(data.toString(), data.contains("\r\n") ? "\r\n" : "\n", lines, true, false, true);
            // data is reused to hold the section header text to look for.
            data.setFormat("[%s%s]", (isConfig && compareIgnoreCase("default", profile) != 0) ? "profile " : "", profile);

            // The header has to match a trimmed line exactly, so extra spaces inside the brackets
            // prevent a match.
            int offset = lines.indexOf(data.toString());

            // A header that is missing, or that is the last line, is treated as not found.
            if (offset < 0 || offset == (lines.size() - 1))
            {
                return false;
            }

            offset++;

            // Lines are scanned until the next one starting with '['. Keys are matched by prefix,
            // and region is read only from config.
            for (int i = offset; i < lines.size(); i++)
            {
                data.set(lines.get(i));

                if (data.startsWith("aws_access_key_id"))
                {
                    extractValue(data);

                    if (data.length() > 0)
                    {
                        profileAccessKey.set(data.toString());
                    }
                }
                else if (data.startsWith("aws_secret_access_key"))
                {
                    extractValue(data);

                    if (data.length() > 0)
                    {
                        profileSecretKey.set(data.toString());
                    }
                }
                else if (data.startsWith("aws_session_token"))
                {
                    extractValue(data);

                    if (data.length() > 0)
                    {
                        profileSessionToken.set(data.toString());
                    }
                }
                else if (isConfig && data.startsWith("region"))
                {
                    extractValue(data);

                    if (data.length() > 0)
                    {
                        profileRegion.set(data.toString());
                    }
                }
                else if (data.startsWith("["))
                {
                    break;
                }
            }

            // This returns true once the header is found, even if the section yields no known key.
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including a missing or unreadable file, counts as not found.
            return false;
        }
    }

    private static final boolean[] unreservedChars = new boolean[]{
        false, false, false, false, false, false, false, false, false, false, false,
        false, false, true, true, false, true, true, true, true, true, true, true, true, true, true, false, false,
        false, false, false, false, false, true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false, false,
        false, true, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true, false, false, false, true, false };

    /**
     * Query parameter names and values both go through the same unreservedChars table.
     */
    protected static void urlEncode(String value, TextBuffer out)
    {
        out.replaceChars(value, unreservedChars, "");
    }

    /**
     * Entries are appended without any duplicate check.
     */
    private static void addHeader(Vector headers, String name, String value)
    {
        NameValuePair pair = new NameValuePair();

        pair.setName(name);
        pair.setValue(value);
        headers.add(pair);
    }

    /**
    * Converts the specified string to hex format
    */
    public static void toHexString(TextBuffer in, TextBuffer outHex)
    {
        // The buffer text is turned into bytes by ByteCodec, hex-encoded, and read back as ASCII
        // text.
        outHex.set(ByteCodec.bytesToString(HexCodec.encode(ByteCodec.stringToBytes(in.toString()), false), "US-ASCII"));
    }

    /**
    * Performs a SHA-256 hash of the specified string
    */
    public static void sha256Hex(TextBuffer in, TextBuffer outHex)
    {
        TextBuffer tmp = new TextBuffer();

        // The digest is raw bytes held in tmp; only the hex form reaches outHex.
        sha256Digest(in, tmp);
        toHexString(tmp, outHex);
    }

    // Splits the text into lines, optionally trimming them, skipping empty lines and skipping duplicates
    private void parseLines(String text, String separator, LineList lines, boolean trim, boolean keepEmpty, boolean allowDuplicates)
    {
        // Empty text returns before lines.clear(), so lines keeps whatever it already held.
        if (lengthOf(text) == 0)
        {
            return;
        }

        LineTokenizer tokenizer = new LineTokenizer(text, separator, false);

        tokenizer.setSkipEmpty(!keepEmpty);
        lines.clear();

        TextBuffer line = new TextBuffer();

        while (tokenizer.hasMoreTokens())
        {
            line.set(tokenizer.nextToken());

            if (trim)
            {
                line.trim();

                // Lines that are empty only after trimming are dropped unless keepEmpty is set.
                if (!keepEmpty && line.length() == 0)
                {
                    continue;
                }
            }

            // The duplicate check is a linear search over the lines already kept.
            if (!allowDuplicates && lines.indexOf(line.toString()) >= 0)
            {
                continue;
            }

            lines.add(line.toString());
        }
    }

    // Keeps only the trimmed value after '=' in a "name = value" line, or clears the line if there is none
    private static void extractValue(TextBuffer line)
    {
        // For "key = abc" the result is "abc". For "key =" the '=' is the last character after
        // trimming, so the line is cleared, and the same happens for "key" with no '='.
        line.trim();

        int x = line.indexOf('=');

        if (x >= 0 && x != line.length() - 1)
        {
            x++;
            line.deleteBefore(x);
            line.trim();
            return;
        }

        line.clear();
    }

    private static void readFileBytes(String path, TextBuffer out)
    {
        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(path);
            // The file is read in 1 MiB chunks. The loop ends when read returns -1 at end of file.
            byte[] buffer = new byte[1048576];
            int read;

            while ((read = stream.read(buffer)) > 0)
            {
                out.appendBytes(buffer, read);
            }
        }
        catch (IOException e)
        {
            // Each IOException is rethrown with code 611 and the path; readProfileSection turns it
            // into false.
            throw new ExceptionMessages(611, "Failed to read data from file '" + path + "': " + ExceptionMessages.messageOf(e));
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    // Errors on close are ignored, so they never hide the data that was read or an
                    // earlier exception.
                    stream.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public static void sha256Digest(TextBuffer in, TextBuffer out)
    {
        // Text is turned into bytes by ByteCodec before hashing, and any digest failure is
        // rethrown with code 508.
        byte[] data = ByteCodec.stringToBytes(in.toString());
        byte[] output = emptyKey;

        try
        {
            output = DigestUtil.digest("sha-256", data);
        }
        catch (Exception ex)
        {
            throw new ExceptionMessages(508, "Error when hashing data with hash method 'sha-256'.");
        }

        out.setBytes(output);
    }

    private static void hmacSha256(TextBuffer key, String val, TextBuffer out)
    {
        TextBuffer result = new TextBuffer();
        TextBuffer tmp = new TextBuffer();

        tmp.set(val);

        try
        {
            // The key bytes go through MacUtil.hash with a SHA-256 digest first, and that result
            // is the key given to MacUtil.hmac over val's bytes.
            result.set(ByteCodec.bytesToString(MacUtil.hmac(MessageDigest.getInstance("SHA-256"), MacUtil.hash(MessageDigest.getInstance("SHA-256"), key.getBytes()), tmp.getBytes())));
        }
        catch (Exception e)
        {
            throw new ExceptionMessages(508, "Cryptographic packages not available, unable to compute HMAC");
        }

        // The length is passed explicitly, so the full raw HMAC output is kept.
        out.set(result.toString(), result.length());
    }

    private static void sortHeaders(Vector headers, boolean byName)
    {
        // Empty and single-element vectors are already in order.
        int len = headers.size();

        if (len <= 1)
        {
            return;
        }

        boolean changed = false;
        NameValuePair left, right;

        // Simple bubble sort
        for (int i = 0; i < len - 1; i++)
        {
            changed = false;

            // Each pass moves the smallest remaining element down to index i. For [c,a,b], pass 0
            // gives [a,c,b] and pass 1 gives [a,b,c]. Elements that compare equal are never
            // swapped, so duplicates keep the caller's order.
            for (int j = len - 1; j > i; j--)
            {
                left = (NameValuePair)headers.get(j - 1);
                right = (NameValuePair)headers.get(j);

                if (left.compareTo(right, byName) > 0)
                {
                    NameValuePair tmp = (NameValuePair)headers.get(j);

                    // The swap is done by removing element j and inserting it one place earlier.
                    headers.removeElementAt(j);
                    headers.insertElementAt(tmp, j - 1);
                    changed = true;
                }
            }

            if (!changed)
            {
                // A pass with no swaps means the vector is sorted, so the remaining passes are
                // skipped.
                break;
            }
        }
    }
}
