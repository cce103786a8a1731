/*
 * Adapts the bridge calls to the standard ILogger service found through Framework, forwarding each
 * logging and setting call with the same arguments.
 */
package com.elrotec.framework.plugable;

import com.elrotec.framework.foundation.Framework;
import com.elrotec.plugable.api.standard.ILogger;

// Package Class: StandardLoggerBridge
class StandardLoggerBridge extends Logger.LoggerBridge {

    /**
     * Stays null if the lookup finds nothing. Every method then does nothing, so logging through
     * this bridge is silently dropped.
     */
    private ILogger base = null;

    StandardLoggerBridge() {
        // The service is looked up once, here. A service that appears or changes later is not
        // picked up until Logger.attachService creates a new bridge.
        Object service = Framework.getInstance().findService(".standard.ILogger");
        if (service != null) {
            // If the found object is not an ILogger, this cast throws ClassCastException out of
            // the constructor and so out of attachService.
            this.base = (ILogger) service;
            // Forces output on when attaching, so a disabled state left on the previous bridge
            // does not carry over.
            this.base.enable(true);
        }
    }

    @Override
    void d(String tag, String msg) {
        if (this.base != null) {
            this.base.d(tag, msg);
        }
    }

    @Override
    void d(String tag, String msg, Throwable tr) {
        if (this.base != null) {
            this.base.d(tag, msg, tr);
        }
    }

    @Override
    void e(String tag, String msg) {
        if (this.base != null) {
            this.base.e(tag, msg);
        }
    }

    @Override
    void e(String tag, String msg, Throwable tr) {
        if (this.base != null) {
            this.base.e(tag, msg, tr);
        }
    }

    @Override
    void enable(boolean enable) {
        if (this.base != null) {
            this.base.enable(enable);
        }
    }

    @Override
    void i(String tag, String msg) {
        if (this.base != null) {
            this.base.i(tag, msg);
        }
    }

    @Override
    void i(String tag, String msg, Throwable tr) {
        if (this.base != null) {
            this.base.i(tag, msg, tr);
        }
    }

    @Override
    void setBaseDir(String dir) {
        if (this.base != null) {
            this.base.setBaseDir(dir);
        }
    }

    @Override
    void setFileAmount(int amount) {
        if (this.base != null) {
            this.base.setFileAmount(amount);
        }
    }

    @Override
    void setFileMaxSize(long size) {
        if (this.base != null) {
            this.base.setFileMaxSize(size);
        }
    }

    @Override
    void setFileRemainPeriod(int period) {
        if (this.base != null) {
            this.base.setFileRemainPeriod(period);
        }
    }

    @Override
    void setLogLevel(int level) {
        if (this.base != null) {
            this.base.setLogLevel(level);
        }
    }

    @Override
    void setWriteConsole(boolean enable) {
        if (this.base != null) {
            this.base.setWriteConsole(enable);
        }
    }

    @Override
    void v(String tag, String msg) {
        if (this.base != null) {
            this.base.v(tag, msg);
        }
    }

    @Override
    void v(String tag, String msg, Throwable tr) {
        if (this.base != null) {
            this.base.v(tag, msg, tr);
        }
    }

    @Override
    void w(String tag, String msg) {
        if (this.base != null) {
            this.base.w(tag, msg);
        }
    }

    @Override
    void w(String tag, String msg, Throwable tr) {
        if (this.base != null) {
            this.base.w(tag, msg, tr);
        }
    }
}
