package LorlaTec;

/**
 * Common base of the service connectors of the component library.
 */
abstract class ConnectorBase
{
}
