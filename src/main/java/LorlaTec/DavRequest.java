package LorlaTec;

/**
 * The request settings object of a DAV client, bound to the client that owns it.
 */
public class DavRequest
{
	private Object owner;

	public Object getOwner() { return owner; }

	public void setOwner(Object owner) { this.owner = owner; }
}
