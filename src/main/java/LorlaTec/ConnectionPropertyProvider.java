package LorlaTec;

/**
 * A table of connection properties, 15 values a property (see SysConnectionPropsTable for their meaning). The six
 * variants each implement it under another of these names; each name reaches the one a variant implements.
 */
interface ConnectionPropertyProvider {
  default String[] getPropertyDescriptors() { return getPropertyDefinitions(); }
  default String[] getPropertyDefinitions() { return getProperties(); }
  default String[] getProperties() { return getConnectionProperties(); }
  default String[] getConnectionProperties() { return getPropertyMetadata(); }
  default String[] getPropertyMetadata() { return getPropertyDescriptors(); }
}
