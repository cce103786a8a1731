/*
 * Routes the framework's log calls through a swappable bridge. It starts on a bridge that writes
 * to android.util.Log and switches to one backed by the standard logger service once attachService
 * finds that service. Each level method (v, d, i, w, e) forwards to the current bridge, and the
 * throwable variants can instead fold a short text description of the exception into the message.
 * Setting methods reach the bridge only while no lock password is stored, so lockSetting freezes
 * configuration until unlockSetting is given the same string. The level constants use the same
 * values as android.util.Log.
 */
package com.elrotec.framework.plugable;

import android.util.Log;

import com.elrotec.framework.foundation.Framework;
import com.elrotec.framework.versionsafe.AvailableAfterVersion;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

/**
 * 日志记录工具接口，默认使用Android自身日志记录类记录日志。<br>
 * <p>
 * 可调用 {@link Logger#attachService()} 在标准的Logger服务（{@code .standard.ILogger}）可用时，
 * 改由标准服务记录日志。<br>
 * <p>
 * 设置方法支持加锁：调用{@link Logger#lockSetting(String)}后，设置方法将不再有效，
 * 直到以相同密码调用{@link Logger#unlockSetting(String)}。
 */
public class Logger {

    /**
     * Log等级：{@code VERBOSE}级别日志
     */
    public static final int VERBOSE = 2;

    /**
     * Log等级：{@code DEBUG}级别日志
     */
    public static final int DEBUG = 3;

    /**
     * Log等级：{@code INFO}级别日志
     */
    public static final int INFO = 4;

    /**
     * Log等级：{@code WARN}级别日志
     */
    public static final int WARN = 5;

    /**
     * Log等级：{@code ERROR}级别日志
     */
    public static final int ERROR = 6;

    /**
     * Current output target; every logging and setting call goes through it, and attachService is
     * the only place that replaces it.
     */
    private static LoggerBridge bridge = new DefaultLoggerBridge();
    /**
     * When true, the throwable overloads pass a text label instead of the Throwable, so no stack
     * trace reaches the bridge.
     */
    private static boolean hideSensitiveExceptionInfo = false;
    /**
     * Null means unlocked; any non-null value is the password that unlockSetting must match.
     */
    private static String settingLockPasswd = null;

    /**
     * All members are static, so no instance is ever needed.
     */
    private Logger() {
    }

    /**
     * 若标准的Logger服务{@code .standard.ILogger}可用，则改由标准服务记录日志。
     */
    public static void attachService() {
        // If the service is not available the current bridge stays in place, so calling this does
        // nothing on setups without the service.
        if (Framework.getInstance().isServiceAvailable(".standard.ILogger")) {
            // The new bridge starts from its own state, and nothing set on the previous bridge is
            // carried over, such as enable(false) on the default one. Apply settings after this
            // call. The setting lock does not guard this replacement.
            bridge = new StandardLoggerBridge();
        }
    }

    /**
     * 输出DEBUG级别日志。
     */
    public static void d(String tag, String msg) {
        bridge.d(tag, msg);
    }

    /**
     * 输出DEBUG级别日志。
     */
    public static void d(String tag, String msg, Throwable tr) {
        // Every throwable overload follows this pattern: with hiding on, the exception is reduced
        // to text and the two-argument bridge method is used.
        if (hideSensitiveExceptionInfo) {
            // For example, msg "load failed" with a FileNotFoundException becomes "load failed
            // [invalid file]".
            bridge.d(tag, msg + " [" + filterSensitiveInfo(tr) + "]");
        } else {
            bridge.d(tag, msg, tr);
        }
    }

    /**
     * 输出ERROR级别日志。
     */
    public static void e(String tag, String msg) {
        bridge.e(tag, msg);
    }

    /**
     * 输出ERROR级别日志。
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (hideSensitiveExceptionInfo) {
            bridge.e(tag, msg + " [" + filterSensitiveInfo(tr) + "]");
        } else {
            bridge.e(tag, msg, tr);
        }
    }

    /**
     * 允许当前框架输出Log信息，默认允许。
     */
    public static void enable(boolean enable) {
        // Like every setter here, a call made while locked is dropped without any error or log.
        if (settingLockPasswd == null) {
            bridge.enable(enable);
        }
    }

