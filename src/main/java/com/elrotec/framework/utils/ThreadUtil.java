/*
 * Runs a Runnable on the caller's thread, on a new thread for each call, or by posting it to a
 * Handler created in prepareForRun. runOnThread dispatches by ThreadType. UI posts are logged and
 * dropped until prepareForRun has been called.
 */
package com.elrotec.framework.utils;

import android.os.Handler;
import android.os.Looper;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.versionsafe.AvailableAfterVersion;

/**
 * Tools for thread operations.
 */
public class ThreadUtil {

  private static final String TAG = "ThreadUtil";

  private static Handler handler = null;

  private ThreadUtil() {
  }

  public static boolean isMainThread() {
    return (Looper.getMainLooper().getThread() == Thread.currentThread());
  }

  public static void prepareForRun() {
    // new Handler() binds to the Looper of the calling thread, so runOnUiThread posts reach
    // whichever thread called this.
    handler = new Handler();
  }

  @AvailableAfterVersion("0.9.3")
  public static void runOnNewBackgroundThread(final Runnable runnable) {
    // Every call starts a separate thread, with no pooling.
    new Thread() {
      @Override
      public void run() {
        runnable.run();
      }
    }.start();
  }

  @AvailableAfterVersion("0.9.4")
  public static void runOnThread(Runnable runnable, ThreadType threadType) {
    if (threadType == ThreadType.CurrentThread) {
      runnable.run();
    } else if (threadType == ThreadType.BackgroundThread) {
      runOnNewBackgroundThread(runnable);
    } else if (threadType == ThreadType.UiThread) {
      runOnUiThread(runnable);
    } else {
      // A null threadType also ends here, since it matches no branch.
      Logger.w(TAG, "Thread type not support: " + threadType);
    }
  }

  public static void runOnUiThread(Runnable runnable) {
    if (handler == null) {
      Logger.w(TAG, "Need prepare for run before using");
    } else {
      handler.post(runnable);
    }
  }

  @AvailableAfterVersion("0.9.4")
  public enum ThreadType {
    CurrentThread,
    UiThread,
    BackgroundThread
  }
}
