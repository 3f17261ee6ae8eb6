/*
 * Annotation kept at runtime so reflection can read it on a method; it holds one or more view IDs.
 */
package com.library.framework.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 反应控件 单击事件，int[] value 为需要绑定的控件ID
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Click {
  int[] value();
}