    /**
     * 进行异常信息过滤。
     */
    private static String filterSensitiveInfo(Throwable tr) {
        // Maps certain exception types to fixed labels so their messages are not logged; the
        // checks use instanceof, so subclasses get the same label.
        if (tr instanceof FileNotFoundException) {
            return "invalid file";
        } else if (tr instanceof JarException) {
            return "invalid jar";
        } else if (tr instanceof MissingResourceException) {
            return "invalid resource";
        } else if (tr instanceof NotOwnerException) {
            return "invalid owner";
        } else if (tr instanceof ConcurrentModificationException) {
            return "invalid modification";
        } else if (tr instanceof BindException) {
            return "invalid bind";
        } else if (tr instanceof OutOfMemoryError) {
            return "invalid memory";
        } else if (tr instanceof StackOverflowError) {
            return "invalid stack";
        } else if (tr instanceof SQLException) {
            return "invalid sql";
        } else {
            // Any other throwable keeps its toString text, which includes its message, for example
            // "java.io.IOException: disk full".
            return tr.toString();
        }
    }

    /**
     * 是否隐藏敏感的异常信息，默认值为“false”。
     */
    public static void hideSensitiveExceptionInfo(boolean hide) {
        // The hide flag is itself a locked setting, so locking after turning it on keeps exception
        // details hidden until the same password unlocks.
        if (settingLockPasswd == null) {
            hideSensitiveExceptionInfo = hide;
        }
    }

    /**
     * 输出INFO级别日志。
     */
    public static void i(String tag, String msg) {
        bridge.i(tag, msg);
    }

    /**
     * 输出INFO级别日志。
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (hideSensitiveExceptionInfo) {
            bridge.i(tag, msg + " [" + filterSensitiveInfo(tr) + "]");
        } else {
            bridge.i(tag, msg, tr);
        }
    }

    /**
     * 锁定设置接口。调用此方法后，设置方法将不再有效，直到以相同密码调用{@link Logger#unlockSetting(String)}。
     * 已锁定时再次调用无效。
     *
     * @param passwd 密码。
     */
    @AvailableAfterVersion("0.8.0")
    public static void lockSetting(String passwd) {
        // Only the first lock counts, and a later lock with another password does not replace it.
        // Passing null leaves settings unlocked because null is the unlocked marker.
        if (settingLockPasswd == null) {
            settingLockPasswd = passwd;
        }
    }

    /**
     * 设置日志的基础目录。
     */
    public static void setBaseDir(String dir) {
        if (settingLockPasswd == null) {
            bridge.setBaseDir(dir);
        }
    }

    /**
     * 设置保留文件的最大数量。
     */
    public static void setFileAmount(int amount) {
        if (settingLockPasswd == null) {
            bridge.setFileAmount(amount);
        }
    }

    /**
     * 设置保留文件大小最大值。
     */
    public static void setFileMaxSize(long size) {
        if (settingLockPasswd == null) {
            bridge.setFileMaxSize(size);
        }
    }

    /**
     * 设置保留文件最长时间。
     */
    public static void setFileRemainPeriod(int period) {
        if (settingLockPasswd == null) {
            bridge.setFileRemainPeriod(period);
        }
    }

    /**
     * 设置日志级别。
     */
    public static void setLogLevel(int level) {
        if (settingLockPasswd == null) {
            bridge.setLogLevel(level);
        }
    }

    /**
     * 设置是否在控制台输出Log信息。
     */
    public static void setWriteConsole(boolean enable) {
        if (settingLockPasswd == null) {
            bridge.setWriteConsole(enable);
        }
    }

    /**
     * 解锁设置接口。
     *
     * @param passwd 锁定时设置的密码。
     */
    @AvailableAfterVersion("0.8.0")
    public static void unlockSetting(String passwd) {
        // A null argument never unlocks, and a wrong password is ignored silently; the comparison
        // is exact and case-sensitive.
        if (passwd != null && passwd.equals(settingLockPasswd)) {
            settingLockPasswd = null;
        }
    }

    /**
     * 输出VERBOSE级别日志。
     */
    public static void v(String tag, String msg) {
        bridge.v(tag, msg);
    }

