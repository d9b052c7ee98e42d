package com.cf88.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * the table of an entity; with shading, the table is tableName_000k, k = hash of shadingFiled's value mod nodes
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

	String tableName();

	boolean shading() default false;

	/**
	 * The field whose value picks the table; read only when shading is true.
	 */
	String shadingFiled() default "";

	int nodes() default 8;
}
