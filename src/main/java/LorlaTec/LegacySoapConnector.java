package LorlaTec;

/**
 * The connector SoapConnector.createLegacyAuthHandler gives for the schemes other than OAuth. It posts as the default
 * connector; the legacy token sign-in goes in its security header.
 */
public class LegacySoapConnector extends DefaultSoapConnector
{
  public LegacySoapConnector(ExecuteRequest config, SoapResponseParser parser)
  {
    super(config, parser);
  }
}
