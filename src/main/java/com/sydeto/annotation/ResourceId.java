package com.sydeto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源注解,只注解int类型的id值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface ResourceId {
    /**
     * 资源id的值，默认为 0。
     *
     * @return int
     */
    int value() default 0;

    /**
     * 是否忽略解析当前注解
     *
     * @return false
     */
    boolean ignore() default false;

}
