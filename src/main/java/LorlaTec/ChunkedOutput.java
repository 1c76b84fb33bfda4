package LorlaTec;

import java.io.OutputStream;

/** A stream written over the chunks of a layout (ChunkedCacheOutputStream). */
interface ChunkedOutput
{
  long getOffset();

  void setOffset(long offset);

  OutputStream getOutputStream();

  int getPadding();

  long getTotalWritten();
}
