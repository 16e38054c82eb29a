package com.zaldetra.arsys.api.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A member of an {@link ARStructTypeInfo} struct, kept in slot Offset of its variant. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ARStructMemTypeInfo {
    String Name();
    int Offset();
}
