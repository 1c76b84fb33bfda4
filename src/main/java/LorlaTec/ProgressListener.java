/*
 * A single-method callback contract through which implementers receive a long limit and an int
 * count.
 */
package LorlaTec;

interface ProgressListener
{
  public void reportProgress(long maxValue, int taskCount);
}
