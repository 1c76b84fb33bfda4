/*
 * A package-private subclass of BaseResult with no members of its own, so all its state and
 * behaviour come from BaseResult.
 */
package LorlaTec;

class ResultHolder  extends BaseResult 
{
}
