package com.sydeto.config;

/**
 * 常驻服务进程 SharedPreferences 常量类
 */
public class ServiceSharedPreferencesConstants {

    /**
     * Config名称
     */
    public static final String CONFIG_NAME = "service_sp";
}
