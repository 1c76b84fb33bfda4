/*
 * Empty abstract base type whose protected constructor only subclasses invoke.
 */
package LorlaTec;

public abstract class AbstractRequestBase {
	protected AbstractRequestBase() {
	}
}
