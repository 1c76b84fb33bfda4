package LorlaTec;

/**
 * Base of the items of an XML document, such as namespaces; items can be cloned.
 */
public class XmlItem implements Cloneable
{
}
