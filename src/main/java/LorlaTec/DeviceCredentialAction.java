package LorlaTec;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Op dynamicscrmadoGenerateDeviceCredential (GenerateDeviceCredential): registers a new device for the Windows Live ID
 * sign-in of CRM Online at the device service ({server}/ppsecure/DeviceAddCredential.srf; the server is
 * https://login.live.com unless the system property dynamicscrm.liveserver names another) under a random name ("11"
 * and 18 characters) and password, and keeps both in DeviceCredentialLocation, the password encrypted with
 * DeviceCredentialPassword when that is given (PBKDF2 key, AES-GCM; salt and IV before the text, Base64).
 */
public class DeviceCredentialAction implements NamedAction
{
  private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

  @Override
  public String getLabel()
  {
    return null;
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    CrmConnection connection = (CrmConnection)context.getObject("connection");
    String name = "11" + randomText(18);
    String password = randomText(24);
    String url = System.getProperty("dynamicscrm.liveserver", "https://login.live.com") + "/ppsecure/DeviceAddCredential.srf";
    String request = "<DeviceAddRequest><ClientInfo name=\"" + UUID.randomUUID() + "\" version=\"1.0\"/><Authentication><Membername>" + name
        + "</Membername><Password>" + password + "</Password></Authentication></DeviceAddRequest>";
    ExecuteRequest transport = RequestSetup.transport(connection::getSetting);
    String answer = SoapConnector.postEnvelope(transport, url, request, "application/soap+xml", null, transport.getParameter("logfile"), 0);
    if (!answer.matches("(?s).*<DeviceAddResponse[^>]*Success=\"true\".*"))
      throw new CrmException("CoreException", StringUtil.format("The device could not be registered: {0}", answer));
    Properties kept = new Properties();
    kept.setProperty("DeviceName", name);
    kept.setProperty("DevicePassword", encrypt(password, context.getParameter("DeviceCredentialPassword")));
    try (OutputStream out = new FileOutputStream(context.getParameter("DeviceCredentialLocation")))
    {
      kept.store(out, "Device credential");
    }
    catch (Exception ex)
    {
      throw new CrmException("CoreException", ExceptionMessages.messageOf(ex), ex);
    }
    context.setValue("DeviceName", name);
    context.setValue("DevicePassword", password);
    context.setValue("Success", "true");
    context.commitRow();
  }

  private String randomText(int length)
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < length; i++)
      text.append(CHARACTERS.charAt((DigestUtil.randomBytes(1)[0] & 0xFF) % CHARACTERS.length()));
    return text.toString();
  }

  private String encrypt(String text, String password) throws CrmException
  {
    if (StringUtil.isNullOrEmpty(password))
      return text;
    try
    {
      byte[] salt = DigestUtil.randomBytes(16), iv = DigestUtil.randomBytes(12);
      byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
      byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
      byte[] all = new byte[salt.length + iv.length + sealed.length];
      System.arraycopy(salt, 0, all, 0, salt.length);
      System.arraycopy(iv, 0, all, salt.length, iv.length);
      System.arraycopy(sealed, 0, all, salt.length + iv.length, sealed.length);
      return StringUtil.encodeBytes(all);
    }
    catch (Exception ex)
    {
      throw new CrmException("CoreException", ExceptionMessages.messageOf(ex), ex);
    }
  }
}
