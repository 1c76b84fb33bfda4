package LorlaTec;

class TrieNode
{
  public TrieNode left;
  public TrieNode right;
  public TrieNode parent;
  public char ch;

  TrieNode(TrieNode paramTrieNode1, TrieNode paramTrieNode2, TrieNode paramTrieNode3)
  {
    this.left = paramTrieNode2;
    this.right = paramTrieNode3;
    this.parent = paramTrieNode1;
  }
}
