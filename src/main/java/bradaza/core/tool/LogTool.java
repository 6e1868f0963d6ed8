/*
 * Writes messages to named logback loggers, one per tag, each created on first use and cached for
 * the life of this instance. init sets the target directory and only has effect before the first
 * logger is created. With a non-empty directory each tag gets a daily rolling file; otherwise the
 * tag logs to the console. The environment picks the level: DEBUG for Dev and INFO for every other
 * value.
 */
package bradaza.core.tool;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import bradaza.core.Env;
import bradaza.core.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogTool {

    private String LogDirectory;

    /**
     * Stays null until the first getLogger call, and init treats a non-null map as the sign that
     * loggers already exist.
     */
    private Map<String, Logger> Loggers;
    private Env env;

    public LogTool(Env env) {

        this.env = env;
    }

    public void init(String logDirectory) {
        // Once any logger exists, its appender is already bound to the earlier location, so a
        // later directory is not applied.
        if (Loggers != null) {
            System.out.println("sunbox init log directory failed, directory has set to " + logDirectory);
            return;
        }
        System.out.println("sunbox init log directory:" + logDirectory);
        LogDirectory = logDirectory;
    }

    @SuppressWarnings("unchecked")
    private synchronized Logger getLogger(String logDirectory, String tag) {
        if (Loggers == null) {
            Loggers = new HashMap<>();
        }else
        {
            if(Loggers.containsKey(tag))
            {
                return Loggers.get(tag);
            }
        }

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger tagLogger = loggerContext.getLogger(tag);

        if(!StringUtils.isNullOrEmpty(logDirectory))
        {
            RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
            rollingFileAppender.setContext(loggerContext);
            rollingFileAppender.setAppend(true);
            rollingFileAppender.setName(tag);

            TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy();
            // The directory is joined as given, so it needs its trailing separator. With "/logs/"
            // and tag "sys.mod.Svc", files land in "/logs/<day>/sys.mod.Svc.log", where the %d
            // token defaults to a daily yyyy-MM-dd period.
            rollingPolicy.setFileNamePattern(logDirectory + "%d/" + tag + ".log");
            // Keeps 60 rollover periods, which is 60 days with this daily pattern.
            rollingPolicy.setMaxHistory(60);
            rollingPolicy.setContext(loggerContext);
            // The policy needs its parent appender and must be started before the appender uses
            // it. For the same reason the encoder is started before it is attached and the
            // appender is started last, because logback appenders do not write until they are
            // started.
            rollingPolicy.setParent(rollingFileAppender);
            rollingPolicy.start();
            rollingFileAppender.setRollingPolicy(rollingPolicy);

            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setPattern("%d{\"yyyy-MM-dd HH:mm:ss,SSS\"} [%thread] %-5level %logger %msg %n%ex");
            encoder.setCharset(Charset.forName("UTF-8"));
            encoder.setContext(loggerContext);
            encoder.start();
            rollingFileAppender.setEncoder(encoder);
            rollingFileAppender.start();

            if (env == Env.Dev) {
                tagLogger.setLevel(Level.DEBUG);
            } else {
                tagLogger.setLevel(Level.INFO);
            }

            tagLogger.addAppender(rollingFileAppender);
        }
        else
        {
            ConsoleAppender consoleAppender = new ConsoleAppender();
            consoleAppender.setContext(loggerContext);
            consoleAppender.setName(tag);

            PatternLayoutEncoder consoleEncoder = new PatternLayoutEncoder();
            consoleEncoder.setPattern("%d{\"yyyy-MM-dd HH:mm:ss,SSS\"} [%thread] %level %logger %msg %n%ex");
            consoleEncoder.setCharset(Charset.forName("UTF-8"));
            consoleEncoder.setContext(loggerContext);
            consoleEncoder.start();
            consoleAppender.setEncoder(consoleEncoder);
            consoleAppender.start();

            if (env == Env.Dev) {
                tagLogger.setLevel(Level.DEBUG);
            } else {
                tagLogger.setLevel(Level.INFO);
            }

            tagLogger.addAppender(consoleAppender);
        }

        Loggers.put(tag, tagLogger);

        return tagLogger;
    }

    public void errorToTag(String tag, String message) {
        // LogDirectory is read at call time, so the first message for a tag fixes whether that tag
        // goes to a file or to the console.
        Logger logger = getLogger(LogDirectory, tag);
        if (logger != null) {
            logger.error(message);
        }
    }

    public void errorToTag(String tag, String format, Object... arguments) {
        Logger logger = getLogger(LogDirectory, tag);
        if (logger != null) {
            logger.error(format, arguments);
        }
    }

    public void errorToTag(String tag, String message, Throwable exception) {
        Logger logger = getLogger(LogDirectory, tag);
        if (logger != null) {
            logger.error(message, exception);
        }
    }

    public void infoToTag(String tag, String message) {
        Logger logger = getLogger(LogDirectory, tag);
        if (logger != null) {
            logger.info(message);
        }
    }

    public void warnToTag(String tag, String message) {
        Logger logger = getLogger(LogDirectory, tag);
        if (logger != null) {
            logger.warn(message);
        }
    }

    public void debugToTag(String tag, String message) {
        Logger logger = getLogger(LogDirectory, tag);
        if (logger != null) {
            logger.debug(message);
        }
    }

    public void debugToTag(String tag, String format, Object... arguments) {

        Logger logger = getLogger(LogDirectory, tag);
        if (logger != null) {
            logger.debug(format, arguments);
        }
    }

    public void infoToTag(String tag, String format, Object... arguments) {

        Logger logger = getLogger(LogDirectory, tag);
        if (logger != null) {
            logger.info(format, arguments);
        }
    }

}
