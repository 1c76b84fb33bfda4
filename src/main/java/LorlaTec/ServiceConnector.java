/*
 * Subclasses ConnectorBase without adding members, so every behavior comes from the base class.
 */
package LorlaTec;

class ServiceConnector extends ConnectorBase
{
}
