package LorlaTec;

import java.nio.charset.StandardCharsets;

/** The LogWriter of a connection: "tag: message" lines to its Logfile within Verbosity (ConnectionContext.log). */
class ConnectionLog implements LogWriter
{
  private final ConnectionContext settings;

  ConnectionLog(ConnectionContext settings)
  {
    this.settings = settings;
  }

  private void write(int level, String tag, String text, String action)
  {
    this.settings.log(tag + ": " + (action == null ? "" : "[" + action + "] ") + text, level);
  }

  public void log(int level, String tag, String id) { write(level, tag, id, null); }

  public void log(int level, String tag, String id, String action, String message) { write(level, tag, id + " " + message, action); }

  public void log(int level, String tag, byte[] id) { log(level, tag, id, 0, id.length); }

  public void log(int level, String tag, byte[] id, String action, String message) { log(level, tag, id, 0, id.length, action, message); }

  public void log(int level, String tag, byte[] id, int offset, int length) { write(level, tag, new String(id, offset, length, StandardCharsets.UTF_8), null); }

  public void log(int level, String tag, byte[] id, int offset, int length, String action, String message)
  {
    write(level, tag, new String(id, offset, length, StandardCharsets.UTF_8) + " " + message, action);
  }

  public void log(int level, String tag, String msg, String[] params) { write(level, tag, StringUtil.format(msg, (Object[])params), null); }

  public void log(int level, String tag, String msg, String[] params, String action, String obj)
  {
    write(level, tag, StringUtil.format(msg, (Object[])params) + " " + obj, action);
  }

  public void log(int level, String tag, Throwable error) { write(level, tag, ExceptionMessages.messageOf(error), null); }
}
