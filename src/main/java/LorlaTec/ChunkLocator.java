package LorlaTec;

/** Where a chunk of a layout is: its length and key. */
interface ChunkLocator
{
  ChunkInfo locate(int id);
}
