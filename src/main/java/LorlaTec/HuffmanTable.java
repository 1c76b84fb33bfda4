package LorlaTec;

/** This class contains a Huffman table.
  * The table is built from per-symbol weights and then used
  * to write symbols as their codewords. */
class HuffmanTable
{
  /** Maximal length of any code. */
  public byte    maxCodeLength     = 15;

  /** The per-symbol weights the tree is built from.
    * The value zero indicates that the symbol is unused. */
  public short[] weights;

  /** The bit-reversed codes associated to the symbols, filled by buildCodes. */
  public short[] codes;

  /** The code length in bits of each symbol, filled by buildCodes. */
  public byte[]  codeLengths;

  /** The writer that receives the codes of written symbols. */
  private BitWriter writer = null;
  /** Bit reversal table for 4-bit values. */
  static private byte reverseBits[];
  static {
    reverseBits    = new byte[16];
    // Precompute reverse table
    reverseBits[0] = 0;
    reverseBits[1] = 8;
    reverseBits[2] = 4;
    reverseBits[3] = 12;
    // Entries 4..15 come from entries 0..3 by adding the reversed top two bits. For example, 5
    // (0101) gives reverseBits[1] + 2 = 10 (1010).
    for(int i = 0; i < 4; i++)
    {
      reverseBits[4+i ] = (byte)((reverseBits[i] + 2) & 0x0f);
      reverseBits[8+i ] = (byte)((reverseBits[i] + 1) & 0x0f);
      reverseBits[12+i] = (byte)((reverseBits[i] + 3) & 0x0f);
    }
  }

  /** Reverses the bits in the given number.
    * @param code The 16 bit number of which to reverse the bits.
    * @return A 16 bit number with the bits of code reversed. */
  public static short reverseBits16(int code) throws RuntimeException
  {
    // The code must lie in 0..0xFFFF, since code>>12 is used as an index without a mask. For
    // example, 0x0001 gives 0x8000 after the cast to short.
    return (short)(reverseBits[code&0x000f] << 12 |
                   reverseBits[(code>>4)&0x000f] << 8 |
                   reverseBits[(code>>8)&0x000f] << 4 |
                   reverseBits[code>>12] & 0x000f);
  }

  /** Creates a new Huffman table.
  * @param symbolCount The number of symbols to encode.
  * @param maxCodeLen The maximal length of any codeword. */
  public HuffmanTable(int symbolCount, int maxCodeLen)
  {
    maxCodeLength    = (byte)maxCodeLen;
    weights      = new short[symbolCount];
    codes            = new short[symbolCount];
    codeLengths    = new byte[symbolCount];

    for(int i = 0; i < symbolCount; i++)
    {
      weights[i] = 0;
      codes[i]     = 0;
      codeLengths[i] = 0;
    }
  }

  /* Build codes from the weights. */
  public void buildCodes() throws ExceptionMessages
  {
    try
    {
      // Order matters: tree depths become code lengths, overlong lengths are then cut down, and
      // only then are codes assigned.
      HuffmanNode huffTree =                      // make tree of weights
                       buildTree(weights);
      huffTree.assignDepths(codeLengths, 0);       // store depths as code lengths
      short lengthCounts[] =                      // limit lengths to maximal
                       limitLengths(codeLengths);  // set counts of each length
      assignCodes(codeLengths, lengthCounts);     // assign codes to lengths
    }
    catch (ExceptionMessages e)
    {
      // If only one symbol put 1 bit for it
      if (e.getCode() == 132)
      {
        // Only codeLengths is set here; the codes entry keeps its current value, which is zero
        // after construction.
        fallbackCode();
      }
      else throw e;
    }
  }

  /** Sets the writer that receives the codes of written symbols.
    * @param writer The target writer. */
  public void setWriter(BitWriter writer)
  {
    this.writer = writer;
  }

  /** Writes the code of the given symbol.
    * @param symbolValue The symbol to write. */
  public void writeSymbol(int symbolValue)
  {
    // setWriter and buildCodes must have run first, and symbolValue must be below the symbol
    // count.
    writer.write(codes[symbolValue], codeLengths[symbolValue]);
  }

