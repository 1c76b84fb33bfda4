package LorlaTec;

/** A table of connection properties, 15 values a property (see SysConnectionPropsTable for their meaning). */
interface ConnectionPropertyProvider {
  String[] getPropertyDescriptors();
}
