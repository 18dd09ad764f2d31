package com.sydeto.ui.multitype;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Lookup is by exact class, so a subclass of a registered class does not match. getProviderByClass
 * may return null for unregistered classes.
 */
public interface TypePool {
    /**
     * 注册指定Class对象的provider
     *
     * @param clazz    项目的class
     * @param provider 这种类型的项目对应的Provider
     */
    void register(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider);

    /**
     * @return 类型的注册信息
     */
    @NonNull
    ArrayList<Class<?>> getContents();

    /**
     * @return 类型对应的ItemViewProvider
     */
    @NonNull
    ArrayList<ItemViewProvider> getProviders();

    /**
     * 返回指定类型在已注册类型中的位置
     *
     * @param clazz 项目的Class对象
     * @return the first position that is clazz (Exactly)
     */
    int indexOf(@NonNull Class<?> clazz);

    /**
     * @return 对应的ItemViewProvider，未注册时可能为null
     */
    <T extends ItemViewProvider> T getProviderByClass(@NonNull Class<?> clazz);

    /**
     * 根据位置返回Provider
     *
     * @param index Provider的位置
     * @return 对应位置的Provider
     */
    ItemViewProvider getProviderByIndex(int index);
}
