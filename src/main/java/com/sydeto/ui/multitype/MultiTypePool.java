/*
 * Two parallel lists keep each class and its provider at the same index, which MultiTypeAdapter
 * uses as the view type. Registering a class already present replaces its provider in place, so
 * its index stays the same; a new class is appended to both lists.
 */
package com.sydeto.ui.multitype;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * The registered item classes and their providers, in registration order; a class registered
 * again gets the new provider.
 */
public class MultiTypePool implements TypePool {
    private final ArrayList<Class<?>> contents = new ArrayList<>();
    private final ArrayList<ItemViewProvider> providers = new ArrayList<>();

    @Override
    public void register(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider) {
        int index = contents.indexOf(clazz);
        if (index >= 0) {
            providers.set(index, provider);
        } else {
            contents.add(clazz);
            providers.add(provider);
        }
    }

    @NonNull
    @Override
    public ArrayList<Class<?>> getContents() {
        // The live list is returned, so changes made through it alter the pool.
        return contents;
    }

    @NonNull
    @Override
    public ArrayList<ItemViewProvider> getProviders() {
        return providers;
    }

    @Override
    public int indexOf(@NonNull Class<?> clazz) {
        return contents.indexOf(clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ItemViewProvider> T getProviderByClass(@NonNull Class<?> clazz) {
        int index = indexOf(clazz);
        // An unregistered class gives null here, while getProviderByIndex throws on an index out
        // of range.
        return index < 0 ? null : (T) providers.get(index);
    }

    @Override
    public ItemViewProvider getProviderByIndex(int index) {
        return providers.get(index);
    }
}
