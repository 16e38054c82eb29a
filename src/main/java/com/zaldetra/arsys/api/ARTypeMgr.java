package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import com.zaldetra.arsys.api.internal.ConversionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns API objects into variants and back. A variant is null, Integer, Long, Double, String,
 * byte[], BigDecimal or an Object[] of variants.
 * <p>
 * Convention for a class that crosses the wire (any package, any visibility):
 * <ul>
 * <li>to a variant: an instance method {@code Object toVariant(ARServerUser)}, the most derived one
 * found up the class chain; failing that, {@link ARStructTypeInfo} on the class and
 * {@link ARStructMemTypeInfo} on its fields give Object[NumberOfMembers] with each field in slot
 * Offset (a boolean as Integer 1/0, a List as Object[]);</li>
 * <li>from a variant: a static {@code createInstance(Object[], ARServerUser)} declared by the
 * requested class itself; failing that, {@link #NewObject} (which honours the context's
 * ExtendedClassRegistry) and then an instance method {@code void fromVariant(Object[],
 * ARServerUser)} found up the class chain; failing that, the annotated fields.</li>
 * </ul>
 * Enums travel as their {@code int toInt()} and come back through their static method taking one
 * int and returning the enum (e.g. {@code DataType.toDataType(int)}); Boolean travels as Integer,
 * {@link Timestamp} as Long seconds.
 */
public final class ARTypeMgr {
    private static final ARTypeMgr INSTANCE = new ARTypeMgr();
    private static final Method NONE;

