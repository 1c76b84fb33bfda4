package LorlaTec;

/** The base of the library's value types; a value copies itself with clone(). */
public abstract class BaseValue implements Cloneable {
}
