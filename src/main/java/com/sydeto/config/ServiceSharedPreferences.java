/*
 * Routes every typed read, write and removal for one named config either to a local
 * SharedPreferencesImpl or to the matching ConfigProvider static method. The choice is made again
 * on each call by asking ProcessUtil.isServiceProcess about the application context, so one
 * instance serves whichever answer that check gives. On the ConfigProvider path the key, value or
 * default is passed along with the config name taken from the local instance and with the context.
 */
package com.sydeto.config;

import android.content.Context;

import com.sydeto.provider.ConfigProvider;
import com.sydeto.util.ProcessUtil;

import java.util.List;

/**
 * 常驻服务进程 SharedPreferencesImpl 重载
 *
 */
public class ServiceSharedPreferences implements ISharedPreferences {

  private Context mContext = null;
  /**
   * Created in the constructor even when calls never take the local path, because getConfigName
   * always reads the name from it.
   */
  private SharedPreferencesImpl mSharedPreferences = null;

  /**
   * context must be non-null, since every call dereferences it through getApplicationContext.
   */
  public ServiceSharedPreferences(String configName, Context context) {
    mContext = context;
    mSharedPreferences = new SharedPreferencesImpl(configName, mContext);
  }

  @Override public boolean getBooleanValue(String key, boolean defaultValue) {
    // Checked on each call rather than stored, so every get or set pays for one process check.
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      return mSharedPreferences.getBooleanValue(key, defaultValue);
    } else {
      // The caller's default is passed on unchanged; what this path returns for a missing key
      // depends on ConfigProvider.
      return ConfigProvider.getBooleanValue(key, defaultValue, getConfigName(), mContext);
    }
  }

  @Override public String getConfigName() {
    // Always answered locally and never through ConfigProvider; the name was fixed at
    // construction.
    return mSharedPreferences.getConfigName();
  }

  @Override public float getFloatValue(String key, float defaultValue) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      return mSharedPreferences.getFloatValue(key, defaultValue);
    } else {
      return ConfigProvider.getFloatValue(key, defaultValue, getConfigName(), mContext);
    }
  }

  @Override public int getIntValue(String key, int defaultValue) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      return mSharedPreferences.getIntValue(key, defaultValue);
    } else {
      return ConfigProvider.getIntValue(key, defaultValue, getConfigName(), mContext);
    }
  }

  @Override public long getLongValue(String key, long defaultValue) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      return mSharedPreferences.getLongValue(key, defaultValue);
    } else {
      return ConfigProvider.getLongValue(key, defaultValue, getConfigName(), mContext);
    }
  }

  @Override public String getStringValue(String key, String defaultValue) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      return mSharedPreferences.getStringValue(key, defaultValue);
    } else {
      return ConfigProvider.getStringValue(key, defaultValue, getConfigName(), mContext);
    }
  }

  @Override public void removes(List<String> keyList) {
    // On the local path keyList is iterated, so it must not be null there.
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      mSharedPreferences.removes(keyList);
    } else {
      ConfigProvider.removes(keyList, getConfigName(), mContext);
    }
  }

  @Override public void setBooleanValue(String key, boolean value) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      // Local writes go through SharedPreferencesImpl, which applies them asynchronously.
      mSharedPreferences.setBooleanValue(key, value);
    } else {
      ConfigProvider.setBooleanValue(key, value, getConfigName(), mContext);
    }
  }

  @Override public void setFloatValue(String key, float value) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      mSharedPreferences.setFloatValue(key, value);
    } else {
      ConfigProvider.setFloatValue(key, value, getConfigName(), mContext);
    }
  }

  @Override public void setIntValue(String key, int value) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      mSharedPreferences.setIntValue(key, value);
    } else {
      ConfigProvider.setIntValue(key, value, getConfigName(), mContext);
    }
  }

  @Override public void setLongValue(String key, long value) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      mSharedPreferences.setLongValue(key, value);
    } else {
      ConfigProvider.setLongValue(key, value, getConfigName(), mContext);
    }
  }

  @Override public void setStringValue(String key, String value) {
    if (ProcessUtil.isServiceProcess(mContext.getApplicationContext())) {
      mSharedPreferences.setStringValue(key, value);
    } else {
      // Same branching as the other setters; a null value is handed on unchanged to whichever path
      // is taken.
      ConfigProvider.setStringValue(key, value, getConfigName(), mContext);
    }
  }
}
