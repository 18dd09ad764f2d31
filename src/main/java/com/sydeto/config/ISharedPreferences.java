package com.sydeto.config;

import java.util.List;

/**
 * 封装SharedPreferences的接口
 */
public interface ISharedPreferences {
    /**
     * 得到boolean值
     * 
     * @param key key值
     * @param defaultValue 默认值
     * @return boolean值
     */
    boolean getBooleanValue(String key, boolean defaultValue);

    /**
     * 得到ISharedPreferences对应的Config名称
     * 
     * @return Config文件名称
     */
    String getConfigName();

    /**
     * 得到float值
     * 
     * @param key key值
     * @param defaultValue 默认值
     * @return float值
     */
    float getFloatValue(String key, float defaultValue);

    /**
     * 得到int值
     * 
     * @param key key值
     * @param defaultValue 默认值
     * @return int值
     */
    int getIntValue(String key, int defaultValue);

    /**
     * 得到long值
     * 
     * @param key key值
     * @param defaultValue 默认值
     * @return long值
     */
    long getLongValue(String key, long defaultValue);

    /**
     * 得到String值
     * 
     * @param key key值
     * @param defaultValue 默认值
     * @return String值
     */
    String getStringValue(String key, String defaultValue);

    /**
     * 删除key列表的值
     * 
     * @param keyList key列表值
     */
    void removes(List<String> keyList);

    /**
     * 设置boolean值
     * 
     * @param key key值
     * @param value value值
     */
    void setBooleanValue(String key, boolean value);

    /**
     * 设置float值
     * 
     * @param key key值
     * @param value value值
     */
    void setFloatValue(String key, float value);

    /**
     * 设置int值
     * 
     * @param key key值
     * @param value value值
     */
    void setIntValue(String key, int value);

    /**
     * 设置long值
     * 
     * @param key key值
     * @param value value值
     */
    void setLongValue(String key, long value);

    /**
     * 设置String值
     * 
     * @param key key值
     * @param value value值
     */
    void setStringValue(String key, String value);

}
