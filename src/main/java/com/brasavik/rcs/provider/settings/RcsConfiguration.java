/*
 * Runtime-retained method annotation tagging a method with a Version, defaulting to RCS_5_1.
 */
package com.brasavik.rcs.provider.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@interface RcsConfiguration {

    Version value() default Version.RCS_5_1;

}
