package com.zaldetra.arsys.api;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class is used as a container for all extended domain objects. {@link ExtendedClassRegistry} is intended
 * for clients who have enterprise requirements for internally extending the functionality of the API domain
 * classes without disturbing binary compatibility. Clients can register theirs classes to extend the built-in ones, and
 * if available, API will use them in the execution process
 */
public final class ExtendedClassRegistry {
    /**
     * Hash that keeps default classes mapped to extended ones.
     */
    private Map classMap = new Hashtable();

    /**
     * Source objects whose copy newInstance(T) is making on this thread, mapped to that copy, so that a
     * back-reference in the object graph gets the copy instead of being copied again.
     */
    private final ThreadLocal<Map<Object, Object>> copiesInProgress = ThreadLocal.withInitial(IdentityHashMap::new);

    /**
     * Check if a default class is mapped to an extended one.
     *
     * @param clazz
     *            the default class.
     * @return If the extending class is registered, returns true, otherwise false.
     */
    public boolean isExtendingClassRegistered(Class clazz) {
        // Only a direct key counts; a class whose superclass is registered is not reported.
        return classMap.containsKey(clazz);
    }

    /**
     * Binding a default class to the implementation of an extending one. For example, binding class CustomArrayValue to
     * ArrayValue:
     * <pre>
     * {@code
     *      public class CustomArrayValue extends ArrayValue;
     * }
     * </pre>
     * and let the API to use it:
     * <pre>
     *      ExtendedClassRegistry().registerExtendedClass(ArrayValue.class, CustomArrayValue.class);
     * </pre>
     *
     * @param clazz
     *            The default class, which will be extended.
     * @param extendingClazz
     *            The extended class.
     * @throws IllegalArgumentException
     *            if an extending class is already registered or the extending class is not a true extending class.
     */
    public void registerExtendedClass(Class<?> clazz, Class<?> extendingClazz) throws IllegalArgumentException {
        // When clazz is already mapped, the new class must extend the class currently registered
        // for it, not just clazz. For example, after B is registered for A, registering C for A
        // requires C to extend B, and C then replaces B. Registering B again, or A for itself,
        // throws IllegalArgumentException.
        Class baseClazz = clazz;

        if (classMap.containsKey(baseClazz)) {
            baseClazz = (Class) classMap.get(baseClazz);
        }

        if (extendingClazz.equals(baseClazz)) {
            throw new IllegalArgumentException("Extended class already registered.");
        }

        // asSubclass never returns null and throws ClassCastException for a class that does not
        // extend baseClazz, so reaching put means the subclass test passed. Both classes must be
        // non-null because classMap is a Hashtable.
        if (!extendingClazz.equals(baseClazz) && null != extendingClazz.asSubclass(baseClazz)) {
            classMap.put(clazz, extendingClazz);
        }
    }

    /**
     * Build up a new instance of a given class, using the registered extending class if there is one.
     *
     * @param clazz         The default class
     * @param parameterTypes     The parameter array
     * @param args          The array of objects contained in constructor parameters
     * @param <T>           The class type of the returned value, if any parameterTypes doesn't exist
     * @return A newly allocated instance of {@code T}, {@code null} if it is unable to build the new instance
     */

    protected <T> T newInstance(Class<T> clazz, Class[] parameterTypes, Object...args) {
        // With no args, the no-arg constructor of the registered class is tried first. If that
        // fails, control falls through to the constructor lookup by parameterTypes.
        Class retClass = clazz;

        if (classMap.containsKey(clazz)) {
            retClass = (Class) classMap.get(clazz);
        }

        T result = null;

        if (null == args || 0 == args.length) {
            try {
                return clazz.cast(retClass.newInstance());
            } catch (Throwable t) {
                System.err.println(t);
            }
        }

        try {
            // If the registered class has no usable constructor, the default class is built with
            // the same arguments and then copied into the registered class through newInstance(T).
            // Each failure is printed to standard error, and null is returned only when both
            // attempts throw.
            Constructor constr = retClass.getConstructor(parameterTypes);

            return clazz.cast(constr.newInstance(args));
        } catch (Throwable t1) {
            System.err.println(t1);
            try {
                Constructor constr2 = clazz.getConstructor(parameterTypes);

                return newInstance(clazz.cast(constr2.newInstance(args)));
            } catch (Throwable t2) {
                System.err.println(t2);
            }
        }

        return null;
    }

