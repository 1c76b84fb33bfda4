/*
 * Growable stack of strings in which each entry carries an integer marker, reset to zero on push,
 * plus one flags value for the whole stack.
 */
package LorlaTec;

class StringStack
//
// String stack
//
{
    private String items[] = new String[16];
    private int    markers[] = new int[16];
    private int    capacity = 16;
    private int    size = 0;
    private int    flags = 0;

    public void push(String item)
    {
        if(size == capacity)
        {
            // Doubling keeps pushes cheap on average; both arrays grow together so markers stay
            // aligned with their items.
            capacity *= 2;
            String[] newItems = new String[capacity];
            System.arraycopy( items, 0, newItems, 0, size );
            items = newItems;

            int[] newMarkers = new int[capacity];
            System.arraycopy( markers, 0, newMarkers, 0, size );
            markers = newMarkers;

        }

        items[size] = item;
        markers[size] = 0;
        size++;
    }

    public void pop()
    {
        // Only lowers the count; the old slot keeps its string and marker until a later push
        // overwrites them.
        size--;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public int getFlags()
    {
        return this.flags;
    }

    public String peek()
    {
        return items[size - 1];
    }

    public String itemAt(int i)
    {
        return items[i];
    }

    /**
     * Sets the top entry's marker; the argument is the new value, not an index.
     */
    public void setMarker(int i)
    {
        markers[size - 1] = i;
    }

    public void incrementMarker()
    {
        markers[size - 1]++;
    }

    public int depth()
    {
        return size;
    }
}
