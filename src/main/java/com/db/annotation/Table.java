/*
 * Gives an entity class its database table name, kept at runtime for reflection; name has no
 * default, so each use must supply it.
 */
package com.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name() ;//表名
}
