package LorlaTec;

/** An operation whose SOAP response a SoapResponseParser parses: an ExecuteResponse2, a list of them or EntityResults. */
public interface SoapOperation
{
  void handleResponse(Object response) throws CrmException;
}
