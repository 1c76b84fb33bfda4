/*
 * Splits one byte stream across the chunks listed in the layout's segments, in order, giving each
 * chunk exactly the length its locator reports. Each byte goes to the chunk's stream from the
 * store when that stream is non-null, and to the store's writeChunk for the current chunk id. A
 * digest of the chunk's bytes is kept and committed when the chunk fills. Chunks of length zero
 * are opened and committed at once. The two write methods share chunkIndex, chunkPos, chunkLength
 * and chunkOpen, so after each call the cursor already sits on the next chunk that has room.
 */
package LorlaTec;

import java.io.IOException;
import java.io.OutputStream;

class ChunkedCacheOutputStream extends OutputStream implements ChunkedOutput {
    private ChunkStore store = null;
    private ChunkLayout layout = null;
    private ChunkLocator chunkLocator = null;
    private ChunkDigest digest = new ChunkDigest();
    private long offset = 0;
    private int chunkIndex = 0;
    private long chunkPos = 0;
    private long totalWritten = 0;
    private boolean chunkOpen = false;
    private long chunkLength = 0;
    private OutputStream chunkStream = null;

    public ChunkedCacheOutputStream(final ChunkLayout layout, final ChunkLocator chunkLocator, final ChunkStore store) {
        this.store = store;
        this.layout = layout;
        this.chunkLocator = chunkLocator;
    }

    @Override
    public void write(int b) throws IOException {
        // No chunk is open at the start or after the last one filled; past the final segment
        // openChunk leaves chunkOpen false, so the byte only updates the digest and the counters.
        if (!chunkOpen) {
            skipEmptyChunks();
            openChunk();
        }

        if (chunkStream != null) {
            chunkStream.write(b);
        }

        digest.update(b);
        if (chunkOpen) {
            store.writeChunk(layout.segments.idAt(chunkIndex), new byte[] { (byte) b }, 0, 1);
        }
        chunkPos++;
        totalWritten++;

        // Closing as soon as the chunk is full commits its digest before the next byte arrives.
        if (chunkPos == chunkLength) {
            closeChunk();
            skipEmptyChunks();
        }
    }

    @Override
    public void write(final byte[] data, int off, int count) {
        int pos = off;

        while (count != 0) {
            // Once every segment is used, the rest of the input is dropped without an error.
            if (chunkIndex >= layout.segments.count()) {
                return;
            }

            if (chunkOpen) {
                long remaining = chunkLength - chunkPos;
                // Taking the smaller of count and room keeps one write from crossing a chunk
                // boundary. For chunk lengths 3, 0 and 5 and a 4-byte write, 3 bytes fill chunk 0.
                // Chunk 1 is then committed empty, and the loop opens chunk 2 for the last byte.
                long n = (count < remaining) ? count : remaining;

                if (chunkStream != null) {
                    try {
                        chunkStream.write(data, pos, (int) n);
                    } catch (IOException e) {
                        throw new BaseException(e);
                    }
                }

                digest.update(data, pos, (int) n);
                int chunkId = layout.segments.idAt(chunkIndex);
                store.writeChunk(chunkId, data, pos, (int) n);
                pos += (int) n;
                chunkPos += n;
                totalWritten += n;
                long left = remaining - n;
                count -= (int) n;

                if (left == 0) {
                    closeChunk();
                    skipEmptyChunks();
                }
            } else {
                skipEmptyChunks();
                openChunk();
            }
        }
    }

    private void openChunk() {
        chunkPos = 0;
        // Resetting here makes each committed digest cover only its own chunk's bytes.
        digest.reset();

        if (chunkIndex >= layout.segments.count()) {
            return;
        }

        int id = layout.segments.idAt(chunkIndex);
        ChunkInfo info = chunkLocator.locate(id);
        chunkLength = info.length;

        chunkStream = store.open(id, info.key);
        chunkOpen = true;
    }

    private void closeChunk() {
        int id = layout.segments.idAt(chunkIndex);
        store.commit(id, digest.digest());

        chunkStream = null;
        chunkIndex++;
        chunkPos = 0;
        chunkLength = 0;
        chunkOpen = false;
    }

    private void skipEmptyChunks() {
        while (chunkIndex < layout.segments.count()) {
            int id = layout.segments.idAt(chunkIndex);

            ChunkInfo chunkInfo = chunkLocator.locate(id);
            if (chunkInfo.length != 0) {
                return;
            }
            // Opening and closing a zero-length chunk commits it with the digest of no bytes and
            // moves chunkIndex on; the loop stops at the first chunk with a length.
            openChunk();
            closeChunk();
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws BaseException {
        try {
            super.close();
        } catch (IOException e) {
            throw new BaseException(e);
        }

        // Only the chunk cursor returns to the first segment; totalWritten, offset and the digest
        // keep their values.
        chunkStream = null;
        chunkIndex = 0;
        chunkPos = 0;
        chunkLength = 0;

        chunkOpen = false;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
    }

    public OutputStream getOutputStream() {
        return this;
    }

    public int getPadding() {
        return 0;
    }

    public long getTotalWritten() {
        return totalWritten;
    }

}
