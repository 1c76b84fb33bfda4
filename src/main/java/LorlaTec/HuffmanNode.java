package LorlaTec;

/** A node of a Huffman tree: a symbol with its weight, or the join of two nodes. */
class HuffmanNode
{
  /** The symbol of a leaf, -1 for a joined node. */
  public int symbol = -1;
  public int weight;
  private HuffmanNode left;
  private HuffmanNode right;

  public HuffmanNode(int symbol, int weight)
  {
    this.symbol = symbol;
    this.weight = weight;
  }

  public HuffmanNode(HuffmanNode left, HuffmanNode right)
  {
    this.left = left;
    this.right = right;
    this.weight = left.weight + right.weight;
  }

  /** Stores the depth of each leaf below this node as the length of its symbol.
    * @param depths The lengths indexed by symbol.
    * @param depth The depth of this node. */
  public void assignDepths(byte[] depths, int depth)
  {
    if(left == null)
    {
      depths[symbol] = (byte)depth;
      return;
    }
    left.assignDepths(depths, depth + 1);
    right.assignDepths(depths, depth + 1);
  }
}
