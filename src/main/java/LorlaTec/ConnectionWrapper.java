package LorlaTec;

/** A SourceContext that gives the connection (CrmConnection) and the extensions configured on it. */
interface ConnectionWrapper
{
  Object getConnection();

  Object getExtensions();
}
