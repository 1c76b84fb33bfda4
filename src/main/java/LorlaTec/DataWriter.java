/*
 * Callback interface, extending DataSink, through which a request reports event details, free/busy
 * data, connection and status changes, headers, redirects, cookies, transfer progress,
 * disconnection and log messages.
 */
package LorlaTec;

public interface DataWriter extends DataSink
{
	void onEventDetails(final String url, final String status, final String etag, final String calendarData);
	
	void onFreeBusy(final String type, final String range);
	
	void onConnected(final int code, final String description);
	
	void onStatus(final String version, final int code, final String description);
	
	void onError(final int code, final String description);
	
	void onHeader(final String field, final String value);
	
	/**
	 * accept is an array, so the listener can write its answer into it for the caller to read once
	 * the call returns.
	 */
	void onRedirect(final String location, final boolean[] accept);
	
	void onSetCookie(final String name, final String value, final String expires, final String domain, final String path, final boolean secure);
	
	void onConnectionStatus(final String event, final int code, final String description);
	
	void onStartTransfer(final int direction);
	
	void onTransfer(final int direction, final long bytesTransferred, final int percentDone, final byte[] data);
	
	void onEndTransfer(final int direction);
	
	void onDisconnected(final int code, final String description);
	
	void onLog(final int level, final String message, final String type);
}
