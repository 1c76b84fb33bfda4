package LorlaTec;

/** The extensions a provider configured, by the option that names them (ConnectionProperty); null when none. */
interface ExtensionHost
{
  Object getExtension(ConnectionProperty option);
}
