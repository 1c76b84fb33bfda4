package LorlaTec;

/** A heap of Huffman nodes that gives the node of least weight first. */
class NodeHeap
{
  /** The number of nodes in the heap. */
  public int count = 0;
  private HuffmanNode[] nodes;

  /** Creates a heap of the leaves of all symbols with a nonzero weight.
    * @param weights The weight of each symbol.
    * @param symbolCount The number of symbols.
    * @throws ExceptionMessages code 132 when fewer than two symbols are used. */
  public NodeHeap(short[] weights, int symbolCount)
  {
    nodes = new HuffmanNode[symbolCount];
    for(int i = 0; i < symbolCount; i++)
    {
      if(weights[i] != 0)
        push(new HuffmanNode(i, weights[i]));
    }
    if(count < 2)
      throw new ExceptionMessages(132, "Trivial heap.");
  }

  public void push(HuffmanNode node)
  {
    int i = count++;
    while(i > 0 && nodes[(i - 1) / 2].weight > node.weight)
    {
      nodes[i] = nodes[(i - 1) / 2];
      i = (i - 1) / 2;
    }
    nodes[i] = node;
  }

  public HuffmanNode pop()
  {
    HuffmanNode top = nodes[0];
    HuffmanNode last = nodes[--count];
    int i = 0;
    while(2 * i + 1 < count)
    {
      int child = 2 * i + 1;
      if(child + 1 < count && nodes[child + 1].weight < nodes[child].weight)
        child++;
      if(nodes[child].weight >= last.weight)
        break;
      nodes[i] = nodes[child];
      i = child;
    }
    nodes[i] = last;
    nodes[count] = null;
    return top;
  }
}
