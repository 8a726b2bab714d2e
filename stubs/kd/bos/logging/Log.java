// Stand-in for the host platform's log: java.util.logging, with {} placeholders.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

  private final Logger logger;

  Log(String name) {
    logger = Logger.getLogger(name);
  }

  public void info(String format, Object... args) {
    logger.info(() -> {
      String text = format;
      for (Object arg : args) {
        text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
      }
      return text;
    });
  }

  public void error(String message, Throwable e) {
    logger.log(Level.SEVERE, message, e);
  }
}
