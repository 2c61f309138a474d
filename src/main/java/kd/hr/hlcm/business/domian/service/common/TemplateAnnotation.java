/*
 * Tags a template class with its operation key, kept at run time so reflection can read it.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 多选确认模板对应的操作
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TemplateAnnotation {
    String operateKey();
}
