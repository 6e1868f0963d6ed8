/*
 * Wraps a LogTool with one fixed tag, so callers log debug, info and error messages without
 * repeating it; each method forwards to the matching tag-taking LogTool call.
 */
package bradaza.core.context;

import bradaza.core.tool.LogTool;

public class ContextLog {

    private LogTool logTool;
    private String tag;

    public ContextLog(LogTool logTool, String tag) {
        this.logTool = logTool;
        this.tag = tag;
    }

    public void debug(String message) {
        this.logTool.debugToTag(tag, message);
    }

    public void debug(String format, Object... arguments) {
        this.logTool.debugToTag(tag, format, arguments);
    }

    public void info(String message) {
        this.logTool.infoToTag(tag, message);
    }

    public void info(String format, Object... arguments) {
        this.logTool.infoToTag(tag, format, arguments);
    }

    public void error(String message) {
        this.logTool.errorToTag(tag, message);
    }

    /**
     * Java picks this fixed-arity overload over the varargs one when the second argument is a
     * Throwable.
     */
    public void error(String message, Throwable exception) {
        this.logTool.errorToTag(tag, message, exception);
    }

    public void error(String format, Object... arguments) {
        this.logTool.errorToTag(tag, format, arguments);
    }
}
