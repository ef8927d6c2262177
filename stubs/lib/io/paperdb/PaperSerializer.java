// Stand-in for Paper (io.github.pilgr:paperdb, not served here): the serializer behind Book (Paper itself uses Kryo).
package io.paperdb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Writes an object graph with the class of every object and the name of every field, so a value
 * reads back as the same classes, Serializable or not (like Kryo's field serializer). Shared and
 * cyclic references are kept. Platform classes (java.*, android.*) are written by Java
 * serialization, collections and maps element by element.
 */
final class PaperSerializer {
    private static final byte NULL = 0, REF = 1, STRING = 2, INT = 3, LONG = 4, DOUBLE = 5, FLOAT = 6,
            BOOL = 7, SHORT = 8, BYTE = 9, CHAR = 10, ENUM = 11, ARRAY = 12, COLLECTION = 13, MAP = 14,
            SERIAL = 15, OBJECT = 16, CLASS = 17;

    private PaperSerializer() {
    }

    static byte[] serialize(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        new Writer(out).write(value);
        out.flush();
        return bytes.toByteArray();
    }

    static Object deserialize(byte[] data) throws IOException, ReflectiveOperationException {
        return new Reader(new DataInputStream(new ByteArrayInputStream(data))).read();
    }

    private static boolean isPlatform(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.")
                || n.startsWith("sun.") || n.startsWith("jdk.") || n.startsWith("dalvik.");
    }

    /** Instance fields from the class up to the first platform superclass, in a fixed order. */
    private static List<Field> fieldsOf(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        // The walk stops at the first java.*, android.* or similar superclass, so fields declared
        // there are not stored; Kryo's field serializers, which Paper uses, also take the fields
        // inherited from such superclasses.
        for (Class<?> k = c; k != null && !isPlatform(k); k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String fieldKey(Field f) {
        return f.getDeclaringClass().getName() + "." + f.getName();
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    private static final class Writer {
        private final DataOutputStream out;
        private final IdentityHashMap<Object, Integer> refs = new IdentityHashMap<>();

        Writer(DataOutputStream out) {
            this.out = out;
        }

        void write(Object o) throws IOException {
            if (o == null) {
                out.writeByte(NULL);
            } else if (o instanceof String) {
                out.writeByte(STRING);
                writeString(out, (String) o);
            } else if (o instanceof Integer) {
                out.writeByte(INT);
                out.writeInt((Integer) o);
            } else if (o instanceof Long) {
                out.writeByte(LONG);
                out.writeLong((Long) o);
            } else if (o instanceof Double) {
                out.writeByte(DOUBLE);
                out.writeDouble((Double) o);
            } else if (o instanceof Float) {
                out.writeByte(FLOAT);
                out.writeFloat((Float) o);
            } else if (o instanceof Boolean) {
                out.writeByte(BOOL);
                out.writeBoolean((Boolean) o);
            } else if (o instanceof Short) {
                out.writeByte(SHORT);
                out.writeShort((Short) o);
            } else if (o instanceof Byte) {
                out.writeByte(BYTE);
                out.writeByte((Byte) o);
            } else if (o instanceof Character) {
                out.writeByte(CHAR);
                out.writeChar((Character) o);
            } else if (o instanceof Class) {
                out.writeByte(CLASS);
                writeString(out, ((Class<?>) o).getName());
            } else if (o instanceof Enum) {
                // Enums are stored by constant name, so reordering the constants keeps the value
                // and renaming one breaks the read; Kryo's enum serializer stores the ordinal
                // instead.
                out.writeByte(ENUM);
                writeString(out, ((Enum<?>) o).getDeclaringClass().getName());
                writeString(out, ((Enum<?>) o).name());
            } else if (refs.containsKey(o)) {
                out.writeByte(REF);
                out.writeInt(refs.get(o));
            } else {
                refs.put(o, refs.size());
                writeNew(o);
            }
        }

        private void writeNew(Object o) throws IOException {
            Class<?> c = o.getClass();
            if (c.isArray()) {
                out.writeByte(ARRAY);
                writeString(out, c.getComponentType().getName());
                int length = Array.getLength(o);
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    write(Array.get(o, i));
                }
            } else if (o instanceof Collection) {
                out.writeByte(COLLECTION);
                writeString(out, c.getName());
                Collection<?> items = (Collection<?>) o;
                out.writeInt(items.size());
                for (Object item : items) {
                    write(item);
                }
            } else if (o instanceof Map) {
                out.writeByte(MAP);
                writeString(out, c.getName());
                Map<?, ?> map = (Map<?, ?>) o;
                out.writeInt(map.size());
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    write(e.getKey());
                    write(e.getValue());
                }
            } else if (isPlatform(c)) {
                // Platform classes other than collections and maps go through Java serialization
                // and must be Serializable; Kryo needs no Serializable and has its own serializers
                // for such classes.
                if (!(o instanceof Serializable)) {
                    throw new IOException("Can't store a " + c.getName());
                }
                out.writeByte(SERIAL);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
                    oos.writeObject(o);
                }
                out.writeInt(bytes.size());
                out.write(bytes.toByteArray());
            } else {
                out.writeByte(OBJECT);
                writeString(out, c.getName());
                List<Field> fields = fieldsOf(c);
                out.writeInt(fields.size());
                for (Field f : fields) {
                    writeString(out, fieldKey(f));
                    try {
                        write(f.get(o));
                    } catch (IllegalAccessException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    private static final class Reader {
        private final DataInputStream in;
        private final List<Object> refs = new ArrayList<>();
        private final ClassLoader loader = PaperSerializer.class.getClassLoader();

        Reader(DataInputStream in) {
            this.in = in;
        }

        private Class<?> classOf(String name) throws ClassNotFoundException {
            switch (name) {
                case "int": return int.class;
                case "long": return long.class;
                case "double": return double.class;
                case "float": return float.class;
                case "boolean": return boolean.class;
                case "short": return short.class;
                case "byte": return byte.class;
                case "char": return char.class;
                default: return Class.forName(name, false, loader);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        Object read() throws IOException, ReflectiveOperationException {
            byte tag = in.readByte();
            switch (tag) {
                case NULL: return null;
                case STRING: return readString(in);
                case INT: return in.readInt();
                case LONG: return in.readLong();
                case DOUBLE: return in.readDouble();
                case FLOAT: return in.readFloat();
                case BOOL: return in.readBoolean();
                case SHORT: return in.readShort();
                case BYTE: return in.readByte();
                case CHAR: return in.readChar();
                case CLASS: return classOf(readString(in));
                case ENUM: return Enum.valueOf((Class) classOf(readString(in)), readString(in));
                case REF: return refs.get(in.readInt());
                case ARRAY: {
                    Class<?> component = classOf(readString(in));
                    int length = in.readInt();
                    Object array = Array.newInstance(component, length);
                    refs.add(array);
                    for (int i = 0; i < length; i++) {
                        Array.set(array, i, read());
                    }
                    return array;
                }
                case COLLECTION: {
                    Class<?> c = classOf(readString(in));
                    Collection<Object> items = (Collection<Object>) newContainer(c);
                    refs.add(items);
                    int size = in.readInt();
                    for (int i = 0; i < size; i++) {
                        items.add(read());
                    }
                    return items;
                }
                case MAP: {
                    Class<?> c = classOf(readString(in));
                    Map<Object, Object> map = (Map<Object, Object>) newContainer(c);
                    refs.add(map);
                    int size = in.readInt();
                    for (int i = 0; i < size; i++) {
                        Object key = read();
                        map.put(key, read());
                    }
                    return map;
                }
                case SERIAL: {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                        Object o = ois.readObject();
                        refs.add(o);
                        return o;
                    }
                }
                case OBJECT: {
                    Class<?> c = classOf(readString(in));
                    Object o = newInstance(c);
                    refs.add(o);
                    Map<String, Field> fields = new LinkedHashMap<>();
                    for (Field f : fieldsOf(c)) {
                        fields.put(fieldKey(f), f);
                    }
                    int count = in.readInt();
                    for (int i = 0; i < count; i++) {
                        String key = readString(in);
                        Object value = read();
                        Field f = fields.get(key);
                        if (f != null && (value != null || !f.getType().isPrimitive())) {
                            f.set(o, value);
                        }
                    }
                    return o;
                }
                default:
                    throw new IOException("Bad Paper data (tag " + tag + ")");
            }
        }

        /** The stored collection or map class, or the nearest plain one where it has no public no-arg constructor. */
        private Object newContainer(Class<?> c) {
            try {
                // No comparator is stored, so a TreeSet or TreeMap comes back from its no-arg
                // constructor in natural order, and elements that are not Comparable fail on add;
                // Kryo's serializers for these classes write the comparator.
                return c.getConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                if (SortedSet.class.isAssignableFrom(c)) return new TreeSet<>();
                if (Set.class.isAssignableFrom(c)) return new LinkedHashSet<>();
                if (SortedMap.class.isAssignableFrom(c)) return new TreeMap<>();
                if (Map.class.isAssignableFrom(c)) return new LinkedHashMap<>();
                return new ArrayList<>();
            }
        }

        private Object newInstance(Class<?> c) throws ReflectiveOperationException {
            try {
                Constructor<?> ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            } catch (NoSuchMethodException e) {
                // no no-arg constructor (a Kotlin class with constructor parameters): allocate it bare
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                return unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, c);
            }
        }
    }
}
