/*
 * Marker annotation with the default CLASS retention, so reflection cannot see it at runtime.
 */
package com.weltazo.wflibrary.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.TYPE, ElementType.FIELD})
public @interface Api {}