    /**
     * Creates a new array with the specified componentType and length. If the {@code ExtendedClassRegistry} reference
     * is not {@code null}, then the {@link ExtendedClassRegistry#newInstanceArray(Class, int)} method of the extended
     * object is used (if any).
     *
     * @param registry      The ExtendedClassRegistry object
     * @param componentType The component type of the new array
     * @param length        length of the new array to be created
     * @param <T>           The class type of the returned value
     * @return A new array
     *
     * @throws IllegalAccessException
     *             if new creation isn't accessible
     * @throws InstantiationException
     *             if componentType cannot be instantiated.
     */
    public static <T> T[] newInstanceArray(ExtendedClassRegistry registry, Class<T> componentType,
                                           int length) throws IllegalAccessException, InstantiationException {
        // Without a registry, the array's runtime component type is componentType itself.
        if (null != registry) {
            return registry.newInstanceArray(componentType, length);
        }

        return (T[])Array.newInstance(componentType, length);
    }

    /**
     * Creates a new array with the specified componentType and length. The {@link ExtendedClassRegistry} object makes
     * sure that the actual (registered) componentType is constructed, if componentType is registered to be extended.
     *
     * @param componentType The component type of the new array
     * @param length        length of the new array to be created
     * @param <T>           The class type of the returned value
     * @return A new array
     *
     * @throws IllegalAccessException
     *             if new creation isn't accessible
     * @throws InstantiationException
     *             if componentType cannot be instantiated.
     */
    public <T> T[] newInstanceArray(Class<T> componentType, int length) throws IllegalAccessException,
                                                                               InstantiationException {
        Class compTypeClass = componentType;

        if (classMap.containsKey(compTypeClass)) {
            compTypeClass = (Class) classMap.get(compTypeClass);
        }

        // The runtime component type is the registered class, so storing an instance of the
        // default class in the returned array throws ArrayStoreException.
        return (T[])Array.newInstance(compTypeClass, length);
    }
    /**
     * Creates a new object of the specified class. If the {@code ExtendedClassRegistry} reference is not
     * {@code null}, then the {@link ExtendedClassRegistry#newInstance(Class)} method of the extended object is used.
     *
     * @param registry      The ExtendedClassRegistry object
     * @param componentType The class of the new object
     * @param <T>           The class type of the returned value
     * @return A new object
     */

    public static <T> T newInstance(ExtendedClassRegistry registry, Class<T> componentType) {
        // Only these two exceptions become null; anything else thrown by a constructor propagates
        // to the caller.
        try {
            if (null != registry) {
        	return registry.newInstance(componentType);
            }
            else {
        	return componentType.newInstance();
            }
        } catch (IllegalAccessException ex) {
            return null;
        } catch (InstantiationException ex) {
            return null;
        }
    }

    /**
     * Creates a new instance of the registered extending class for the given class, or of the given class itself if
     * it is not registered to be extended.
     *
     * @param clazz The default class
     * @param <T>   the type of the class
     *
     *
     * @return A new instance, or {@code null} if it cannot be created.
     */

    public <T> T newInstance(Class<T> clazz) {

        try {
           Class retClass = clazz;

            if (classMap.containsKey(clazz)) {
                retClass = (Class) classMap.get(clazz);
            }

            // The class needs an accessible no-arg constructor, otherwise null is returned. The
            // cast succeeds because registration only accepts subclasses.
            return clazz.cast(retClass.newInstance());
        } catch (IllegalAccessException ex) {
            return null;
        } catch (InstantiationException ex) {
            return null;
        }
    }

    /**
     * Creates a copy of the given object using the registered extending class, if any; returns the given object if
     * the copy cannot be made.
     */
    public <T> T newInstance(T refObject) {
        // Any failure returns refObject itself rather than a copy, so callers cannot rely on
        // getting a distinct object; a null refObject gives null. afterInstanceConstructed runs
        // only after all fields are copied. An object already being copied gives its copy.
        Map<Object, Object> copies = copiesInProgress.get();
        if (copies.containsKey(refObject)) {
            return (T) copies.get(refObject);
        }
        T newObjInstance = null;
        try {
            newObjInstance = (T)newInstance(refObject.getClass());
            if (null == newObjInstance) {
                return refObject;
            }
            copies.put(refObject, newObjInstance);
            // Only fields declared by refObject's class and its superclasses are copied. Fields
            // declared only by the extending class keep their constructor values.
            copy(refObject.getClass(), newObjInstance, refObject);
            if (newObjInstance instanceof ExtendedClassCallbackHandler) {
                ((ExtendedClassCallbackHandler)newObjInstance).afterInstanceConstructed();
            }
        } catch (Throwable t1) {
             return refObject;
        } finally {
            copies.remove(refObject);
        }

        return newObjInstance;
    }

