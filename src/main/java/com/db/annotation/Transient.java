/*
 * Empty marker allowed only on fields and kept at runtime, so reflection can detect it by presence
 * alone.
 */
package com.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Transient{
	
}
