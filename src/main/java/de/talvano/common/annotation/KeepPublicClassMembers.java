/*
 * Marker annotation with no members, allowed on types only, kept in class files but not readable
 * by reflection.
 */
package de.talvano.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface KeepPublicClassMembers {
}
