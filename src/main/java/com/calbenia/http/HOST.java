/*
 * Runtime annotation on a service interface that supplies its base URLs per environment, which
 * OkData.create reads by reflection.
 */
package com.calbenia.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface HOST {

    String releaseUrl();

    String testUrl() default "";

    String preUrl() default "";

}
