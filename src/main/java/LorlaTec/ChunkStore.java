package LorlaTec;

import java.io.OutputStream;

/** Where the chunks of a cached stream are kept. */
interface ChunkStore
{
  /** The stream the chunk's bytes go to (null: the store takes them through writeChunk only). */
  OutputStream open(int id, String key);

  void writeChunk(int id, byte[] data, int offset, int count);

  /** The chunk is complete; digest is the digest of its bytes. */
  void commit(int id, byte[] digest);
}
