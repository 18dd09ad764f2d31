/*
 * Connects RecyclerView to a MultiTypePool of item classes and providers. getItemViewType turns
 * each item's class into its index in the pool. The create, bind and recycle callbacks use that
 * index to find the same provider again. Subclasses supply getItem and register their providers.
 * onFlattenClass and onFlattenItem let a subclass map an item to another class and value before
 * lookup and binding. The TypePool methods pass straight to the pool.
 */
package com.sydeto.ui.multitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A RecyclerView adapter that picks the provider of each item by the item's class.
 */
@SuppressWarnings("unchecked")
public abstract class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements TypePool, FlatTypeAdapter {

    protected final TypePool delegate = new MultiTypePool();

    public abstract Object getItem(int position);

    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = onFlattenClass(getItem(position));
        // This is an exact class match, so a subclass of a registered class is not found and
        // throws here.
        int index = delegate.indexOf(clazz);
        if (index < 0) {
            throw new IllegalStateException(clazz.getName() + " has no registered provider");
        }
        return index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the pool index from getItemViewType, so the same provider creates this
        // holder and later binds it.
        return delegate.getProviderByIndex(viewType).onCreateViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The provider receives the flattened item, which matches the flattened class its index
        // came from.
        Object item = onFlattenItem(getItem(position));
        delegate.getProviderByIndex(holder.getItemViewType()).onBindViewHolder(holder, item);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        delegate.getProviderByIndex(holder.getItemViewType()).onViewRecycled(holder);
    }

    @NonNull
    @Override
    public Class onFlattenClass(@NonNull Object data) {
        return data.getClass();
    }

    @NonNull
    @Override
    public Object onFlattenItem(@NonNull Object data) {
        return data;
    }

    @Override
    public void register(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider) {
        delegate.register(clazz, provider);
    }

    @NonNull
    @Override
    public ArrayList<Class<?>> getContents() {
        return delegate.getContents();
    }

    @NonNull
    @Override
    public ArrayList<ItemViewProvider> getProviders() {
        return delegate.getProviders();
    }

    @Override
    public int indexOf(@NonNull Class<?> clazz) {
        return delegate.indexOf(clazz);
    }

    @Override
    public <T extends ItemViewProvider> T getProviderByClass(@NonNull Class<?> clazz) {
        return delegate.getProviderByClass(clazz);
    }

    @Override
    public ItemViewProvider getProviderByIndex(int index) {
        return delegate.getProviderByIndex(index);
    }
}
