package LorlaTec;

// Supplies a column and its metadata.
public interface SchemaColumnSource {
	public AttributeMetadata getColumn();	
	public TypedValue getMetadata();
}
