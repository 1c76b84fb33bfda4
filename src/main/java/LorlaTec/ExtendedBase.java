/*
 * Package-private subclass of TypeBase that adds no members, so all its behaviour comes from
 * TypeBase.
 */
package LorlaTec;

class ExtendedBase extends TypeBase
{
}
