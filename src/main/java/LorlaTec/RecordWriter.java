/*
 * Declares the callbacks a DataSink receives over a connection's life: connection and status
 * events, headers, redirects and cookies, log lines, errors and disconnect. It also carries start,
 * progress and end events per transfer direction, and writeRecord, which carries a code with up to
 * nine string values.
 */
package LorlaTec;

/**
 * Interface for output records. Each record has a code and a set
 * of string values.
 */
public interface RecordWriter extends DataSink {
	public void onConnected(int code, String description);
	public void onConnectionStatus(String event, int code, String description);
	public void onError(int code, String description);
	public void onFreeBusy(String type, String range);
	public void onRedirect(String location, boolean[] accept);
	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
	public void onStatus(String version, int code, String description);
	public void onLog(int level, String message, String type);
	public void onStartTransfer(int direction);
	/**
	 * bytesTransferred is a long, so counts past the int range still fit, while percentDone is a
	 * plain int.
	 */
	public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
	public void onEndTransfer(int direction);
	public void onDisconnected(int code, String description);
	public void onHeader(String field, String value);
	public void writeRecord(int code, String val0, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8);
	  

}
