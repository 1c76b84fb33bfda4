package LorlaTec;

import java.net.InetAddress;

/** The identity of this machine that a licence is bound to: its host name. */
final class NodeIdProvider
{
  private NodeIdProvider()
  {
  }

  static String getNodeId()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (Exception ex)
    {
      return "";
    }
  }
}
