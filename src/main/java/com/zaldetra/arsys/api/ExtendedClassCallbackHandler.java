package com.zaldetra.arsys.api;

import java.lang.reflect.Field;

/**
 * Implemented by a registered extending class that wants to follow how ExtendedClassRegistry
 * copies a built-in object into it.
 */
public interface ExtendedClassCallbackHandler {
    void beforeFieldsSet(Class<?> superClass);

    void afterFieldsSet(Class<?> superClass);

    void beforeFieldSet(Field field);

    void afterFieldSet(Field field);

    void afterInstanceConstructed();
}
