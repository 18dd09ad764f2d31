/*
 * Holds one ServiceSharedPreferences for the fixed config name service_sp and exposes it two ways:
 * directly through getSharedPreference, and by forwarding every ISharedPreferences call to it
 * unchanged. Callers obtain the instance with getInstance. After that, every read or write goes
 * through the process check inside ServiceSharedPreferences.
 */
package com.sydeto.config;

import android.content.Context;

import java.util.List;

/**
 * 常驻服务进程 SharedPreferences 管理类
 */
public class ServiceSharedPreferencesManager
    implements ISharedPreferences, IServiceSharedPreferencesManager {
  /**
   * Set once in the private constructor and never replaced.
   */
  private ServiceSharedPreferences mServiceSharedPreferences = null;
  /**
   * Created lazily by the first getInstance call and then kept for the life of the class.
   */
  private static ServiceSharedPreferencesManager mServiceSharedPreferencesManager = null;

  /**
   * 构造函数
   *
   * @param context Context实例
   */
  private ServiceSharedPreferencesManager(Context context) {
    mServiceSharedPreferences =
        new ServiceSharedPreferences(ServiceSharedPreferencesConstants.CONFIG_NAME, context);
  }

  /**
   * 得到ServiceSharedPreferencesManager实例
   *
   * @param context Context实例
   * @return ServiceSharedPreferencesManager实例
   */
  public static ServiceSharedPreferencesManager getInstance(Context context) {
    if (null == mServiceSharedPreferencesManager) {
      // Only the first call's context is used, and only its application context is stored. Later
      // calls ignore their argument, but a null context on the first call throws.
      mServiceSharedPreferencesManager = new ServiceSharedPreferencesManager(context.getApplicationContext());
    }

    return mServiceSharedPreferencesManager;
  }

  @Override public boolean getBooleanValue(String key, boolean defaultValue) {
    return mServiceSharedPreferences.getBooleanValue(key, defaultValue);
  }

  /**
   * 获取ServiceSharedPreferences属性
   *
   * @return ServiceSharedPreferences属性
   */
  @Override public ISharedPreferences getSharedPreference() {
    // Returns the same object the forwarding methods use, so writes made through either route
    // reach the same store.
    return mServiceSharedPreferences;
  }

  @Override public String getConfigName() {
    return mServiceSharedPreferences.getConfigName();
  }

  @Override public float getFloatValue(String key, float defaultValue) {
    return mServiceSharedPreferences.getFloatValue(key, defaultValue);
  }

  @Override public int getIntValue(String key, int defaultValue) {
    return mServiceSharedPreferences.getIntValue(key, defaultValue);
  }

  @Override public long getLongValue(String key, long defaultValue) {
    return mServiceSharedPreferences.getLongValue(key, defaultValue);
  }

  @Override public String getStringValue(String key, String defaultValue) {
    return mServiceSharedPreferences.getStringValue(key, defaultValue);
  }

  @Override public void removes(List<String> keyList) {
    // keyList is passed straight through, so the non-null rule of ServiceSharedPreferences.removes
    // applies here too.
    mServiceSharedPreferences.removes(keyList);
  }

  @Override public void setBooleanValue(String key, boolean value) {
    mServiceSharedPreferences.setBooleanValue(key, value);
  }

  @Override public void setFloatValue(String key, float value) {
    mServiceSharedPreferences.setFloatValue(key, value);
  }

  @Override public void setIntValue(String key, int value) {
    mServiceSharedPreferences.setIntValue(key, value);
  }

  @Override public void setLongValue(String key, long value) {
    mServiceSharedPreferences.setLongValue(key, value);
  }

  @Override public void setStringValue(String key, String value) {
    mServiceSharedPreferences.setStringValue(key, value);
  }
}
