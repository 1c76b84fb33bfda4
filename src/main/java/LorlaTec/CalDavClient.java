/*
 * Speaks CalDAV over the transport inherited from DavBase: it builds MKCALENDAR, calendar-query
 * and free-busy-query XML and iCalendar PUT bodies from its fields and reportFilter, sends them
 * through base-class methods, and parses the replies. Replies in iCalendar form pass through
 * convertToXml, which turns each content line into an XML element. parseEvent then copies one
 * component at a time into the event fields, and onEventDetails reports it to the listener.
 * Multistatus replies are walked one response at a time, with all event fields cleared before
 * each. calendarText caches the last fetched or imported calendar, together with snapshots of its
 * alarms, free/busy periods, attendees, time zone and recurrence; the field setters empty it, so
 * putCalendar and exportCalendar fall back to rebuilding the text from the fields.
 */
package LorlaTec;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance keeps all request and result state in the fields below, so each request method
 * overwrites what the previous one left.
 */
public class CalDavClient extends DavBase 
{
	// Privates
	private DataWriter listener = null;
	/**
	 * ensureRequest binds this request to the client before every send, and it recreates the
	 * request if setRequest(null) was called.
	 */
	private DavRequest request = new DavRequest();
	/**
	 * Read by buildCalendarQueryXml, buildFreeBusyXml and sendFreeBusyQuery; reset replaces it
	 * with a new instance, dropping any earlier settings.
	 */
	private ReportFilter reportFilter = new ReportFilter();
	/**
	 * Time zone of the current calendar: parseCalendar fills it, writeHeader writes it, and
	 * sendMkCalendar embeds it when it is defined; resetAll replaces it.
	 */
	private TimeZoneData timeZone = new TimeZoneData();
	/**
	 * Snapshot taken by storeCalendar and compared by isModified; clearSaved sets it to null.
	 */
	private TimeZoneData savedTimeZone = new TimeZoneData();

	/**
	 * Alarms of the last parsed component, or ones the caller added through getAlarms;
	 * writeComponent writes them after the single-value properties.
	 */
	private Vector alarms = new Vector();
	/**
	 * Collects periods across all components of one parse, because parseEvent only creates this
	 * vector when it is null.
	 */
	private Vector freeBusyPeriods = new Vector();
	/**
	 * Attendee objects added by addAttendee; this is separate from attendeeList, which holds the
	 * comma-joined ATTENDEE values read from responses.
	 */
	private Vector attendees = new Vector();

	/**
	 * Copies made by storeCalendar, so that isModified can tell whether the live vectors changed
	 * after the cached text was stored.
	 */
	private Vector savedAlarms = new Vector();
	private Vector savedFreeBusy = new Vector();
	private Vector savedAttendees = new Vector();

	private String serverProductId;
	private String serverVersion;
	private String productId;
	private String displayName;
	private String language;
	private String maxDateTime;
	private String minDateTime;
	private String contentType;
	private String version;
	private String responseData;
	/**
	 * Optional MKCALENDAR limits; zero leaves the matching element out of the body.
	 */
	private int maxInstances = 0;
	private int maxAttendees = 0;
	private int maxResourceSize = 0;
	/**
	 * Set through the ExpandRecurringEvents property; it picks expand instead of
	 * limit-recurrence-set in queries that filter by recurrence dates.
	 */
	private boolean expandRecurring;
	private String attendeeList;
	private String categories;
	private String eventClass;
	private String completed;
	private String created;
	private String description;
	private String dtEnd;
	private String lastModified;
	private String location;
	private String organizer;
	private String responseStatus;
	private String url;
	private String etag;
	private String dtStart;
	private String status;
	private String summary;
	private String dtStamp;
	private String transparency;
	private String uid;
	private String duration;
	private String due;
	private int eventType = 0;
	private int sequence = 0;
	private int priority = 0;
	/**
	 * Holds the cached iCalendar text from the last fetch, import or export. Every event-field
	 * setter empties it, and an empty value makes putCalendar and exportCalendar rebuild the text
	 * from the fields.
	 */
	private String calendarText = "";
	/**
	 * Accumulates the calendar that is built step by step through the StartCalendar, BuildEvent
	 * and EndCalendar properties.
	 */
	private XmlWriter calendarWriter = new XmlWriter();
	/**
	 * parseEvent replaces this for each component; savedRecurrence is its snapshot for isModified.
	 */
	private RecurrenceSet recurrence = new RecurrenceSet();
	private RecurrenceSet savedRecurrence = new RecurrenceSet();
	
	/**
	 * When true, parseCalendar echoes the converted XML through onTransfer and reports each
	 * component's own XML instead of the whole response.
	 */
	boolean debugTrace = false;

	/**
	 * Only a dataWriter that is a DataWriter becomes the listener; with any other object the
	 * forwarding callbacks below do nothing. reset runs last so that namespaces, defaults and
	 * keep-alive are in place before the first request, and any ExceptionMessages it throws is
	 * ignored.
	 */
	public CalDavClient(Object dataWriter, Object dataReader) 
	{
		super(dataWriter, dataReader);
		if (dataWriter instanceof DataWriter) { listener = (DataWriter)dataWriter; }
		try { reset(); } catch (ExceptionMessages ex) { }
	}
	
	// Derived writer events
	
	public void onFreeBusy(String type, String range) 
	{ if (listener != null) { listener.onFreeBusy(type, range); } }
	
	/**
	 * Reports one parsed component, or one multistatus response, with its URL, status line, ETag
	 * and calendar data.
	 */
	public void onEventDetails(String url, String status, String etag, String calendarData) 
	{ if (listener != null) { listener.onEventDetails(url, status, etag, calendarData); } }
	
	@Override
	public void onError(int code, String description) 
	{ if (listener != null) { listener.onError(code, description); } }
	
	@Override
	public void onTransfer(int direction, long bytesTransferred, byte[] data) 
	{
		// The listener also gets a description of the bytes from the channel for that direction,
		// so direction must index dataChannels; the base handler still runs afterwards.
		if (listener != null) { listener.onTransfer(direction, bytesTransferred, dataChannels[direction].describe(bytesTransferred), data); }
		super.onTransfer(direction, bytesTransferred, data);
	}
	
	/**
	 * The detail argument is not passed on to the listener.
	 */
	@Override
	public void onConnectionStatus(String event, int code, String description, String detail) 
	{ if (listener != null) { listener.onConnectionStatus(event, code, description);} }
	
	@Override
	public void onDisconnected(int code, String description) 
	{ if (listener != null) { listener.onDisconnected(code, description); } }
	
	/**
	 * Headers, like cookies below, are passed on only while pendingOperation is null.
	 */
	@Override
	public void onHeader(String field, String value) 
	{ if (listener != null && pendingOperation == null) { listener.onHeader(field, value); } }
	
	@Override
	public void onRedirect(String location, boolean[] accept) 
	{ if (listener != null) { listener.onRedirect(location, accept); } }
	
	@Override
	public void onStatus(String version, int code, String description) 
	{ if (listener != null) { listener.onStatus(version, code, description); } }
	
	@Override
	public void onEndTransfer(int direction) 
	{ if (listener != null) { listener.onEndTransfer(direction); } }
	
	@Override
	public void onStartTransfer(int direction) 
	{ if (listener != null) { listener.onStartTransfer(direction); } }
	
