package com.elrotec.plugable.api.standard;

/**
 * The standard logging service that a plugin may expose as ".standard.ILogger"; Logger switches to
 * it through StandardLoggerBridge.
 */
public interface ILogger {
    /**
     * Each level also has a form taking a Throwable, so callers need not fold a stack trace into
     * msg.
     */
    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void enable(boolean enable);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void setBaseDir(String dir);

    /**
     * The file settings take bare numbers; this interface fixes no unit or range for them.
     */
    void setFileAmount(int amount);

    void setFileMaxSize(long size);

    void setFileRemainPeriod(int period);

    void setLogLevel(int level);

    void setWriteConsole(boolean enable);

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);
}
