/*
 * Annotation kept at runtime on a field for reflection to read; its value falls back to -1 when no
 * ID is given.
 */
package com.library.framework.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 反应控件ViewById
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {
  int value() default -1;
}