    static {
        try {
            NONE = Object.class.getMethod("hashCode");
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Map<Class<?>, Method> m_toVariant = new ConcurrentHashMap<Class<?>, Method>();
    private final Map<Class<?>, Method> m_createInstance = new ConcurrentHashMap<Class<?>, Method>();
    private final Map<Class<?>, Method> m_fromVariant = new ConcurrentHashMap<Class<?>, Method>();

    private ARTypeMgr() {
    }

    public static ARTypeMgr getInstance() {
        return INSTANCE;
    }

    /** Element index of an array variant (an int[] gives Integers); null for a null variant. */
    public static Object GetAt(Object variant, int index) {
        if (variant == null) {
            return null;
        }
        return variant instanceof Object[] ? ((Object[]) variant)[index] : java.lang.reflect.Array.get(variant, index);
    }

    /** Follows path through nested Object[] variants; null once a step is null. */
    public static Object GetAt(Object variant, int[] path) {
        Object v = variant;
        for (int i = 0; i < path.length && v != null; i++) {
            v = GetAt(v, path[i]);
        }
        return v;
    }

    public static void SetAt(Object variant, int index, Object value) {
        ((Object[]) variant)[index] = value;
    }

    /** Length of an array variant; 0 for null. */
    public static int GetArrayLength(Object variant) {
        return variant == null ? 0 : java.lang.reflect.Array.getLength(variant);
    }

    /** Class of the first non-null element, or null for a null or empty list. */
    public static Class getElementClassFromList(List list) {
        if (list != null) {
            for (Object o : list) {
                if (o != null) {
                    return o.getClass();
                }
            }
        }
        return null;
    }

    public Object ObjectToVariant(Object obj, ARServerUser context) {
        if (obj == null || obj instanceof Integer || obj instanceof Long || obj instanceof Double
                || obj instanceof String || obj instanceof byte[] || obj instanceof BigDecimal) {
            return obj;
        }
        if (obj instanceof Timestamp) {
            return Long.valueOf(((Timestamp) obj).getValue());
        }
        if (obj instanceof Boolean) {
            return Integer.valueOf(((Boolean) obj).booleanValue() ? 1 : 0);
        }
        if (obj instanceof Short || obj instanceof Byte) {
            return Integer.valueOf(((Number) obj).intValue());
        }
        if (obj instanceof Float) {
            return Double.valueOf(((Float) obj).doubleValue());
        }
        if (obj instanceof Object[]) {
            Object[] a = (Object[]) obj;
            Object[] v = new Object[a.length];
            for (int i = 0; i < a.length; i++) {
                v[i] = ObjectToVariant(a[i], context);
            }
            return v;
        }
        if (obj instanceof int[]) {
            int[] a = (int[]) obj;
            Object[] v = new Object[a.length];
            for (int i = 0; i < a.length; i++) {
                v[i] = Integer.valueOf(a[i]);
            }
            return v;
        }
        if (obj instanceof List) {
            return ObjectListToVariant((List<?>) obj, context);
        }
        Method m = toVariantMethod(obj.getClass());
        if (m != null) {
            return invoke(m, obj, context);
        }
        if (obj instanceof Enum) {
            Method toInt = findMethod(obj.getClass(), "toInt");
            return Integer.valueOf(toInt != null ? ((Number) invoke(toInt, obj)).intValue() : ((Enum<?>) obj).ordinal());
        }
        if (obj.getClass().isAnnotationPresent(ARStructTypeInfo.class)) {
            return StructToVariant(obj, context);
        }
        throw new IllegalArgumentException("No variant form for " + obj.getClass().getName());
    }

    public Object ObjectListToVariant(List<?> list, ARServerUser context) {
        if (list == null) {
            return null;
        }
        Object[] v = new Object[list.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = ObjectToVariant(list.get(i), context);
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    public <T> T ObjectFromVariant(Class<T> clazz, Object variant, ARServerUser context) {
        if (variant == null) {
            return null;
        }
        Object result;
        if (clazz == Integer.class || clazz == int.class) {
            result = Integer.valueOf(ConversionUtil.getIntValue(variant));
        } else if (clazz == Long.class || clazz == long.class) {
            result = variant instanceof Number ? ((Number) variant).longValue() : Long.parseLong(variant.toString());
        } else if (clazz == Double.class || clazz == double.class) {
            result = variant instanceof Number ? ((Number) variant).doubleValue() : Double.parseDouble(variant.toString());
        } else if (clazz == Boolean.class || clazz == boolean.class) {
            result = Boolean.valueOf(ConversionUtil.getIntValue(variant) != 0);
        } else if (clazz == String.class) {
            result = ConversionUtil.getStringValue(variant);
        } else if (clazz == BigDecimal.class) {
            result = variant instanceof BigDecimal ? variant : new BigDecimal(variant.toString());
        } else if (clazz == Timestamp.class && variant instanceof Number) {
            result = new Timestamp(((Number) variant).longValue());
        } else if (clazz == Object.class || clazz.isInstance(variant) && !(variant instanceof Object[])) {
            result = variant;
        } else if (clazz.isEnum()) {
            result = enumFromInt(clazz, ConversionUtil.getIntValue(variant));
        } else {
            Method create = createInstanceMethod(clazz);
            if (create != null) {
                result = invoke(create, null, variant, context);
            } else {
                Object[] v = (Object[]) variant;
                T obj = NewObject(clazz, context);
                Method from = fromVariantMethod(clazz);
                if (from != null) {
                    invoke(from, obj, v, context);
                } else if (clazz.isAnnotationPresent(ARStructTypeInfo.class)) {
                    StructFromVariant(obj, v, context);
                } else {
                    throw new IllegalArgumentException("No variant form for " + clazz.getName());
                }
                result = obj;
            }
        }
        return (T) (clazz.isPrimitive() ? result : clazz.cast(result));
    }

    /** The elements of an array variant as an ArrayList; null for null. */
    public <T> List<T> ObjectListFromVariant(Class<T> clazz, Object variant, ARServerUser context) {
        if (variant == null) {
            return null;
        }
        int n = GetArrayLength(variant);
        ArrayList<T> list = new ArrayList<T>(n);
        for (int i = 0; i < n; i++) {
            list.add(ObjectFromVariant(clazz, GetAt(variant, i), context));
        }
        return list;
    }

    /**
     * A new instance of clazz, or of the class the context's ExtendedClassRegistry registers for
     * it; uses the no-argument constructor of any visibility.
     */
    public <T> T NewObject(Class<? extends T> clazz, ARServerUser context) {
        ExtendedClassRegistry registry = context == null ? null : context.getExtendedClassRegistry();
        if (registry != null && registry.isExtendingClassRegistered(clazz)) {
            T obj = registry.newInstance(clazz);
            if (obj != null) {
                return obj;
            }
        }
        try {
            Constructor<? extends T> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /** The annotated fields of obj as Object[NumberOfMembers], each in slot Offset. */
    public Object StructToVariant(Object obj, ARServerUser context) {
        ARStructTypeInfo info = obj.getClass().getAnnotation(ARStructTypeInfo.class);
        Object[] v = new Object[info.NumberOfMembers()];
        try {
            for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    ARStructMemTypeInfo mem = f.getAnnotation(ARStructMemTypeInfo.class);
                    if (mem != null) {
                        f.setAccessible(true);
                        v[mem.Offset()] = ObjectToVariant(f.get(obj), context);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return v;
    }

    /** Sets the annotated fields of obj from the slots of v; a null slot leaves a field as it is. */
    public void StructFromVariant(Object obj, Object[] v, ARServerUser context) {
        try {
            for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    ARStructMemTypeInfo mem = f.getAnnotation(ARStructMemTypeInfo.class);
                    if (mem == null || mem.Offset() >= v.length || v[mem.Offset()] == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object slot = v[mem.Offset()];
                    if (List.class.isAssignableFrom(f.getType())) {
                        Type t = f.getGenericType();
                        Class<?> elem = Object.class;
                        if (t instanceof ParameterizedType
                                && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class) {
                            elem = (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
                        }
                        f.set(obj, ObjectListFromVariant(elem, slot, context));
                    } else {
                        f.set(obj, ObjectFromVariant(f.getType(), slot, context));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private Object enumFromInt(Class<?> clazz, int code) {
        for (Method m : clazz.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == clazz
                    && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == int.class) {
                return invoke(m, null, Integer.valueOf(code));
            }
        }
        return clazz.getEnumConstants()[code];
    }

    private Method toVariantMethod(Class<?> clazz) {
        Method m = m_toVariant.get(clazz);
        if (m == null) {
            m = NONE;
            for (Class<?> c = clazz; c != null && m == NONE; c = c.getSuperclass()) {
                try {
                    m = c.getDeclaredMethod("toVariant", ARServerUser.class);
                } catch (NoSuchMethodException e) {
                    // look further up
                }
            }
            m_toVariant.put(clazz, m);
        }
        return m == NONE ? null : m;
    }

    private Method fromVariantMethod(Class<?> clazz) {
        Method m = m_fromVariant.get(clazz);
        if (m == null) {
            m = NONE;
            for (Class<?> c = clazz; c != null && m == NONE; c = c.getSuperclass()) {
                try {
                    m = c.getDeclaredMethod("fromVariant", Object[].class, ARServerUser.class);
                } catch (NoSuchMethodException e) {
                    // look further up
                }
            }
            m_fromVariant.put(clazz, m);
        }
        return m == NONE ? null : m;
    }

    private Method createInstanceMethod(Class<?> clazz) {
        Method m = m_createInstance.get(clazz);
        if (m == null) {
            try {
                m = clazz.getDeclaredMethod("createInstance", Object[].class, ARServerUser.class);
                if (!Modifier.isStatic(m.getModifiers())) {
                    m = NONE;
                }
            } catch (NoSuchMethodException e) {
                m = NONE;
            }
            m_createInstance.put(clazz, m);
        }
        return m == NONE ? null : m;
    }

    private static Method findMethod(Class<?> clazz, String name) {
        try {
            return clazz.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalArgumentException(cause);
        }
    }
}
