package com.sydeto.ui.multitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 负责ViewHolder的创建与更新。<br/>
 * 由{@link MultiTypeAdapter}根据数据类型选择对应的Provider。<br/>
 * <ul>
 * <li>它为特定类型的数据提供相关的ViewHolder，不像{@link RecyclerView.Adapter}那样负责所有
 * 的数据集合</li>
 * <li>每一个继承自{@link ItemViewProvider}的类都是独立的，可以在不同的
 * {@link RecyclerView}中使用。</li>
 * </ul>
 */
public abstract class ItemViewProvider<C, V extends RecyclerView.ViewHolder> {

    /**
     * Only declared here; this class never assigns it.
     */
    protected RecyclerView.Adapter<V> adapter;

    /**
     * 创建新的{@link RecyclerView.ViewHolder}，此时不为其中的视图赋值。
     *
     * @param layoutInflater 初始化任意的视图
     * @param parent         新建的ViewHolder的父视图
     * @return 提供一个新建的ViewHolder
     */
    @NonNull
    protected abstract V onCreateViewHolder(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup parent);

    /**
     * 将来自Items的数据在ViewHolder中显示出来，不应在此方法中创建ViewHolder。
     *
     * @param holder ViewHolder通过{@link #onCreateViewHolder(LayoutInflater, ViewGroup)}创建
     * @param item   与该ViewHolder对应的数据
     */
    protected abstract void onBindViewHolder(@NonNull V holder, @NonNull C item);


    /**
     * 当ViewHolder被回收时将会清理相关数据,可以不实现此方法
     *
     * @param holder viewHolder
     * @see RecyclerView.Adapter#onViewRecycled(RecyclerView.ViewHolder)
     */
    protected void onViewRecycled(@NonNull V holder) {

    }
}
