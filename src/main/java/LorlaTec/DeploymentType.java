package LorlaTec;

/** Where the CRM server runs: on the premises (CRM 2011 and later) or as Dynamics CRM Online. */
public enum DeploymentType
{
  VERSION_ONPREMISE,
  VERSION_ONLINE
}
