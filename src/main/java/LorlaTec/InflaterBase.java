package LorlaTec;

/**
 * State and code tables of an inflater. Subclasses fill the length and distance
 * tables of their variant of the format.
 */
public abstract class InflaterBase {

	/** Base lengths of the length codes 257..285. */
	protected int[] lengthBase = new int[29];
	/** Extra bits of the length codes 257..285. */
	protected int[] lengthExtraBits = new int[29];
	/** Base distances of the distance codes 0..31. */
	protected int[] distanceBase = new int[32];
	/** Extra bits of the distance codes 0..31. */
	protected int[] distanceExtraBits = new int[32];

	/** Decoder state. */
	protected int mode;
	/** Number of bits the current state still needs. */
	protected int neededBits;
	/** Status of the stream. */
	protected int status;
	/** The compressed input. */
	protected BitReader input;
	/** The window of recent output that distances refer back to. */
	protected OutputWindow outputWindow;

	/** Fills the length and distance tables. */
	protected abstract void initTables();
}
