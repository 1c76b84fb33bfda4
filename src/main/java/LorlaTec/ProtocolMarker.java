/*
 * Marker interface adding no members to ProtocolElement; implementing it only tags a type.
 */
package LorlaTec;

public interface ProtocolMarker extends ProtocolElement {

}