    /**
     * 输出VERBOSE级别日志。
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (hideSensitiveExceptionInfo) {
            bridge.v(tag, msg + " [" + filterSensitiveInfo(tr) + "]");
        } else {
            bridge.v(tag, msg, tr);
        }
    }

    /**
     * 输出WARN级别日志。
     */
    public static void w(String tag, String msg) {
        bridge.w(tag, msg);
    }

    /**
     * 输出WARN级别日志。
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (hideSensitiveExceptionInfo) {
            bridge.w(tag, msg + " [" + filterSensitiveInfo(tr) + "]");
        } else {
            bridge.w(tag, msg, tr);
        }
    }

    // Private Class: DefaultLoggerBridge
    private static class DefaultLoggerBridge extends LoggerBridge {

        // Private data
        private boolean defaultModeEnabled = true;

        // Implements LoggerBridge
        @Override
        void d(String tag, String msg) {
            // Every output method of this bridge checks this flag first; it starts true, so
            // logging works before any setting is applied.
            if (defaultModeEnabled) {
                Log.d(tag, msg);
            }
        }

        @Override
        void d(String tag, String msg, Throwable tr) {
            if (defaultModeEnabled) {
                Log.d(tag, msg, tr);
            }
        }

        @Override
        void e(String tag, String msg) {
            if (defaultModeEnabled) {
                Log.e(tag, msg);
            }
        }

        @Override
        void e(String tag, String msg, Throwable tr) {
            if (defaultModeEnabled) {
                Log.e(tag, msg, tr);
            }
        }

        @Override
        void enable(boolean enable) {
            // enable can both clear and restore the flag.
            this.defaultModeEnabled = enable;
        }

        @Override
        void i(String tag, String msg) {
            if (defaultModeEnabled) {
                Log.i(tag, msg);
            }
        }

        @Override
        void i(String tag, String msg, Throwable tr) {
            if (defaultModeEnabled) {
                Log.i(tag, msg, tr);
            }
        }

        /**
         * The file settings and the level have no effect on this bridge, so it writes every level
         * it is asked to.
         */
        @Override
        void setBaseDir(String dir) {
            // No effect
        }

        @Override
        void setFileAmount(int amount) {
            // No effect
        }

        @Override
        void setFileMaxSize(long size) {
            // No effect
        }

        @Override
        void setFileRemainPeriod(int period) {
            // No effect
        }

        @Override
        void setLogLevel(int level) {
            // No effect
        }

        @Override
        void setWriteConsole(boolean enable) {
            // Shares the flag with enable but can only clear it: once the flag is false,
            // setWriteConsole(true) leaves it false, and only enable(true) turns output back on.
            if (defaultModeEnabled) {
                defaultModeEnabled = enable;
            }
        }

        @Override
        void v(String tag, String msg) {
            if (defaultModeEnabled) {
                Log.v(tag, msg);
            }
        }

        @Override
        void v(String tag, String msg, Throwable tr) {
            if (defaultModeEnabled) {
                Log.v(tag, msg, tr);
            }
        }

        @Override
        void w(String tag, String msg) {
            if (defaultModeEnabled) {
                Log.w(tag, msg);
            }
        }

        @Override
        void w(String tag, String msg, Throwable tr) {
            if (defaultModeEnabled) {
                Log.w(tag, msg, tr);
            }
        }
    }

    // Package Class: LoggerBridge
    abstract static class LoggerBridge {

        // Constructor
        LoggerBridge() {
        }

        // For Internal Use
        abstract void d(String tag, String msg);

        /**
         * Each abstract method matches one public Logger method with the same arguments, so a new
         * setting or level needs a method here, in each subclass and in Logger.
         */
        abstract void d(String tag, String msg, Throwable tr);

        abstract void e(String tag, String msg);

        abstract void e(String tag, String msg, Throwable tr);

        abstract void enable(boolean enable);

        abstract void i(String tag, String msg);

        abstract void i(String tag, String msg, Throwable tr);

        abstract void setBaseDir(String dir);

        abstract void setFileAmount(int amount);

        abstract void setFileMaxSize(long size);

        abstract void setFileRemainPeriod(int period);

        abstract void setLogLevel(int level);

        abstract void setWriteConsole(boolean enable);

        abstract void v(String tag, String msg);

        abstract void v(String tag, String msg, Throwable tr);

        abstract void w(String tag, String msg);

        abstract void w(String tag, String msg, Throwable tr);
    }
}
