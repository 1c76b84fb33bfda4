package LorlaTec;

/** Receives the events of a transfer component (direction 0 upload, 1 download). */
public interface TransferListener {
    void onStartTransfer(int direction);

    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);

    void onEndTransfer(int direction);

    void onHeader(String field, String value);

    void onStatus(int code, String httpVersion, String description);

    void onMessage(int level, String message);

    void onProgress(int direction, long bytesTransferred, long totalBytes, int percentDone);
}
