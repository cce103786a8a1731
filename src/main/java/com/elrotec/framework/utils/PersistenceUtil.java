/*
 * Key-value string storage backed by SharedPreferences. init keeps the Application in a static
 * field. getStore then returns a store for the given name, or null with a log line before init.
 * Each store looks up its private preferences file by name on every call, so stores with the same
 * name share data.
 */
package com.elrotec.framework.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.versionsafe.AvailableAfterVersion;

/**
 * Tool to provide key-value store data save and load.
 */
@AvailableAfterVersion("0.9.0")
public class PersistenceUtil {
  private static final String TAG = "PersistenceUtil";

  /**
   * Set by init and read by every later getStore call; it stays null until init runs.
   */
  private static Application application;

  public static IStore getStore(String storeName) {
    IStore store = null;
    if (application == null) {
      Logger.v(TAG, "Tools is not init yet.");
    } else {
      store = new SharedPreferenceStore(application, storeName);
    }
    return store;
  }

  public static void init(Application application) {
    PersistenceUtil.application = application;
  }

  public interface IStore {
    String get(String key);

    void save(String key, String value);
  }

  private static class SharedPreferenceStore implements IStore {

    private Application application;
    private String storeName;

    SharedPreferenceStore(Application application, String storeName) {
      this.storeName = storeName;
      this.application = application;
    }

    @Override
    public String get(String key) {
      SharedPreferences preferences = application.getSharedPreferences(storeName, Context.MODE_PRIVATE);
      // A missing key gives "", so callers cannot tell it apart from a stored empty value.
      return preferences.getString(key, "");
    }

    @Override
    public void save(String key, String value) {
      SharedPreferences preferences = application.getSharedPreferences(storeName, Context.MODE_PRIVATE);
      Editor editor = preferences.edit();
      editor.putString(key, value);
      // commit writes synchronously on the calling thread, and its success flag is ignored.
      editor.commit();
    }
  }
}
