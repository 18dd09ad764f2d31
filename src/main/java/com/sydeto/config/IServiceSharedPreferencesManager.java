package com.sydeto.config;

/**
 * 获取ServiceSharedPreferences属性
 * 
 */
public interface IServiceSharedPreferencesManager
{

    /**
     * 获取ServiceSharedPreferences
     * 
     * @return ServiceSharedPreferences
     */
    public ISharedPreferences getSharedPreference();
}
