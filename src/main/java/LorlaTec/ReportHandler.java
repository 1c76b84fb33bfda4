/*
 * Callback set for receiving tags, numbered errors and warnings, raw data with its metadata, and
 * plain text.
 */
package LorlaTec;

public interface ReportHandler {
    void onTag(String type, int line, String contents);

    void onError(int errorId, String message);

    void onWarning(int errorId, String message);

    void onData(byte[] data, String charset, String mimeType, String url,
            boolean[] differences);

    void onText(String text);
}
