package LorlaTec;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Writes the driver's log lines to a log file, one logger a file. */
public class Logger2
{
  private static final Map<String, Logger2> loggers = new ConcurrentHashMap<String, Logger2>();
  private final String path;

  private Logger2(String path)
  {
    this.path = path;
  }

  public static Logger2 getLogger(String path)
  {
    return loggers.computeIfAbsent(path, Logger2::new);
  }

  public synchronized void log(int level, String message)
  {
    try (FileWriter writer = new FileWriter(this.path, true))
    {
      writer.write(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + message
          + System.lineSeparator());
    }
    catch (IOException ex)
    {
      // a log that can't be written must not stop the work it records
    }
  }
}
