/*
 * Marks a field as a stored property, kept at runtime for reflection, with an optional column name
 * and default value.
 */
package com.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
	String column() default "";//指定数据库中字段名
	/**
	 * Held as a string whatever the field's own type is.
	 */
	String defaultValue() default "";
}
