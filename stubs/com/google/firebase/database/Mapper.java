// Part of the Firebase Realtime Database stand-in: the tree of values (String, Boolean, Long, Double and
// key-sorted maps) and its conversion from and to beans, maps and lists.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    /** Keys that are 32-bit integers come first, in number order; then the others, as text. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private Mapper() {
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[0-9]{1,10}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? Integer.valueOf((int) n) : null;
    }

    static String[] concat(String[] path, String more) {
        List<String> out = new ArrayList<>();
        for (String s : path) out.add(s);
        // Splits on '/' and drops empty segments with no character check, where Firebase rejects a
        // path containing '.', '#', '$', '[' or ']' with DatabaseException.
        for (String s : more.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    /** True when one path is the other or lies below it. */
    static boolean related(String[] a, String[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) if (!a[i].equals(b[i])) return false;
        return true;
    }

    static Object at(Object node, String[] path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** A copy of node with value at path (null removes it; maps left empty go too). */
    static Object with(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(tree(node));
        Object child = with(copy.get(path[i]), path, i + 1, value);
        if (child == null) copy.remove(path[i]);
        else copy.put(path[i], child);
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> tree(Object node) {
        return (Map<String, Object>) node;
    }

    // ---- writing: any value to a tree ----

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(out, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) put(out, String.valueOf(i++), item);
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    // No @Exclude or @PropertyName check is made here, unlike Firebase's mapper,
                    // which honours both.
                    String name = getterProperty(m);
                    if (name == null) continue;
                    m.setAccessible(true);
                    put(out, name, m.invoke(value));
                }
                for (Field f : value.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    put(out, f.getName(), f.get(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't read " + value.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> out, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) out.put(key, tree);
    }

    /** getX() -> "x", isX() (boolean) -> "x"; null when m is no property getter. */
    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0) return null;
        String n = m.getName();
        Class<?> r = m.getReturnType();
        if (n.startsWith("get") && n.length() > 3 && r != void.class && !n.equals("getClass")) {
            return decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class)) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- reading: a tree to the asked type ----

    static Object fromTree(Object node, Type type) {
        if (node == null) return null;
        Class<?> cls = boxed(rawClass(type));
        if (cls == Object.class) return plain(node);
        if (node instanceof Map) {
            Map<String, Object> map = tree(node);
            if (Map.class.isAssignableFrom(cls)) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    out.put(e.getKey(), fromTree(e.getValue(), typeArgument(type, 1)));
                }
                return out;
            }
            if (Collection.class.isAssignableFrom(cls)) {
                List<Object> out = new ArrayList<>();
                for (Object item : map.values()) out.add(fromTree(item, typeArgument(type, 0)));
                return out;
            }
            if (cls != String.class && cls != Boolean.class && !Number.class.isAssignableFrom(cls)) {
                return bean(map, cls);
            }
        } else if (cls.isInstance(node)) {
            return node;
        } else if (node instanceof Number) {
            Number n = (Number) node;
            if (cls == Long.class) return n.longValue();
            // intValue() keeps only the low 32 bits of a value beyond int range; Firebase's mapper
            // throws for it.
            if (cls == Integer.class) return n.intValue();
            if (cls == Double.class) return n.doubleValue();
            if (cls == Float.class) return n.floatValue();
        }
        throw new IllegalStateException("Can't convert " + node + " to " + cls.getName());
    }

    /** Maps whose keys are 0..n-1 read as lists, other maps as maps. */
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = tree(node);
        boolean list = true;
        int i = 0;
        // Only keys exactly 0..n-1 make a list here; Firebase also reads sparse integer keys as a
        // list, with nulls in the gaps, when more than half the slots are filled.
        for (String key : map.keySet()) list &= key.equals(String.valueOf(i++));
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object item : map.values()) out.add(plain(item));
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    /** A new cls (no-argument constructor) filled through its setters, else its public fields. */
    private static Object bean(Map<String, Object> map, Class<?> cls) {
        try {
            Constructor<?> make = cls.getDeclaredConstructor();
            make.setAccessible(true);
            Object bean = make.newInstance();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : cls.getMethods()) {
                String n = m.getName();
                if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers())) {
                    setters.put(decapitalize(n.substring(3)), m);
                }
            }
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, fromTree(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = publicField(cls, e.getKey());
                // A key with no setter or field is skipped silently; Firebase's mapper logs a
                // warning, or throws under @ThrowOnExtraProperties.
                if (field != null) field.set(bean, fromTree(e.getValue(), field.getGenericType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't make a " + cls.getName() + " from " + map, e);
        }
    }

    private static Field publicField(Class<?> cls, String name) {
        try {
            Field f = cls.getField(name);
            int mod = f.getModifiers();
            return Modifier.isStatic(mod) || Modifier.isFinal(mod) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (!(type instanceof ParameterizedType)) return Object.class;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        return index < args.length ? args[index] : Object.class;
    }

    private static Class<?> boxed(Class<?> c) {
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == int.class) return Integer.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        return c;
    }
}
