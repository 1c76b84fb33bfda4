package LorlaTec;

/** A chunk's length in bytes and the key the store knows it by. */
class ChunkInfo
{
  final long length;
  final String key;

  ChunkInfo(long length, String key)
  {
    this.length = length;
    this.key = key;
  }
}
