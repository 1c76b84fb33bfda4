/*
 * Package-private subclass that adds no members and inherits everything from StreamCipherBase.
 */
package LorlaTec;

class ByteCipherAdapter extends StreamCipherBase {
}
