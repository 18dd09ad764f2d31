/*
 * Wraps one Android SharedPreferences file opened in private mode. Each typed getter maps to the
 * matching SharedPreferences getter, and each setter or removal builds its own editor that is
 * applied asynchronously. The config name given at construction both opens the file and is
 * returned by getConfigName.
 */
package com.sydeto.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 封装SharedPreferences
 */
public class SharedPreferencesImpl implements ISharedPreferences {

  private String mConfigName = null;
  /**
   * Obtained once in init; every read and edit goes through this handle.
   */
  private SharedPreferences mSharedPref = null;

  /**
   * 构造函数
   *
   * @param configName Config名称
   * @param context Context实例
   */
  public SharedPreferencesImpl(String configName, Context context) {
    // MODE_PRIVATE restricts the file to the calling app.
    init(configName, context, Context.MODE_PRIVATE);
  }

  /**
   * 异步提交修改
   *
   * @param editor SharedPreferences操作实例
   */
  private void applyToEditor(SharedPreferences.Editor editor) {

      // apply updates the in-memory values at once and writes to disk in the background, so a
      // following get sees the new value but no write error is reported back.
      editor.apply();

  }

  /**
   * 初始化
   *
   * @param configName Config名称
   * @param context Context实例
   * @param mode Config操作模式
   */
  private void init(String configName, Context context, int mode) {
    mConfigName = configName;
    mSharedPref = context.getSharedPreferences(mConfigName, mode);
  }

  @Override public boolean getBooleanValue(String key, boolean defaultValue) {
    // Getters return defaultValue when the key is absent; a key stored under another type makes
    // SharedPreferences throw ClassCastException.
    return mSharedPref.getBoolean(key, defaultValue);
  }

  @Override public String getConfigName() {
    return mConfigName;
  }

  @Override public float getFloatValue(String key, float defaultValue) {
    return mSharedPref.getFloat(key, defaultValue);
  }

  @Override public int getIntValue(String key, int defaultValue) {
    return mSharedPref.getInt(key, defaultValue);
  }

  @Override public long getLongValue(String key, long defaultValue) {
    return mSharedPref.getLong(key, defaultValue);
  }

  @Override public String getStringValue(String key, String defaultValue) {
    return mSharedPref.getString(key, defaultValue);
  }

  @Override public void removes(List<String> keyList) {
    // All removals share one editor and land in a single apply; an empty list still applies an
    // editor with no changes.
    SharedPreferences.Editor editor = mSharedPref.edit();

    for (String key : keyList) {
      editor.remove(key);
    }

    applyToEditor(editor);
  }

  @Override public void setBooleanValue(String key, boolean value) {
    // Each setter opens a fresh editor and applies it, so two setters called in a row make two
    // separate applies.
    SharedPreferences.Editor editor = mSharedPref.edit();

    editor.putBoolean(key, value);

    applyToEditor(editor);
  }

  @Override public void setFloatValue(String key, float value) {
    SharedPreferences.Editor editor = mSharedPref.edit();

    editor.putFloat(key, value);

    applyToEditor(editor);
  }

  @Override public void setIntValue(String key, int value) {
    SharedPreferences.Editor editor = mSharedPref.edit();

    editor.putInt(key, value);

    applyToEditor(editor);
  }

  @Override public void setLongValue(String key, long value) {
    SharedPreferences.Editor editor = mSharedPref.edit();

    editor.putLong(key, value);

    applyToEditor(editor);
  }

  @Override public void setStringValue(String key, String value) {
    SharedPreferences.Editor editor = mSharedPref.edit();

    // Putting a null String makes SharedPreferences remove the key.
    editor.putString(key, value);

    applyToEditor(editor);
  }
}
