package LorlaTec;

/** A response handler that parses a SOAP response; getError gives the fault or parse failure it met, else null. */
public interface SoapResponseHandler extends ResponseHandler
{
  CrmException getError();
}
