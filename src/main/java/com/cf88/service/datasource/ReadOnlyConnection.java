/*
 * Runtime-retained annotation for methods or types, with one boolean attribute follow that
 * defaults to false.
 */
package com.cf88.service.datasource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public  @interface ReadOnlyConnection {
    
    public boolean follow() default false;
}
