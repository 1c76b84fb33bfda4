package LorlaTec;

/**
 * The sliding window of inflated output that back references copy from.
 */
public class OutputWindow {

	private final byte[] window;

	/**
	 * @param size the window size in bytes, a power of two.
	 */
	public OutputWindow(int size) {
		window = new byte[size];
	}
}