    /**
     * Sets all fields of the destination object saving the fields's values from the reference object.
     *
     * @param superClass    The class whose declared fields (and those of its superclasses) are copied
     * @param destObject    The destination object in which we set values of the fields
     * @param refObject     The reference object from which we save values of the fields
     * @param <T>           Any type, or Object, which itself is any type
     */
    public <T> void copy(Class superClass, T destObject, T refObject) {
        try {
            // Superclass fields are copied first, recursing up to Object. beforeFieldsSet and
            // afterFieldsSet wrap each superclass, but not the starting class.
            Class currentClass = superClass.getSuperclass();

            if (null != currentClass) {
                if (destObject instanceof ExtendedClassCallbackHandler) {
                    ((ExtendedClassCallbackHandler)destObject).beforeFieldsSet(currentClass);
                }
                copy(currentClass, destObject, refObject);

                if (destObject instanceof ExtendedClassCallbackHandler) {
                    ((ExtendedClassCallbackHandler)destObject).afterFieldsSet(currentClass);
                }
            }
            java.lang.reflect.Field[] fields = superClass.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                java.lang.reflect.Field f = fields[i];
                int m = f.getModifiers();

                // Final and static fields are never copied.
                if (!Modifier.isFinal(m) && !Modifier.isStatic(m)) {
                    if (destObject instanceof ExtendedClassCallbackHandler) {
                        ((ExtendedClassCallbackHandler)destObject).beforeFieldSet(f);
                    }

                    f.setAccessible(true);

                    Object srcFieldRef = f.get(refObject);
                    try {
                        Class fieldClass = f.getType();

                        // Nulls, primitives and Strings are shared as is. Other objects are
                        // deep-copied through newInstance, which itself falls back to the source
                        // object on failure.
                        if (srcFieldRef == null || fieldClass.isPrimitive() || fieldClass.equals(String.class)) {
                            f.set(destObject, srcFieldRef);
                        } else if (fieldClass.isArray()) {
                            Object array = srcFieldRef;

                            // An empty array is shared and, like a null list or map, skips
                            // afterFieldSet. The finally block still resets accessibility on
                            // continue.
                            if (array == null || Array.getLength(array) <= 0
                                || Array.get(array, 0).getClass().isPrimitive())
                            {
                                f.set(destObject, array);
                                // the field is taken as is, without the afterFieldSet callback
                                continue;
                            } else {
                                f.set(destObject, copyArray((Object[]) array, false));
                            }
                        } else if (List.class.isAssignableFrom(fieldClass)) {
                            List list = (List)srcFieldRef;

                            if (list == null) {
                                f.set(destObject, null);
                                continue;
                            } else {
                                f.set(destObject, copyList(list, false));
                            }
                        } else if (Map.class.isAssignableFrom(fieldClass)) {
                            Map map = (Map)srcFieldRef;

                            if (map == null) {
                                f.set(destObject, null);
                                continue;
                            } else {
                                f.set(destObject, copyMap(map, false));
                            }
                        } else {
                            boolean isImmutable = srcFieldRef.getClass().isPrimitive()
                                          || srcFieldRef.getClass().equals(String.class);

                            if (isImmutable) {
                                f.set(destObject, srcFieldRef);
                            } else {
                                f.set(destObject, newInstance(srcFieldRef));
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure while deep-copying a field falls back to sharing the source
                        // reference. For example, an int[] fails the Object[] cast in copyArray
                        // and ends up shared.
                        f.set(destObject, srcFieldRef);
                    } finally {
                        f.setAccessible(false);
                    }

                    if (destObject instanceof ExtendedClassCallbackHandler) {
                        ((ExtendedClassCallbackHandler)destObject).afterFieldSet(f);
                    }
                }
            }
        } catch (Throwable t1) {
            // An exception outside the per-field catch, such as one from f.setAccessible or f.get,
            // stops the copy and is passed on, so newInstance returns the source object instead.
            System.err.println(t1);
            throw new IllegalStateException(t1);
        }
    }

    /**
     * Makes an actual (a deep) copy of the array. The copy is returned.
     *
     * @param array     The source array to be copied
     * @param onlyExt   Indicates, if we copy elements only if an extending class exists, or we copy whatever we have
     *
     * @param <T> the type
     * @return The deep copy of the given array
     */
    public <T> Object copyArray(T[] array, boolean onlyExt) {
        Object newArray = null;

        if (array != null && array.length > 0) {
            int length = array.length;
            // The element class is taken from element 0 only, so all elements are assumed to share
            // it. A null first element throws NullPointerException.
            Class oldClass = array[0].getClass();

            // With onlyExt set and no registration for that class, the original array is returned
            // uncopied.
            if (onlyExt && !isExtendingClassRegistered(oldClass)) {
                return array;
            }

            Class newClass;

            if (isExtendingClassRegistered(oldClass)) {
                newClass = (Class) classMap.get(oldClass);
            } else {
                newClass = oldClass;
            }

            newArray = Array.newInstance(newClass, length);

            boolean isImmutable = newClass.isPrimitive() || newClass.equals(String.class);

            for (int i = 0; i < length; ++i) {
                if (isImmutable) {
                    Array.set(newArray, i, Array.get(array, i));
                } else {
                    Array.set(newArray, i, newInstance(Array.get(array, i)));
                }
            }
        } else {
            // Null and empty arrays are returned as is.
            newArray = array;
        }

        return newArray;
    }

    /**
     * Makes an actual (a deep) copy of the list. The copy is returned.
     *
     * @param oldList           The source list to be copied
     * @param onlyExt           Indicates, if we copy elements only if an extending class exists, or we copy whatever
     *                          we have
     * @param <T>               Any type, or Object, which itself is any type
     *
     * @return A deep copy of the given list
     */

    public <T> Object copyList(List<T> oldList, boolean onlyExt) {
        List newList = null;

        if (oldList != null && oldList.size() > 0) {
            int length = oldList.size();
            Class oldClass = oldList.get(0).getClass();

            if (onlyExt && !isExtendingClassRegistered(oldClass)) {
                return oldList;
            }

            Class newClass;

            if (isExtendingClassRegistered(oldClass)) {
                newClass = (Class) classMap.get(oldClass);
            } else {
                newClass = oldClass;
            }

            // The copy is always an ArrayList, whatever the type of the source list.
            newList = new ArrayList(length);

            boolean isImmutable = newClass.isPrimitive() || newClass.equals(String.class);

            for (int i = 0; i < length; ++i) {
                if (isImmutable) {
                    newList.add(oldList.get(i));
                } else {
                    newList.add(newInstance(oldList.get(i)));
                }
            }
        } else {
            newList = oldList;
        }

        return newList;
    }

    /**
     * Makes an actual (a deep) copy of the map. The copy is returned.
     *
     * @param oldMap            The source map to be copied
     * @param onlyExt           Indicates, if we copy elements only if an extending class exists, or we copy whatever
     *                          we have
     * @param <K>               Any type, or Object, which itself is any type
     * @param <V>               Any type, or Object, which itself is any type
     *
     * @return A deep copy of the given map
     */
    @SuppressWarnings("unchecked")
    public <K, V> Object copyMap(Map<K, V> oldMap, boolean onlyExt) throws IllegalAccessException, InstantiationException {
        Map newMap = null;

        if (oldMap != null && oldMap.size() > 0) {
            // Key and value classes come from the first element of each view; a null there throws
            // NullPointerException.
            Class oldKeyClass = oldMap.keySet().toArray()[0].getClass();
            Class oldElemClass = oldMap.values().toArray()[0].getClass();

            if (onlyExt && !isExtendingClassRegistered(oldKeyClass) &&
                !isExtendingClassRegistered(oldElemClass))
            {
                return oldMap;
            }

            // The copy has the source map's class, which needs a no-arg constructor. If
            // newInstance returns null, the put below throws NullPointerException.
            newMap = (Map)newInstance(oldMap.getClass());

            boolean isImmutable = oldKeyClass.isPrimitive() || oldKeyClass.equals(String.class);
            boolean isValueImmutable = oldElemClass.isPrimitive() || oldElemClass.equals(String.class);
            Object keyObj;
            Object valueObj;

            for (Entry<K, V> entry : oldMap.entrySet()) {
                if (isImmutable) {
                    keyObj = entry.getKey();
                } else {
                    keyObj = newInstance(entry.getKey());
                }

                if (isValueImmutable) {
                    valueObj = entry.getValue();
                } else {
                    valueObj = newInstance(entry.getValue());
                }

                newMap.put(keyObj, valueObj);
            }
        } else {
            // Null and empty maps are returned as is.
            newMap = oldMap;
        }

        return newMap;
    }
    
}
