// Stand-in for the cloud SDK's JSON name annotation (device maker's cloud service, not rebuilt); read by ReflectionUtils.
package com.videogo.openapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Serializable {
    String name() default "";
}
