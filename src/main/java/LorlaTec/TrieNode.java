/*
 * Holds a tree node linked to its parent and two children.
 */
package LorlaTec;

class TrieNode
{
  public TrieNode left;
  public TrieNode right;
  public TrieNode parent;
  public char ch;

  /**
   * ch is not set here, so it stays the zero character until assigned.
   */
  TrieNode(TrieNode parent, TrieNode left, TrieNode right)
  {
    this.left = left;
    this.right = right;
    this.parent = parent;
  }
}
