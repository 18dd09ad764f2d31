/*
 * ViewHolder base that fills its annotated fields with views found in the item view, walking from
 * the concrete class up through its superclasses until it reaches RecyclerView.ViewHolder.
 */
package com.sydeto.ui.multitype.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sydeto.annotation.ResourceId;
import com.sydeto.annotation.ResourceName;

import java.lang.reflect.Field;

/**
 * @abstract
 * - 通过注解自动绑定视图，简化初始化视图操作
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
        Class<?> clazz = getClass();
        // Fields declared in intermediate holder classes are bound too; the loop stops before
        // RecyclerView.ViewHolder's own fields.
        while (clazz != RecyclerView.ViewHolder.class) {
            final Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                int id = 0;
                ResourceId resourceId = f.getAnnotation(ResourceId.class);
                // A ResourceId takes precedence when a field carries both annotations.
                if (resourceId == null) {
                    ResourceName resourceName = f.getAnnotation(ResourceName.class);
                    if (resourceName != null) {
                        // A ResourceName is looked up by name only when its type is "id"; a zero
                        // result from getIdentifier leaves the field unset.
                        if (!resourceName.ignore() && TextUtils.equals("id", resourceName.type())) {
                            id = itemView.getResources().getIdentifier(resourceName.value(),
                                    resourceName.type(), itemView.getContext().getPackageName());
                        }
                        else {
                            continue;
                        }
                    }
                    else {
                        continue;
                    }
                } else {
                    if (!resourceId.ignore()) {
                        id = resourceId.value();
                    } else {
                        continue;
                    }
                }
                if (id != 0) {
                    try {
                        f.set(this, itemView.findViewById(id));
                    } catch (Exception e) {
                        // A reflection failure is rethrown unchecked with the id and the field, so
                        // a field of the wrong type fails when the holder is built.
                        throw new RuntimeException("Could not set view " + "(" + id + ") to " + f, e);
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