  /** Returns the index of the last nonzero code length plus one, at least one. */
  public int usedSymbolCount()
  {
    // The table needs at least one symbol. When no length is nonzero the loop stops at index 0 and
    // the result is 1.
    int t = codeLengths.length - 1;
    while(codeLengths[t] == 0 && t > 0)
    {
      t--;
    }
    return t + 1;
  }

  /** Builds a tree from the given symbol weights.
   * @param weights The weight of each symbol.
   * @return the root node of the resulting Huffman tree. */
  private HuffmanNode buildTree(short[] weights) throws ExceptionMessages
  {
    NodeHeap heap = new NodeHeap(weights, weights.length);
    // Each pass replaces two nodes with one joined node, so exactly one node is left when the loop
    // ends.
    while(heap.count > 1)
    {
      // Join the two nodes taken from the heap
      HuffmanNode a = heap.pop();
      HuffmanNode b = heap.pop();
      // and put the result back into the heap
      heap.push(new HuffmanNode(a, b));
    }
    // Only the root element should remain at this point
    return heap.pop();
  }

  /** Moves overflowing codes to allowed lengths and then reassigns
    * the lengths to the symbols in heap order.
    * @param dst Destination consisting of lengths for each symbol.
    * @param lengthCounts The number of codes of each length.
    * @param totalCodes The overflow to remove. */
  private void adjustLengths(byte[] dst, short[] lengthCounts, int totalCodes) throws ExceptionMessages
  {
    // Lengths at the maximal length are never split: the search below starts at maxCodeLength - 1.
    // bitIndex is kept across passes.
    int bitIndex =  maxCodeLength;
    // Now reduce elements in lengthCounts until the overflow is gone
    while(true)
    {
      while(lengthCounts[--bitIndex] == 0); // find first place that has something
      // Moving one code from length b to b+1 frees 1 << (max - b). For example, with max 15 one
      // code moved from 14 to 15 removes an overflow of 2.
      do
      {
        lengthCounts[bitIndex    ] -= 1; // take element out there
        lengthCounts[bitIndex + 1] += 1; // put 2 elements in next
        totalCodes -= 1 << (maxCodeLength - bitIndex);
        bitIndex++;
      }
      while(totalCodes > 0 && bitIndex < maxCodeLength);
      // continue until all excess is gone
      // or bit length reaches the maximal
      if(totalCodes <= 0)
      {
        // A negative remainder moves |totalCodes/2| codes from the maximal length back to the one
        // below it. For example, -2 moves one code from 15 to 14.
        if(totalCodes < 0)
        {
          // take away one code too much
          lengthCounts[maxCodeLength] += (short)(totalCodes / 2);
          lengthCounts[maxCodeLength - 1] -= (short)(totalCodes / 2);
        }
        // Now reassign lengths to symbols
        try
        {
          // Symbols are popped in heap order and take the longest lengths first; index 0, the
          // unused count, is skipped.
          NodeHeap heap = new NodeHeap(weights, weights.length);
          for(int i2 = maxCodeLength; i2 >= 1; i2--)
          {
            for(int i3 = 0; i3 < lengthCounts[i2]; i3++)
            {
              HuffmanNode curr = heap.pop();
              dst[curr.symbol] = (byte)i2;
            }
          }
        }
        catch(ExceptionMessages e)
        {
          // Error 132 is rethrown under another code, so buildCodes does not take its one-symbol
          // fallback for it.
          if(e.getCode() == 132)
          {
            throw new ExceptionMessages(199, "Unexpected trivial heap.");
          }
          throw e;
        }
        return;
      }
    }
  }

  /** Calculates how many bit lengths overflow and returns that amount.
    * @param codeCounts Array containing the amount of codewords of certain bit length.
    * @return Number of overflow codewords. */
  private int computeOverflow(byte[] codeCounts) throws ExceptionMessages
  {
    // Original depths must stay below maxCodeLength + EXTRA_SIZE, because codeCounts has that
    // size.
    int bitIndex  = HuffmanTable.this.maxCodeLength + EXTRA_SIZE - 1;
    // Calculate sum of over ruled elements while adjusting existing ones
    int total = 0;
    int sum   = 0;
    while(bitIndex >= maxCodeLength + 1)
    {
      if( sum % 2 != 0)
      {
        throw new ExceptionMessages(199,"Uneven overflow.");
      }
      // An odd count means the overlong lengths do not pair up into parents. For example, two
      // symbols of length 16 with max 15 give a total of 2.
      sum = sum / 2; // half as much because each level goes to two nodes
      total += sum + codeCounts[bitIndex];    // sum additional elements
      sum += codeCounts[bitIndex];
      bitIndex--;
    }
    return total;
  }