	@Override
	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) 
	{ if (listener != null && pendingOperation == null) { listener.onSetCookie(name, value, expires, domain, path, secure); } }
	
	@Override
	public void onConnected(int code, String description) { 
		// The base class handles the connection before the listener hears of it.
		super.onConnected(code, description);
		if (listener != null) { listener.onConnected(code, description); }}
	
	@Override
	public void onLog(int level, String message, String type) 
	{ 
		if (listener != null) { listener.onLog(level, message, type); } 
	}
	
	// Privates
	
	private void ensureRequest() throws ExceptionMessages
	{
		// Recreates a request cleared through setRequest(null) and rebinds one created elsewhere,
		// so each send method works on a request owned by this client.
		if (request == null) { request = new DavRequest(); }
		if (request.getOwner() != this) { request.setOwner(this); }
	}
	
	// Objects
	
	public DavRequest getRequest() { return this.request; }
	public ReportFilter getReportFilter()  { return this.reportFilter; }
	public RecurrenceSet getRecurrence() { return this.recurrence; }
	public TimeZoneData getTimeZone() { return this.timeZone; }	
	public Vector getAlarms() { return this.alarms; }
	public Vector getAttendees() { return this.attendees; }	
	public Vector getFreeBusy() { return this.freeBusyPeriods; }	
	
	/**
	 * Replacing these objects affects the next request or build. setTimeZone and setRecurrence do
	 * not empty calendarText, so isModified compares the new objects against the saved snapshot
	 * instead.
	 */
	public void setRequest(DavRequest value) { this.request = value; }
	public void setReportFilter(ReportFilter value) { this.reportFilter = value; }
	public void setRecurrence(RecurrenceSet value) { this.recurrence = value; }
	public void setTimeZone(TimeZoneData value) { this.timeZone = value; }	
	
	// Calendar Properties
	
	public String getDisplayName() { return this.displayName; }
	public String getProductId() { return this.productId; }
	
	public void setDisplayName(String value) { this.displayName = value; }
	
	// Iteration Variables
	
	public void setEventType(int value) 
	{
		// Accepted values are 0 to 3, matching VEVENT, VTODO, VJOURNAL and VFREEBUSY as used by
		// writeComponent and parseEvent; any other value throws 222 before any state changes.
		if (value < 0 || value >= 4) { throw new ExceptionMessages(222, "Invalid value for EventType."); }
		// Emptying calendarText marks the cached text as stale. Every setter below does the same
		// except setEtag, because the ETag is not part of the built calendar.
		this.calendarText = "";
		this.eventType = value;
	}
	public void setPriority(int value) { this.calendarText = ""; this.priority = value; }
	public void setSequence(int value) { this.calendarText = ""; this.sequence = value; }
	public void setAttendees(String value) { this.calendarText = ""; this.attendeeList = value; }
	public void setCategories(String value) { this.calendarText = ""; this.categories = value; }
	public void setEventClass(String value) { this.calendarText = ""; this.eventClass = value; }
	public void setCompleted(String value) { this.calendarText = ""; this.completed = value; }
	public void setCreated(String value) { this.calendarText = ""; this.created = value; }
	public void setDescription(String value) { this.calendarText = ""; this.description = value; }
	public void setDuration(String value) { this.calendarText = ""; this.duration = value; }
	public void setDue(String value) { this.calendarText = ""; this.due = value; }
	public void setDtEnd(String value) { this.calendarText = ""; this.dtEnd = value; }
	public void setLastModified(String value) { this.calendarText = ""; this.lastModified = value; }
	public void setLocation(String value) { this.calendarText = ""; this.location = value; }
	public void setOrganizer(String value) { this.calendarText = ""; this.organizer = value; }
	public void setDtStart(String value) { this.calendarText = ""; this.dtStart = value; }
	public void setStatus(String value) { this.calendarText = ""; this.status = value; }
	public void setSummary(String value) { this.calendarText = ""; this.summary = value; }
	public void setDtStamp(String value) { this.calendarText = ""; this.dtStamp = value; }
	public void setTransparency(String value) { this.calendarText = ""; this.transparency = value; }
	public void setUid(String value) { this.calendarText = ""; this.uid = value; }
	/**
	 * The URL is also written as the component's URL property, so changing it invalidates the
	 * cached text; getUrl returns this field, while super.getUrl() is the request URL.
	 */
	@Override
	public void setUrl(String value) { this.calendarText = ""; this.url = value; }
	public void setEtag(String value) { this.etag = value; }

	public int getEventType() { return this.eventType; }
	public int getPriority() { return this.priority; }
	public int getSequence() { return this.sequence; }
	@Override
	public String getUrl() { return this.url; }
	public String getResponseStatus() { return this.responseStatus; }
	public String getAttendeeList() { return this.attendeeList; }
	public String getCategories() { return this.categories; }
	public String getEventClass() { return this.eventClass; }
	public String getCompleted() { return this.completed; }
	public String getCreated() { return this.created; }
	public String getDescription() { return this.description; }
	public String getDuration() { return this.duration; }
	public String getDue() { return this.due; }
	public String getDtEnd() { return this.dtEnd; }
	public String getLastModified() { return this.lastModified; }
	public String getLocation() { return this.location; }
	public String getOrganizer() { return this.organizer; }
	public String getDtStart() { return this.dtStart; }
	public String getStatus() { return this.status; }
	public String getSummary() { return this.summary; }
	public String getDtStamp() { return this.dtStamp; }
	public String getTransparency() { return this.transparency; }
	public String getUid() { return this.uid; }
	public String getEtag() { return this.etag; }
	
	public void sendMkCalendar(String calendarURL) throws ExceptionMessages
	{
		// Only response fields are cleared, because buildMkCalendarXml reads event fields such as
		// the description.
		ensureRequest(); resetResponse();
		super.sendDavRequest(calendarURL, "MKCALENDAR", buildMkCalendarXml());
	}
	
	public void putCalendar(String eventFilename) throws ExceptionMessages
	{
		// Only response fields are cleared here, because the event fields are what gets sent.
		ensureRequest(); resetResponse();
		super.resetRequest();
		setContentType("text/calendar");
		super.setRequestTarget(super.getRequestTarget().toString());
		// If the cached text still matches the live objects, it is sent unchanged; otherwise the
		// calendar is rebuilt from the fields, without a METHOD line.
		if (this.isModified()) { super.setRequestBody(ByteCodec.toBytes(calendarText)); }
		else { super.setRequestBody(ByteCodec.toBytes(getCalendarText())); }
		super.setUrl(eventFilename);
		// Once the request completes, the ETag from the response headers replaces the stored one,
		// or empties it if none came back.
		super.executeRequest(5); readETag();
	}
	
	public void fetchCalendar(String eventFilename) throws ExceptionMessages
	{
		// All event fields are cleared first, so nothing from an earlier event carries over into
		// the parsed one.
		ensureRequest(); resetAll();
		super.sendGetRequest(eventFilename);
		responseData = ByteCodec.fromBytes(getResponseBody());
		// Mode 1 walks every component and fires onEventDetails for each one.
		parseCalendar(responseData, 1);
		// Storing after parsing matters: the parse calls setters that empty calendarText, and the
		// snapshot has to reflect the parsed alarms, attendees, time zone and recurrence so that
		// isModified then treats the text as current.
		storeCalendar(ByteCodec.fromBytes(getResponseBody()));
	}
	
	public void sendOptions(String calendarResource) throws ExceptionMessages
	{
		ensureRequest(); resetAll();
		super.resetRequest(); super.setUrl(calendarResource); super.setCustomMethod("OPTIONS"); super.setRequestTarget(super.getRequestTarget().toString());
		// The custom method is cleared in finally, so an OPTIONS request that throws does not
		// leave later requests using it.
		try { super.executeRequest(1); }
		finally { super.setCustomMethod(""); }
	}
	
	public void sendCalendarQuery(String calendarURL) throws ExceptionMessages
	{
		ensureRequest(); resetAll();
		// The multistatus reply is parsed as soon as the REPORT returns, firing onEventDetails per
		// response or per component.
		sendDavRequest( calendarURL, "REPORT", buildCalendarQueryXml()); parseMultiStatus();
	}
	
	public void sendFreeBusyQuery(String calendarURL) throws ExceptionMessages
	{
		ensureRequest(); resetAll();
		// A start date is required; without one, no request is sent and error 704 is thrown.
		if (reportFilter != null && reportFilter.getStartDate().length() != 0) {
		sendDavRequest(calendarURL, "REPORT", buildFreeBusyXml());
		responseData = ByteCodec.fromBytes(getResponseBody());
		// Mode 0 parses only the first matching component; then the whole response text is
		// reported once, with the request URL, status line and header ETag.
		parseCalendarText(responseData); readETag();
		onEventDetails(super.getUrl(), super.getStatusLine(), getEtag(), responseData); 
		}
		else { throw new ExceptionMessages(704, "You must set a ReportFilter.StartDate before requesting a Free/Busy report."); }
	}
	
	public void setRequestHeader(String key, String value) throws ExceptionMessages
	{ ensureRequest(); super.setHeaderValue(key, value); }
	
	public void addRequestHeader(String key, String value) throws ExceptionMessages
	{ ensureRequest(); super.addHeaderValue(key, value); }
	
	public void postXml(String request) throws ExceptionMessages
	{ super.setContentType("text/xml; charset=\"utf-8\""); ensureRequest(); super.sendXmlPost(request); }
	
	public void putXml(String request) throws ExceptionMessages
	{ super.setContentType("text/xml; charset=\"utf-8\""); ensureRequest(); super.sendXmlPut(request); }
	
	/**
	 * After a custom-method request, the response ETag replaces the stored one, or empties it if
	 * absent.
	 */
	public void sendRaw(String method) throws ExceptionMessages
	{ ensureRequest(); super.sendCustomRequest(method); readETag(); }
	
	public String exportCalendar() throws ExceptionMessages
	{ 
		// While the cached text is current, it is exported as stored, with a METHOD line added if
		// needed. Otherwise the calendar is rebuilt with METHOD:REQUEST; that result is kept in
		// responseData but not cached.
		if (this.isModified()) {
			// A METHOD: substring anywhere in the text counts as present.
			if (calendarText.indexOf("METHOD:") == -1) {
				String beginTag = "BEGIN:VCALENDAR";
				int lBeginTagPos = calendarText.indexOf(beginTag);
				if (lBeginTagPos == -1) { throw new ExceptionMessages(704, "Unable to export this calendar. Missing BEGIN:VCALENDAR."); }
				// The line goes right after the opening tag, so BEGIN:VCALENDAR\r\nVERSION:2.0
				// becomes BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nVERSION:2.0.
				String lb = ByteCodec.substring(calendarText, 0, lBeginTagPos + beginTag.length()) + "\r\nMETHOD:REQUEST" + ByteCodec.substringFrom(calendarText, lBeginTagPos + beginTag.length());
				// Storing the edited text keeps the cache and its snapshot together, so the next
				// export returns it as is.
				storeCalendar(lb);
			}
			return calendarText;
		}
		else { responseData = buildCalendar(true); return responseData; } 
	}
	
	/**
	 * Works like fetchCalendar without a request. responseData is set first so that onEventDetails
	 * reports the imported text, and the text is cached after parsing; event fields are not
	 * cleared beforehand.
	 */
	public void importCalendar(String s) throws ExceptionMessages
	{ responseData = s; parseCalendar(responseData, 1); storeCalendar(s); }
	
	public void addAttendee(String Value, String parameters) throws ExceptionMessages
	{
		// A new attendee makes the cached text stale; writeComponent later writes its value and
		// parameters under the name the Attendee reports.
		calendarText = "";
		if (attendees == null) { attendees = new Vector(); }
		attendees.add(new Attendee(Value, parameters));
	}
	
	@Override
	public void reset()
	{
		// The base reset runs first, so the settings below are applied on top of its defaults.
		super.reset();
		super.setKeepAlive(true);
		this.resetResponse();
		// Clears every event and response field. The snapshot itself is kept, but the emptied
		// calendarText makes isModified drop it on its next call.
		this.resetAll();
		reportFilter = new ReportFilter();
		// Registers the DAV and CalDAV namespaces under D and C, the prefixes that getDavPrefix
		// and getCalDavPrefix fall back to.
		addNamespace("D", "DAV:");
		addNamespace("C", "urn:ietf:params:xml:ns:caldav");
		maxInstances = 0;
		maxAttendees = 0;
		maxResourceSize = 0;
		displayName = "";
		language = "";
		maxDateTime = "";
		minDateTime = "";
		contentType = "text/calendar";
		version = "2.0";

		// Default PRODID for built calendars and for the MKCALENDAR time zone block; the ProductId
		// property can change it.
		productId = "/ Example Vendor CALDAV/S Component - www.vendor.example";
		expandRecurring = false;
		// Empties the buffer used by StartCalendar, BuildEvent and EndCalendar.
		if (calendarWriter == null) { calendarWriter = new XmlWriter(); }
		calendarWriter.clear();
		super.setTransferOffset(0L);
	}
	
	/**
	 * Clears only what a response fills in. The vector is replaced, not cleared, so a vector
	 * obtained earlier through getFreeBusy keeps its old contents.
	 */
	private void resetResponse()
	{
		responseStatus = "";
		url = "";
		responseData = "";
		etag = "";
		freeBusyPeriods = new Vector();
		serverProductId = "";
		serverVersion = "";
	}
	
	/**
	 * Returns to an empty VEVENT with version 2.0 and then clears the response fields. Limits,
	 * display name, product id, the report filter and the saved snapshot are not touched.
	 */
	private void resetAll()
	{
		serverProductId = "";
		serverVersion = "";
		calendarText = "";
		freeBusyPeriods = new Vector();
		alarms = new Vector();
		attendees = new Vector();
		timeZone = new TimeZoneData();
		version = "2.0";
		serverProductId = "";
		attendeeList = "";
		categories = "";
		eventClass = "";
		completed = "";
		created = "";
		description = "";
		due = "";
		dtEnd = "";
		lastModified = "";
		location = "";
		organizer = "";
		recurrence = new RecurrenceSet();
		dtStart = "";
		status = "";
		summary = "";
		dtStamp = "";
		transparency = "";
		uid = "";
		duration = "";
		eventType = 0;
		sequence = 0;
		priority = 0;
		resetResponse();
	}
	
	private String buildMkCalendarXml() throws ExceptionMessages
	{
		XmlWriter w = new XmlWriter();
		String D = getDavPrefix();
		String C = getCalDavPrefix();
		w.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		w.append("\r\n<" + C + "mkcalendar" + super.getNamespaceDeclarations() + ">\r\n");
		w.append("<" + D + "set>\r\n" + "<" + D + "prop>\r\n");
		// Each property is written only when it is set, so an empty display name or description
		// produces no element.
		if (getDisplayName().length() > 0) { writeTextElement(w, D, "displayname", getDisplayName()); }
		if (getDescription().length() > 0) {
			// The language defaults to en when empty; a description of Notes gives
			// <C:calendar-description xml:lang="en">Notes</C:calendar-description>.
			String attrs = "xml:lang=\"" + (language.length() == 0 ? "en" : language) + "\"";
			writeElement(w, C, "calendar-description", getDescription(), attrs); 
		}
		// A defined time zone is sent as a complete VCALENDAR wrapped around its text, inside
		// CDATA, so its line breaks and characters are not XML-escaped.
		if (timeZone.isDefined()) {
			w.append("<" + C + "calendar-timezone><![CDATA[");
			writeContentLine(w, "BEGIN", "VCALENDAR");
			writeContentLine(w, "PRODID", getProductId());
			writeContentLine(w, "VERSION", version);
			w.append(timeZone.getText());
			writeContentLine(w, "END", "VCALENDAR");
			w.append("]]></" + C + "calendar-timezone>\r\n");
		}
		// contentType is text/calendar after reset, so this normally yields
		// <C:supported-calendar-data> around <C:calendar-data version="2.0"
		// content-type="text/calendar"/>.
		if (contentType.length() > 0) {
			String attrs = "version=\"" + version + "\" content-type=\"" + contentType + "\"";
			w.append("<" + C + "supported-calendar-data>\r\n");
			writeElement(w, C, "calendar-data", "", attrs);
			w.append("</" + C + "supported-calendar-data>\r\n");
		}
		// Limits are written only when positive; zero or a negative value omits them.
		if (maxInstances > 0) { writeIntElement(w, C, "max-instances", maxInstances); }
		if (maxResourceSize > 0) { writeIntElement(w, C, "max-resource-size", maxResourceSize); }
		if (maxAttendees > 0) { writeIntElement(w, C, "max-attendees-per-instance", maxAttendees); }
		if (maxDateTime.length() > 0) { writeTextElement(w, C, "max-date-time", maxDateTime); }
		if (minDateTime.length() > 0) { writeTextElement(w, C, "min-date-time", minDateTime); }
		w.append("</" + D + "prop>\r\n" + "</" + D + "set>\r\n" + "</" + C + "mkcalendar>\r\n");
		return w.getText();
	}
	
	private String buildCalendarQueryXml() throws ExceptionMessages
	{
		XmlWriter w = new XmlWriter();
		String D = getDavPrefix();
		String C = getCalDavPrefix();
		w.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<" + C + "calendar-query" + getNamespaceDeclarations() + ">\r\n");
		writeOpenTag(w, D, "prop");
		// A null filter is replaced with a new one so that the getters below can be called.
		if (reportFilter == null) { reportFilter = new ReportFilter(); }
		String start = reportFilter.getStartDate();
		String end = reportFilter.getEndDate();
		String recurStart = reportFilter.getRecurrenceStart();
		String recurEnd = reportFilter.getRecurrenceEnd();
		String alarmStart = reportFilter.getAlarmStart();
		String alarmEnd = reportFilter.getAlarmEnd();
		// The prop section takes one of three forms. For VFREEBUSY queries that return data and
		// have a time range, free/busy data is limited to that range. Otherwise, if recurrence
		// dates are set, calendar data is limited to them or expanded. Otherwise the query asks
		// for the ETag, plus empty calendar-data if data is wanted.
		if (reportFilter.getComponentType() == 3 && reportFilter.getReturnCalendarData() && (start.length() > 0 || end.length() > 0)) {
			writeOpenTag(w, C, "calendar-data");
			writeTimeRange(w, C, "limit-freebusy-set", start, end);
			writeCloseTag(w, C, "calendar-data");
		}
		else if (recurStart.length() > 0 || recurEnd.length() > 0) {
			// Recurrence limits only shape returned calendar data, so asking for them without
			// ReturnCalendarData throws 704 before anything is sent.
			if (!reportFilter.getReturnCalendarData()) { throw new ExceptionMessages(704, "The ReturnCalendarData field must be true when filtering by Recurrence dates."); }
			writeOpenTag(w, C, "calendar-data");
			// When expandRecurring is set, the expand element asks for recurrences as separate
			// instances instead of limiting the recurrence set.
			writeTimeRange(w, C, expandRecurring ? "expand" : "limit-recurrence-set", recurStart, recurEnd);
			writeCloseTag(w, C, "calendar-data");
		}
		else
		{
			writeTextElement(w, D, "getetag", "");
			if (reportFilter.getReturnCalendarData()) { writeTextElement(w, C, "calendar-data", ""); }
		}
		writeCloseTag(w, D, "prop");
		writeOpenTag(w, C, "filter");
		writeOpenTag(w, C, "comp-filter", "name=\"VCALENDAR\"");

		// Component type 4 adds no inner comp-filter, so the time range and property filters apply
		// directly to VCALENDAR; types 0 to 3 select VEVENT, VTODO, VJOURNAL or VFREEBUSY, and any
		// other value writes an empty name.
		if (reportFilter.getComponentType() != 4)
		{
			w.append("<" + C + "comp-filter name=\"");
			switch (reportFilter.getComponentType())
			{
			case 0: w.append("VEVENT"); break;
			case 1: w.append("VTODO"); break;
			case 2: w.append("VJOURNAL"); break;
			case 3: w.append("VFREEBUSY"); break;
			}
			w.append("\">\r\n");
		}
		
		// writeTimeRange writes nothing when both dates are empty.
		writeTimeRange(w, C, "time-range", start, end);

		// An alarm range nests a VALARM comp-filter with its own time-range inside the component
		// filter.
		if (alarmStart.length() > 0 || alarmEnd.length() > 0) {
			writeOpenTag(w, C, "comp-filter", "name=\"VALARM\"");
			writeTimeRange(w, C, "time-range", alarmStart, alarmEnd);
			writeCloseTag(w, C, "comp-filter");
		}
		
		// The UID goes into a text-match inside a prop-filter; writeElement escapes the value.
		if (reportFilter.getUid().length() > 0) {
			writeOpenTag(w, C, "prop-filter", "name=\"UID\"");
			writeTextElement(w, C, "text-match", reportFilter.getUid());
			writeCloseTag(w, C, "prop-filter");
		}
		
		if (reportFilter.getPropertyFilter().length() > 0) {
			// parsePropertyFilter fills propertyNames and propertyValues as parallel vectors. An
			// entry with an empty value produces a self-closing prop-filter that names the
			// property with no text to match.
			reportFilter.parsePropertyFilter();
			for (int i = 0; i < reportFilter.propertyNames.size(); i++) {
				String prop = "name=\"" + (String)reportFilter.propertyNames.elementAt(i) + "\"";
				String value = (String)reportFilter.propertyValues.elementAt(i);
				if (value.length() > 0) {
					writeOpenTag(w, C, "prop-filter", prop);
					writeTextElement(w, C, "text-match", value);
					writeCloseTag(w, C, "prop-filter");
				}
				else { writeElement(w, C, "prop-filter", "", prop); }
			}
			
		}

		// Closes the inner comp-filter only when one was opened above, keeping the nesting
		// balanced for type 4.
		if (reportFilter.getComponentType() != 4) { writeCloseTag(w, C, "comp-filter"); }

		writeCloseTag(w, C, "comp-filter");
		writeCloseTag(w, C, "filter");
		// The extra XML is appended verbatim, unescaped, after the filter and inside
		// calendar-query.
		w.append(reportFilter.getExtraXml());
		writeCloseTag(w, C, "calendar-query");
		return w.getText();
	}
	
	/**
	 * The last registered CalDAV namespace with a non-empty prefix other than C wins, so a prefix
	 * cal gives cal:; without such an entry the result is C:.
	 */
	private String getCalDavPrefix()
	{
		XmlNamespace ns = null;
		String prefix = "C:";
		for (int i = 0; i < namespaces.size(); i++) {
			ns = (XmlNamespace)namespaces.get(i);
			if (ns.getUri().equals("urn:ietf:params:xml:ns:caldav") && ns.getPrefix().length() > 0 && !ns.getPrefix().equals("C")) 
				{ prefix = ((XmlNamespace)namespaces.get(i)).getPrefix() + ":"; } 
		}
		return prefix;
	}
	
	/**
	 * Same search for the DAV: namespace, defaulting to D:.
	 */
	@Override
	protected String getDavPrefix()
	{
		XmlNamespace ns = null;
		String prefix = "D:";
		for (int i = 0; i < namespaces.size(); i++) {
			ns = (XmlNamespace)namespaces.get(i);
			if (ns.getUri().equals("DAV:") && ns.getPrefix().length() > 0 && !ns.getPrefix().equals("D")) 
				{ prefix = ((XmlNamespace)namespaces.get(i)).getPrefix() + ":"; } 
		}
		return prefix;
	}
	
	private void writeTimeRange(XmlWriter w, String C, String el, String start, String end) throws ExceptionMessages
	{
		// Writes nothing when both ends are empty. Start S alone gives <C:time-range start="S"/>.
		// End E alone builds the attributes with a leading space, which writeElement keeps without
		// adding another.
		if (start.length() == 0 && end.length() == 0) { return; }
		String attrs = "";
		if (start.length() > 0) { attrs = "start=\"" + start + "\""; }
		if (end.length() > 0) { attrs += " end=\"" + end + "\""; }
		writeElement(w, C, el, "", attrs);
	}
	
	/**
	 * The free-busy-query body holds only the filter's time range; sendFreeBusyQuery checks the
	 * start date before calling this.
	 */
	private String buildFreeBusyXml() throws ExceptionMessages
	{
		XmlWriter w = new XmlWriter();
		String C = getCalDavPrefix();
		w.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		w.append("\r\n<" + C + "free-busy-query" + getNamespaceDeclarations() + ">\r\n");
		writeTimeRange(w, C, "time-range", reportFilter.getStartDate(), reportFilter.getEndDate());
		writeCloseTag(w, C, "free-busy-query");
		return w.getText();
	}
	
	/**
	 * Adds D and C only when no entry has their URI, whatever its prefix, so a custom prefix for
	 * either URI is kept.
	 */
	@Override
	protected void addDefaultNamespaces()
	{
		XmlNamespace ns = null;
		boolean foundDAV = false;
		boolean foundCalDAV = false;
		for (int i = 0; i < namespaces.size(); i++) {
			ns = (XmlNamespace)namespaces.get(i);
			if ("DAV:".equals(ns.getUri())) { foundDAV = true; }
			if ("urn:ietf:params:xml:ns:caldav".equals(ns.getUri())) { foundCalDAV = true; }
		}
		if (!foundDAV) { namespaces.add(new XmlNamespace("DAV:", "D")); }
		if (!foundCalDAV) { namespaces.add(new XmlNamespace("urn:ietf:params:xml:ns:caldav", "C")); }
	}
	
	/**
	 * Used by putCalendar, so the PUT body carries no METHOD line.
	 */
	private String getCalendarText() throws ExceptionMessages  { return buildCalendar(false); }
	
	/**
	 * Produces one component between the VCALENDAR header and footer, built from the current
	 * fields, or throws from writeComponent for VFREEBUSY.
	 */
	private String buildCalendar(boolean export) throws ExceptionMessages
	{
		XmlWriter w = new XmlWriter();
		writeHeader(w, export);
		writeComponent(w);
		writeFooter(w);
		return w.getText();
	}
	
	private void writeHeader(XmlWriter w, boolean export)
	{
		// Recurrence must be non-null here because writeComponent reads it without a check.
		if (recurrence == null) { recurrence = new RecurrenceSet(); }
		// Building a calendar also switches the base request's content type to text/calendar.
		super.setContentType("text/calendar");
		writeContentLine(w, "BEGIN", "VCALENDAR");
		writeContentLine(w, "PRODID", getProductId());
		writeContentLine(w, "VERSION", version);
		if (export) { writeContentLine(w, "METHOD", "REQUEST"); }
		// The time zone text is appended as stored, with no conversion.
		if (timeZone != null) { w.append(timeZone.getText()); }
	}
	
	private void writeComponent(XmlWriter w)
	{
		// setEventType allows only 0 to 3, so the default of VEVENT covers no other value; type 3
		// throws 222 because no VFREEBUSY component is built.
		String type = "VEVENT";
		switch (getEventType())
		{
		case 0: type = "VEVENT"; break;
		case 1: type = "VTODO"; break;
		case 2: type = "VJOURNAL"; break;
		case 3: throw new ExceptionMessages(222, "You cannot Put VFREEBUSY events.");
		}
		// Each line below is skipped when its value is null or empty, so unset fields leave no
		// trace in the output.
		writeContentLine(w, "BEGIN", type);
		writeContentLine(w, "UID", getUid());
		writeContentLine(w, "DTSTAMP", getDtStamp());
		writeContentLine(w, "DTSTART", getDtStart());
		// attendeeList is split on commas into one ATTENDEE line per value, with no parameters.
		writeProperty(w, "ATTENDEE", getAttendeeList());
		writeContentLine(w, "CATEGORIES", getCategories());
		writeContentLine(w, "CLASS", getEventClass());
		writeContentLine(w, "COMPLETED", getCompleted());
		writeContentLine(w, "CREATED", getCreated());
		writeContentLine(w, "DESCRIPTION", getDescription());
		writeContentLine(w, "DURATION", getDuration());
		writeContentLine(w, "DUE", getDue());
		writeContentLine(w, "DTEND", getDtEnd());
		writeContentLine(w, "LAST-MODIFIED", getLastModified());
		writeContentLine(w, "LOCATION", getLocation());
		writeContentLine(w, "ORGANIZER", getOrganizer());
		// Priority and sequence are always written, even as 0, because the number becomes a
		// non-empty string.
		writeIntContentLine(w, "PRIORITY", getPriority());
		writeContentLine(w, "RDATE", recurrence.getRdates());
		// EXDATE values are paired in order with the comma-separated entries of exdateAttrs: dates
		// A,B with attrs P give EXDATE;P:A and then EXDATE:B.
		writeMultiValueProperty(w, "EXDATE", recurrence.getExdates(), recurrence.getExdateAttrs());
		writeContentLine(w, "EXRULE", recurrence.getExrule());
		writeContentLine(w, "RECURRENCE-ID", recurrence.getRecurrenceId());
		writeContentLine(w, "RRULE", recurrence.getRrule());
		writeIntContentLine(w, "SEQUENCE", getSequence());
		writeContentLine(w, "STATUS", getStatus());
		writeContentLine(w, "SUMMARY", getSummary());
		writeContentLine(w, "TRANSP", getTransparency());
		// The url field, not the request URL, becomes the URL property.
		writeContentLine(w, "URL", url);
		if (alarms == null) { alarms = new Vector(); }
		if (attendees == null) { attendees = new Vector(); }
		// Alarm text is appended raw, after the single-value properties and before the Attendee
		// objects.
		for (int i = 0; i < alarms.size(); i++) { w.append(((Alarm)alarms.elementAt(i)).getText()); }
		for (int i = 0; i < attendees.size(); i++) {
			Attendee a = (Attendee)attendees.elementAt(i);
			// Each Attendee supplies its own property name, value and parameters.
			writeContentLine(w, a.getName(), a.getValue(), a.getParameters());
		}
		writeContentLine(w, "END", type);	
	}
	
	private void writeFooter(XmlWriter w) { writeContentLine(w, "END", "VCALENDAR"); }
	
	private void writeProperty(XmlWriter w, String prop, String text) { writeMultiValueProperty(w, prop, text, ""); }
	
	// Writes one content line per comma-separated value, pairing each with the matching parameter entry
	private void writeMultiValueProperty(XmlWriter w, String prop, String text, String text2)
	{
		// Null or empty text writes nothing.
		if (text == null || text.length() <= 0) { return; }
		String type = "";
		String param = "";
		int pos = 0;
		int amp = 0;
		do {
			pos = text.indexOf(",");
			// Only a comma after the first character separates values; a comma at position 0 of
			// the remainder is kept, so a,,b writes a and then ,b.
			if (pos > 0)
			{
				type = text.substring(0, pos);
				text = text.substring(pos + 1);
				amp = text2.indexOf(",");
				// Parameters run out independently of the values: once text2 is used up, later
				// values get no parameters.
				if (amp >= 0) { param = text2.substring(0, amp); text2 = text2.substring(amp + 1);}
				else { param = text2; text2 = ""; }
			}
			else { type = text; text = ""; param = text2; text2 = ""; }
			// The loop continues only while a separator was found, so the last value is written
			// exactly once.
			writeContentLine(w, prop, type, param);
		} while (pos > 0);
	}
	
	private void parseMultiStatus() throws ExceptionMessages
	{
		// An empty body is reported through onError with 701 rather than thrown, and no events are
		// fired.
		if (super.getResponseBody().length == 0) { onError(701, "Calendar is empty."); return; }
		XmlQuery q = new XmlQuery();
		XmlReader r = new XmlReader(listener, new Object());
		// Validation is skipped and parsing is lenient, so imperfect server XML still loads.
		r.setSkipValidation(true); r.setLenient(true);
		r.parse(ByteCodec.fromBytes(getResponseBody()));
		r.setXPath("/");
		// The root is matched by substring, so a prefixed name such as D:multistatus is accepted;
		// any other root throws 700.
		if (r.getElementName().indexOf("multistatus") == -1) { throw new ExceptionMessages(700, "Unrecognized response."); }
		int c = r.getChildCount();
		for (int i = 0; i < c; i++) {
			// Each response starts from cleared event fields, so values from the previous response
			// do not leak into it; after the loop the fields hold the last response.
			resetAll();
			// The paths carry no namespace prefix, and each response's values are read using index
			// i.
			url = q.readIndexed(r, "/multistatus/[%i]/href", i);
			responseStatus = q.readIndexed(r, "/multistatus/[%i]/propstat/status", i);
			setEtag(q.readIndexed(r, "/multistatus/[%i]/propstat/prop/getetag", i));
			responseData = q.readIndexed(r, "/multistatus/[%i]/propstat/prop/calendar-data", i);
			// When propstat gives no status, the status of the response element itself is used.
			if (responseStatus.length() == 0) { responseStatus = q.readIndexed(r, "/multistatus/[%i]/status", i); }
			// With calendar data, onEventDetails fires once per component inside it; without data,
			// it fires once for the bare response.
			if (responseData.length() > 0) { parseCalendar(responseData, 1); }
			else { onEventDetails(getUrl(), getResponseStatus(), getEtag(), responseData); }
			processEvents();
		}
	}
	
	private void parseEvent(XmlReader r, String path) throws ExceptionMessages
	{
		XmlQuery q = new XmlQuery();
		// Recurrence and alarms belong to one component, so they are replaced on every call;
		// free/busy periods are not, so they collect across all components of one parse.
		recurrence = new RecurrenceSet();
		alarms = new Vector();
		// setAttendees empties attendeeList, so the appends below start fresh for each component
		// and never from null.
		setAttendees("");
		if (freeBusyPeriods == null) { freeBusyPeriods = new Vector(); }
		// The type is set before the element is inspected; an unrecognised component returns
		// before any property is read.
		setEventType(0);
		r.setXPath(path);
		String el = r.getElementName();
		if (el.equalsIgnoreCase("VEVENT")) { setEventType(0); }
		else if (el.equalsIgnoreCase("VTODO")) { setEventType(1); }
		else if (el.equalsIgnoreCase("VJOURNAL")) { setEventType(2); }
		else if (el.equalsIgnoreCase("VFREEBUSY")) { setEventType(3); }
		else { return; }
		// PRIORITY and SEQUENCE pass through toInt; each setter here also empties calendarText.
		setPriority(q.toInt(q.readChild(r, path, "/PRIORITY")));
		setSequence(q.toInt(q.readChild(r, path, "/SEQUENCE")));
		setCategories(q.readChild(r, path, "/CATEGORIES"));
		setEventClass(q.readChild(r, path, "/CLASS"));
		setCompleted(q.readChild(r, path, "/COMPLETED"));
		setCreated(q.readChild(r, path, "/CREATED"));
		setDescription(q.readChild(r, path, "/DESCRIPTION"));
		setDuration(q.readChild(r, path, "/DURATION"));
		setDue(q.readChild(r, path, "/DUE"));
		setDtEnd(q.readChild(r, path, "/DTEND"));
		setLastModified(q.readChild(r, path, "/LAST-MODIFIED"));
		setLocation(q.readChild(r, path, "/LOCATION"));
		setOrganizer(q.readChild(r, path, "/ORGANIZER"));
		recurrence.setRdates(q.readChild(r, path, "/RDATE"));
		recurrence.setExrule(q.readChild(r, path, "/EXRULE"));
		recurrence.setRecurrenceId(q.readChild(r, path, "/RECURRENCE-ID"));
		recurrence.setRrule(q.readChild(r, path, "/RRULE"));
		setDtStart(q.readChild(r, path, "/DTSTART"));
		setStatus(q.readChild(r, path, "/STATUS"));
		setSummary(q.readChild(r, path, "/SUMMARY"));
		setDtStamp(q.readChild(r, path, "/DTSTAMP"));
		setTransparency(q.readChild(r, path, "/TRANSP"));
		setUid(q.readChild(r, path, "/UID"));
		// Assigned directly, bypassing the setUrl override. A component without a URL empties the
		// field, and parseCalendar then falls back to the URL it captured before parsing.
		url = q.readChild(r, path, "/URL");
		r.setXPath(path);
		int c = r.getChildCount();
		// Children are visited by 1-based index, so repeated VALARM, FREEBUSY, ATTENDEE and EXDATE
		// entries are each seen.
		for (int i = 1; i <= c; i++) {
			r.setXPath(path + "/[" + i + "]");
			if (r.getElementName().equals("VALARM")) {
				Alarm a = new Alarm();
				a.load(r, path + "/[" + i + "]");
				alarms.addElement(a);
			}
			else if (r.getElementName().equals("FREEBUSY")) {
				String content = r.getText();
				String type = r.getAttribute("FBTYPE");
				freeBusyPeriods.addElement(new FreeBusyPeriod(type, content));
				// Each period is reported to the listener as soon as it is read, before the rest
				// of the component is parsed.
				onFreeBusy(type, content);
				processEvents();
			}
			else if (r.getElementName().equals("ATTENDEE")) {
				if (r.getText().length() > 0) {
					// ATTENDEE values are joined with commas, so mailto:a then mailto:b give
					// mailto:a,mailto:b, which writeComponent splits back into separate lines;
					// element parameters are not kept.
					if (attendeeList.length() > 0) { attendeeList += ","; }
					attendeeList += r.getText();
				}
			}
			else if (r.getElementName().equals("EXDATE")) {
				if (r.getText().length() > 0) {
					// EXDATE values accumulate the same way in the recurrence set: A then B gives
					// A,B.
					String dates = recurrence.getExdates();
					if (dates != null && dates.length() > 0) { dates += ","; }
					dates += r.getText();
					recurrence.setExdates(dates);
				}
			}
		}
	}
	
	private void parseCalendarText(String calendarText) throws ExceptionMessages  { parseCalendar(calendarText, 0); }
	
	private void parseCalendar(String s, int mode) throws ExceptionMessages 
	{
		// The text is first turned into XML so the XPath-style reader can query it.
		s = convertToXml(s);
		// With debugTrace on, the converted XML goes to onTransfer as direction 0 before it is
		// parsed.
		if (debugTrace) { onTransfer(0, 0L, ByteCodec.toBytes(s)); }
		XmlReader r = new XmlReader(listener, new Object());
		r.setLenient(true); r.setSkipValidation(true); r.parse(s);
		// The time zone is loaded into the current timeZone object before any component is read.
		timeZone.load(r);
		XmlQuery q = new XmlQuery();
		serverProductId = q.read(r, "/VCALENDAR/PRODID");
		version = q.read(r, "/VCALENDAR/VERSION");
		// A calendar without VERSION falls back to 2.0.
		if (version.length() == 0) { version = "2.0"; }
		// Mode 0 picks one component by type priority, VEVENT first, not by its position in the
		// text.
		if (mode == 0) {
			setEventType(0);
			String path = "";
			if (r.hasXPath("/VCALENDAR/VEVENT")) { path = "/VCALENDAR/VEVENT"; }
			else if (r.hasXPath("/VCALENDAR/VTODO")) { path = "/VCALENDAR/VTODO"; }
			else if (r.hasXPath("/VCALENDAR/VJOURNAL")) { path = "/VCALENDAR/VJOURNAL"; }
			else if (r.hasXPath("/VCALENDAR/VFREEBUSY")) { path = "/VCALENDAR/VFREEBUSY"; }
			else { return; }
			parseEvent(r, path);
		}
		else if (mode == 1) {
			// The ETag from a multistatus response is saved before readETag overwrites it with the
			// HTTP header value; a header ETag wins, and the saved one is the fallback.
			String e = getEtag();
			readETag();
			// A per-response status from multistatus is preferred over the HTTP status line.
			String status = getResponseStatus().length() > 0 ? getResponseStatus() : getStatusLine();
			String etag = getEtag().length() > 0 ? getEtag() : e;
			// By default every component is reported with the whole response text; debugTrace
			// swaps in that component's own XML.
			String data = responseData;
			// The local url shadows the field, so the field is written as this.url from here on.
			String url = this.url.length() > 0 ? this.url : super.getUrl();
			r.setXPath("/VCALENDAR");
			int c = r.getChildCount();
			for (int i = 1; i <= c; i++) {
				String path = "/VCALENDAR/[" + i + "]";
				r.setXPath(path);
				String el = r.getElementName();
				// Only the four component types are parsed and reported; any other child of
				// VCALENDAR is skipped.
				if (el.equalsIgnoreCase("VEVENT") || el.equalsIgnoreCase("VTODO") || el.equalsIgnoreCase("VJOURNAL") || el.equalsIgnoreCase("VFREEBUSY")) {
					if (debugTrace) { data = r.getXml(); }
					parseEvent(r, path);
					// A URL property read by parseEvent overrides the captured URL for this
					// component only, since parseEvent reassigns the field for every component.
					onEventDetails(this.url.length() > 0 ? this.url : url, status, etag, data);
					processEvents();
				}
			}
		}
	}
	
	// Normalizes line endings and turns iCalendar content lines into XML elements
	private String convertToXml(String s) throws ExceptionMessages
	{
		XmlWriter w = new XmlWriter();
		Vector lines = new Vector();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			// Line endings become CRLF: a lone LF gets a CR before it and a lone CR gets an LF
			// after it, so A\nB and A\rB both become A\r\nB; an LF at index 0 is left as is.
			if (i > 0 && s.charAt(i) == '\n' && s.charAt(i-1) != '\r') { sb.append('\r'); }
			sb.append(s.charAt(i));
			if (s.charAt(i) == '\r' && (i == s.length() - 1 || s.charAt(i+1) != '\n')) { sb.append('\n'); }
		}
		ContentLineParser.parseLines(lines, sb.toString());
		for (int i = 0; i < lines.size(); i++) {
			ContentLine cl = (ContentLine)lines.elementAt(i);
			// BEGIN and END become opening and closing tags named by their value, so BEGIN:VEVENT
			// gives <VEVENT>.
			if (cl.hasName("BEGIN")) { w.append("<" + cl.getValue() + ">\r\n"); }
			else if (cl.hasName("END")) { w.append("</" + cl.getValue() + ">\r\n"); }
			else {
				// The name is split on semicolons: SUMMARY;LANGUAGE=en becomes the tag SUMMARY
				// with the attribute LANGUAGE="en".
				StringTokenizer st = new StringTokenizer(cl.getName(), ";");
				String proptag = st.nextToken();
				String params = "";
				while (st.hasMoreTokens()) {
					String param = st.nextToken();
					String[] paramparts = ByteCodec.split(param, "=", false, false);
					// Only a parameter that splits into exactly two parts is quoted and escaped;
					// any other is copied as it stands.
					if (paramparts.length == 2) { param = paramparts[0] + "=\"" + escapeXml(paramparts[1]) + "\""; }
					params += " " + param;
				}
				w.append("<" + proptag + params + ">");
				// Folded continuations (CRLF followed by a space) are joined before the value is
				// escaped, so Tea & cake becomes Tea &amp; cake.
				w.append(escapeXml(cl.getValue().replaceAll("\r\n ", "")));
				w.append("</" + proptag + ">\r\n");
			}
		}
		return w.getText();
	}
	
	private void readETag() throws ExceptionMessages
	{
		// A missing ETag header leaves the field empty rather than null, which callers test with
		// length().
		ContentLine c = ContentLineParser.findHeader(responseHeaders, "ETag");
		if (c == null) { setEtag(""); }
		else { setEtag(c.getValue()); }
	}
	
	private void storeCalendar(String calendarText) 
	{
		// Null or empty text drops the cache and every snapshot.
		if (calendarText == null || calendarText.length() == 0) { clearSaved(); } 
		else 
		{
			this.calendarText = calendarText;
			savedAlarms = new Vector();
			savedFreeBusy = new Vector();
			savedAttendees = new Vector();
			// Each item is copied with its type's copy method, so later edits to the live objects
			// show up as differences from the snapshot.
			for (int i = 0; alarms != null && i < alarms.size(); i++) { savedAlarms.addElement(Alarm.copy(alarms.get(i))); }
			for (int i = 0; freeBusyPeriods != null && i < freeBusyPeriods.size(); i++) { savedFreeBusy.addElement(FreeBusyPeriod.copy(freeBusyPeriods.get(i))); }
			for (int i = 0; attendees != null && i < attendees.size(); i++) { savedAttendees.addElement(Attendee.copy(attendees.get(i))); }
			savedTimeZone = TimeZoneData.copy(timeZone);
			savedRecurrence = RecurrenceSet.copy(recurrence);
		}
	}

	/**
	 * isModified treats the null vectors as empty.
	 */
	private void clearSaved()
	{
		calendarText = "";
		savedAlarms = null;
		savedFreeBusy = null;
		savedAttendees = null;
		savedTimeZone = null;
		savedRecurrence = null;
	}

	// True while the stored calendar text still matches the current alarms, free/busy, attendees, time zone and recurrence
	private boolean isModified()
	{
		// Empty cached text means nothing is stored, so the snapshots are dropped as well.
		if (calendarText == null || calendarText.length() <= 0) { clearSaved(); return false; }
		Vector a1 = alarms;
		Vector a2 = savedAlarms;
		Vector f1 = freeBusyPeriods;
		Vector f2 = savedFreeBusy;
		Vector u1 = attendees;
		Vector u2 = savedAttendees;
		// Null vectors count as empty on either side, so a null vector compared with an empty
		// snapshot is a match.
		if (a1 == null) { a1 = new Vector(); }
		if (a2 == null) { a2 = new Vector(); }
		if (f1 == null) { f1 = new Vector(); }
		if (f2 == null) { f2 = new Vector(); }
		if (u1 == null) { u1 = new Vector(); }
		if (u2 == null) { u2 = new Vector(); }
		// Vectors are compared element by element in order, so the same alarms in another order
		// count as a change. Any mismatch drops the cache, and every later call returns false
		// until storeCalendar runs again.
		if (a1.size() != a2.size()) { clearSaved(); return false; }
		for (int i = 0; i < a1.size(); i++) { if (!Alarm.areEqual(a1.get(i), a2.get(i))) { clearSaved(); return false; }}
		if (f1.size() != f2.size()) { clearSaved(); return false; }
		for (int i = 0; i < f1.size(); i++) { if (!FreeBusyPeriod.areEqual(f1.get(i), f2.get(i))) { clearSaved(); return false; }}
		if (u1.size() != u2.size()) { clearSaved(); return false; }
		for (int i = 0; i < u1.size(); i++) { if (!Attendee.areEqual(u1.get(i), u2.get(i))) { clearSaved(); return false; }}
		// Scalar fields are not compared here because their setters already empty calendarText.
		if (!TimeZoneData.areEqual(timeZone, savedTimeZone)) { clearSaved(); return false; }
		if (!RecurrenceSet.areEqual(recurrence, savedRecurrence)) { clearSaved(); return false; }
		return true;
	}

	/**
	 * Escapes the five XML special characters: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
	 */
	private static String escapeXml(String s)
	{
		char c;
		StringBuffer s2 = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			switch(c) {
				case '<': s2.append("&lt;"); break;
				case '>': s2.append("&gt;"); break;
				case '&': s2.append("&amp;"); break;
				case '\'': s2.append("&apos;"); break;
				case '"': s2.append("&quot;"); break;
				default: s2.append(c);
			}
		}
		return s2.toString();
	}

	static void writeOpenTag(XmlWriter w, String prefix, String el) { writeOpenTag(w, prefix, el, ""); }
	
	static void writeOpenTag(XmlWriter w, String prefix, String el, String attrs)
	{
		w.append("<" + prefix + el);
		// Adds one space before the attributes unless they already start with one, so prop-filter
		// with name="UID" gives <C:prop-filter name="UID">.
		if (attrs.length() > 0) {
			if (attrs.charAt(0) != ' ') { w.appendChar(' '); }
			w.append(attrs);
		}
		w.append(">\r\n");
	}
	
	static void writeCloseTag(XmlWriter w, String prefix, String el) { w.append("</" + prefix + el + ">\r\n"); }
	
	static void writeIntElement(XmlWriter w, String prefix, String el, int value) { writeIntElement(w, prefix, el, value, ""); }
	
	static void writeIntElement(XmlWriter w, String prefix, String el, int value, String attrs) { writeElement(w, prefix, el, "" + value, attrs); }
	
	static void writeTextElement(XmlWriter w, String prefix, String el, String value) { writeElement(w, prefix, el, value, ""); }
	
	/**
	 * Attributes are written as given, unescaped, while the value is escaped; a null or empty
	 * value gives a self-closing element such as <D:getetag/>.
	 */
	static void writeElement(XmlWriter w, String prefix, String el, String value, String attrs)
	{
		w.append("<" + prefix + el);
		if (attrs.length() > 0) {
			if (attrs.charAt(0) != ' ') { w.appendChar(' '); }
			w.append(attrs);
		}
		if (value == null || value.length() == 0) { w.append("/>\r\n"); }
		else { w.append(">" + escapeXml(value) + "</" + prefix + el + ">\r\n"); }
	}
	
	static void writeIntContentLine(XmlWriter w, String name, int value) { writeIntContentLine(w, name, value, ""); }
	
	static void writeContentLine(XmlWriter w, String name, String value) { writeContentLine(w, name, value, ""); }
	
	static void writeIntContentLine(XmlWriter w, String name, int value, String parameters) { writeContentLine(w, name, "" + value, parameters); }
	
	/**
	 * Nothing is written for a null or empty value, which is how unset properties are left out.
	 * Otherwise the line is NAME;PARAMS:VALUE plus CRLF, so DTSTART with TZID=Z and value X gives
	 * DTSTART;TZID=Z:X; the value is neither escaped nor folded.
	 */
	static void writeContentLine(XmlWriter w, String name, String value, String parameters)
	{
		if (value == null || value.length() <= 0) { return; }
		w.append(name);
		if (parameters.length() > 0) { w.append(";" + parameters); }
		w.append(":" + value + "\r\n");
	}

	// Property Handling
	
	@Override
	protected String getProperty(PropertyRequest pr) throws ExceptionMessages
	{
		// Handles named properties: a get returns the value, a set stores it and falls through to
		// return an empty string, and unknown names go to the base class. StartCalendar,
		// BuildEvent and EndCalendar act only on get. StartCalendar clears calendarWriter and
		// writes the header, each BuildEvent appends the current fields as one component, and
		// EndCalendar adds the footer and returns the text, so several events can share one
		// calendar.
		if (pr.isNamed("FullRequest")) { return ByteCodec.fromBytes(requestHeaderBytes) + ByteCodec.fromBytes(requestBody.toBytes()); }
		else if (pr.isNamed("FullResponse")) { return super.getStatusLine() + "\r\n" + super.getResponseHeaderText() + "\r\n" + ByteCodec.fromBytes(super.getResponseBody()); }
		else if (pr.isNamed("Version"))
		{
			if (pr.isGet()) { return version; }
			version = pr.getValue();
		}
		else if (pr.isNamed("ServerVersion"))
		{
			if (pr.isGet()) { return serverVersion; }
			serverVersion = pr.getValue();
		}
		else if (pr.isNamed("ProductId"))
		{
			if (pr.isGet()) { return productId; }
			productId = pr.getValue();
		}
		else if (pr.isNamed("ServerProductId"))
		{
			if (pr.isGet()) { return serverProductId; }
			serverProductId = pr.getValue();
		}
		else if (pr.isNamed("DebugTrace")) 
		{ 
			// Boolean properties are returned as True or False.
			if (pr.isGet()) { return debugTrace ? "True" : "False"; } 
			debugTrace = pr.getBooleanValue(); 
		}
		else if (pr.isNamed("AuthScheme")) 
		{
			if (pr.isGet()) { return "" + super.getAuthScheme(); }
			// Sets the base class auth scheme from the integer value.
			super.setAuthScheme(pr.getIntValue());
		}
		else if (pr.isNamed("ExpandRecurringEvents"))
		{
			if (pr.isGet()) { return expandRecurring ? "True" : "False"; }
			expandRecurring = pr.getBooleanValue();
		}
		else if (pr.isNamed("StartCalendar")) { if (pr.isGet()) { calendarWriter.clear(); writeHeader(calendarWriter, false); } }
		else if (pr.isNamed("BuildEvent")) { if (pr.isGet()) { writeComponent(calendarWriter); } }
		else if (pr.isNamed("EndCalendar")) { if (pr.isGet()) { writeFooter(calendarWriter); return calendarWriter.getText(); } }
		else if (pr.isNamed("RecurrenceExceptionDatesAttrs"))
		{
			// Parameters that writeMultiValueProperty pairs with the EXDATE values, one
			// comma-separated entry per date.
			if (pr.isGet()) { return recurrence.getExdateAttrs(); }
			recurrence.setExdateAttrs(pr.getValue());
		}
		else { return super.getProperty(pr); }
		return "";
	}
}
