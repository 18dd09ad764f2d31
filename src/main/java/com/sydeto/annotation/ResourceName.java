package com.sydeto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源注解,通过资源名字注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface ResourceName {
    /**
     * 资源的名字，默认为 ""。
     *
     * @return 资源名字
     */
    String value() default "";

    /**
     * 资源的类型
     *
     * @return id
     */
    String type() default "id";

    /**
     * 是否忽略当前名字的注解
     *
     * @return false
     */
    boolean ignore() default false;
}
