package LorlaTec;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes the driver's log lines to a log file, one logger a file. Past MaxLogFileSize the file is moved aside with the
 * date and time appended and a new one begun; MaxLogFileCount keeps that many files (the oldest are deleted); LogModules
 * (e.g. INFO;EXEC;TRANS) keeps only the lines of those modules.
 */
public class Logger
{
  private static final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();
  private final String path;
  private long maxSize = 100L << 20;
  private int maxCount = -1;
  private String[] modules = new String[0];

  private Logger(String path)
  {
    this.path = path;
  }

  public static Logger getLogger(String path)
  {
    return loggers.computeIfAbsent(path, Logger::new);
  }

  public static Logger forContext(String path)
  {
    return getLogger(path);
  }

  /** Sets MaxLogFileSize ("10MB", "500KB", bytes), MaxLogFileCount and LogModules (separated by ; or ,). */
  public void configure(String maxSize, int maxCount, String modules)
  {
    String size = StringUtil.valueOrDefault(maxSize, "100MB").trim().toUpperCase();
    int unit = size.endsWith("GB") ? 30 : size.endsWith("MB") ? 20 : size.endsWith("KB") ? 10 : 0;
    this.maxSize = (long)StringUtil.toInt(size.replaceAll("[A-Z ]", ""), 100) << unit;
    this.maxCount = maxCount;
    this.modules = StringUtil.splitList(modules == null ? null : modules.replace(';', ','), true, ",");
  }

  public void log(int level, String format, String[] args)
  {
    log(level, StringUtil.format(format, (Object[])args));
  }

  public synchronized void log(int level, String message)
  {
    String module = message.startsWith("Prepare") ? "EXEC" : message.matches("(?s)(Request|Response|POST|GET).*") ? "TRANS" : "INFO";
    if (this.modules.length > 0 && StringUtil.indexOf(this.modules, module) < 0)
      return;
    try
    {
      File file = new File(this.path);
      if (file.length() >= this.maxSize)
        rotate(file);
      try (FileWriter writer = new FileWriter(file, true))
      {
        writer.write(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + module + "\t"
            + message + System.lineSeparator());
      }
    }
    catch (IOException ex)
    {
      // a log that can't be written must not stop the work it records
    }
  }

  private void rotate(File file)
  {
    file.renameTo(new File(this.path + "." + new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date())));
    File[] old = file.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith(file.getName() + "."));
    java.util.Arrays.sort(old);
    for (int i = 0; this.maxCount > 0 && i <= old.length - this.maxCount; i++)
      old[i].delete();
  }
}