  /** Limits all lengths to a maximal code size and returns the amount of
    * code with each length.
    * @param codeLengths The code length of each symbol; overlong lengths are cut to the maximal.
    * @return The amount of codewords with a certain length. */
  private short[] limitLengths(byte[] codeLengths) throws ExceptionMessages
  {
    // counts of overlong lengths, with extra room beyond the maximal length
    byte[] codeCounts = new byte[HuffmanTable.this.maxCodeLength + EXTRA_SIZE];
    for(int i=0; i < HuffmanTable.this.maxCodeLength + EXTRA_SIZE; i++) codeCounts[i]= 0;

    short[] lengths  = new short[HuffmanTable.this.maxCodeLength + 1];
    boolean overflow = false;
    for(int i=0; i <= HuffmanTable.this.maxCodeLength; i++) lengths[i]= 0;

    for(int k = 0; k < codeLengths.length; k++)
    {
      if(codeLengths[k] > HuffmanTable.this.maxCodeLength)
      {
        // calculate additional elements in oveflow
        codeCounts[codeLengths[k]]++;
        // An overlong symbol is counted both at its original depth in codeCounts and at the
        // maximal length in lengths.
        codeLengths[k] = HuffmanTable.this.maxCodeLength;
        overflow = true;
      }
      // element 0 counts the symbols with no code
      lengths[codeLengths[k]]++;
    }
    // now readjust lengths of most overflowing elements until it is ok
    if(overflow)
    {
      int totalCodes  = computeOverflow(codeCounts);
      adjustLengths(codeLengths, lengths, totalCodes);
    }
    return lengths;
  }

  /** Assign numeric codes to lengths using the canocical Huffman encoding.
    * @param codeLengths For each index this one contains the length of the associated codeword.
    * @param lengthCounts The amount of codewords with a certain length.
    */
  private void assignCodes(byte[] codeLengths, short[] lengthCounts) throws ExceptionMessages
  {
    int code = 0;
    // Index 0 holds the count of unused symbols, and the returned array is cleared there too.
    lengthCounts[0] = 0;
    int nextCodes[] = new int[HuffmanTable.this.maxCodeLength+1];
    // first code of each length
    for(int i = 1; i <= HuffmanTable.this.maxCodeLength; i++)
    {
      nextCodes[i] = code;
      // Codes are left-aligned in 16 bits, and a length-i code takes 1 << (16 - i) of the space.
      // For example, lengths 1, 2, 2 start at 0, 0x8000 and 0xC000, and the space adds up to
      // 65536.
      code += lengthCounts[i] << (16 - i);
    }
    // the codes must fill the 16 bit code space exactly
    if(code != 65536)
    {
      throw  new ExceptionMessages(199, "Codes do not add up");
    }
    // codes are stored bit-reversed
    for(int i = 0; i < codeLengths.length; i++)
    {
      if(codeLengths[i] != 0)
      {
        // The reversal puts the codeword's first bit in bit 0. For example, length-2 code 0x8000
        // ("10") is stored as 0x0001.
        codes[i] = reverseBits16(nextCodes[codeLengths[i]]);
        nextCodes[codeLengths[i]] += 1 << (16 - codeLengths[i]);
      }
    }
  }

  /** Gives the first used symbol, or symbol 0 if none is used, a one bit code.
    * This code is used as a fallback when the heap is trivial. */
  private void fallbackCode()
  {
    int symbol=0;
    for(; symbol < weights.length && weights[symbol] == 0; symbol++);
    if(symbol != weights.length)
    {
      codeLengths[symbol] = 1;
    }
    else
    {
      codeLengths[0] = 1;
    }
  }

  /** Extra size for the bit lengths that overflow. */
  private static final int EXTRA_SIZE = 100;

}
