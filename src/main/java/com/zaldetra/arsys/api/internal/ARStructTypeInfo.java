package com.zaldetra.arsys.api.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that crosses the wire as a plain struct: ARTypeMgr turns it into an Object[] of
 * NumberOfMembers slots, one per field marked with {@link ARStructMemTypeInfo}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ARStructTypeInfo {
    String Name();
    int NumberOfMembers();
}
