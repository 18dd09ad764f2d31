/*
 * Generic RecyclerView adapter base that holds a data list and can wrap it with one header row at
 * position 0 and one footer row at the last position. getItem and getItemCount map adapter
 * positions onto the list, shifting by one when a header exists, and indexOf reverses that
 * mapping. The header and footer views are passed to the Head and Foot providers registered in the
 * constructor, while the Head and Foot marker objects only decide whether those rows exist. The
 * data methods read positions before changing the list, so the notifications match the old and new
 * layouts.
 */
package com.sydeto.ui.multitype;

import android.support.annotation.NonNull;
import android.view.View;

import com.sydeto.ui.multitype.model.Foot;
import com.sydeto.ui.multitype.model.Head;
import com.sydeto.ui.multitype.provider.FootProvider;
import com.sydeto.ui.multitype.provider.HeadProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * @abstract
 * - 封装的Adapter,根据数据类型注册相应的Provider
 * - 扩展了最底部和头部视图
 */
public abstract class BaseMultiAdapter<T> extends MultiTypeAdapter {

    /**
     * Subclasses read this list directly, and setData swaps in the caller's list itself.
     */
    protected List<T> all = new ArrayList<>();

    private Foot foot;
    private Head head;

    public BaseMultiAdapter() {
        register(Foot.class, new FootProvider());
        register(Head.class, new HeadProvider());
    }

    @Override
    public final Object getItem(int position) {
        // With a header, a footer and three data items the count is 5: position 0 is the header, 4
        // is the footer, and 1 to 3 map to data items 0 to 2.
        return position == 0 && head != null ?
                head : position == getItemCount() - 1
                && foot != null ? foot : getObject(head != null ? (position - 1) : position);
    }

    public T getObject(int position) {
        return all.get(position);
    }

    @Override
    public final int getItemCount() {
        int count = getObjectCount();
        if (foot != null) {
            count += 1;
        }
        if (head != null) {
            count += 1;
        }
        return count;
    }

    public int getObjectCount() {
        return all == null ? 0 : all.size();
    }

    public int indexOf(@NonNull Object data) {
        int index;
        // Head and foot match by identity. Data not in the list yields -1, with or without a
        // header.
        if (data == head) {
            index = 0;
        } else if (data == foot) {
            index = getItemCount() - 1;
        } else {
            index = all.indexOf(data);
            if (hasHeader() && index != -1) {
                index += 1;
            }
        }
        return index;
    }

    public void addFooter(View footView) {
        FootProvider provider = delegate
                .getProviderByClass(Foot.class);
        //注意往Provider设置数据
        provider.addFooter(footView);
        // The count is read before foot is set, so with no footer it is the new footer's position;
        // with a footer it is one past it.
        int position = getItemCount();
        if (foot == null) {
            foot = new Foot();
            notifyItemInserted(position);
        } else {
            notifyItemChanged(position - 1);
        }
    }

    public void removeFooter() {
        if (foot != null) {
            int position = getItemCount();
            foot = null;
            notifyItemRemoved(position - 1);
        }
    }

    public void addHead(View headView) {
        HeadProvider provider = delegate
                .getProviderByClass(Head.class);
        provider.addHead(headView);
        if (head == null) {
            head = new Head();
            notifyItemInserted(0);
        } else {
            notifyItemChanged(0);
        }
    }

    public void removeHead() {
        if (head != null) {
            head = null;
            notifyItemRemoved(0);
        }
    }

    public boolean hasHeader() {
        return head != null;
    }

    //============================================================================================//
    //---------------------------------------facade methods---------------------------------------//
    //============================================================================================//
    public void updateData(List<T> data) {
        if (data != null) {
            clear();
            addData(data);
        }
    }

    public void addData(List<T> data) {
        // New items go after the last data row and before any footer; a header, two items and a
        // footer give a count of 4, so insertion starts at 3.
        int position = getItemCount() - (foot == null ? 0 : 1);
        all.addAll(data);
        notifyItemRangeInserted(position, data.size());
    }

    public void clear() {
        Foot oldFoot = foot;
        Head oldHead = head;
        // The header and footer are nulled during removal so that the range covers every old row,
        // then restored and inserted again along with the now empty list.
        int position = getItemCount();
        all.clear();
        foot = null;
        head = null;
        notifyItemRangeRemoved(0, position);
        foot = oldFoot;
        head = oldHead;
        notifyItemRangeInserted(0, getItemCount());
    }

    public void setData(List<T> list) {
        this.all = list;
        notifyDataSetChanged();
    }
}
