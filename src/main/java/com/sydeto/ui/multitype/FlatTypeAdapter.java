package com.sydeto.ui.multitype;

import android.support.annotation.NonNull;

/**
 * Maps an item to another class and object for choosing its view holder.
 */
public interface FlatTypeAdapter {

    /**
     * @param data 因某种需求改变ViewHolder对应关系的对象
     * @return 对应的Class
     */
    @NonNull
    Class onFlattenClass(@NonNull Object data);

    /**
     * @param data 因某种需求改变ViewHolder对应关系的对象
     * @return 需求对应的对象
     */
    @NonNull
    Object onFlattenItem(@NonNull Object data);
}
