package LorlaTec;

/** The chunks a cached stream is split into, in the order they are written. */
class ChunkLayout
{
  final Segments segments;

  ChunkLayout(int... ids)
  {
    this.segments = new Segments(ids);
  }

  static class Segments
  {
    private final int[] ids;

    Segments(int[] ids)
    {
      this.ids = ids;
    }

    int count() { return this.ids.length; }

    int idAt(int index) { return this.ids[index]; }
  }
}
