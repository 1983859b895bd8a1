/*
 * Converts JSON text to Java objects and back by choosing one TypeAdapter per type. getAdapter
 * asks each factory in the order the constructor sets up and takes the first non-null answer, so
 * Object, scalars, collections and arrays are handled before the reflective factory. The
 * reflective factory takes any remaining class that is not an interface or primitive. fromJson and
 * toJson each look up one adapter and hand it a JsonReader or JsonWriter, while adapters for
 * fields and elements are looked up from inside the factories as the outer adapter is being built.
 * A per-thread map of forwarding adapters lets a type that contains itself be built, and a
 * concurrent cache shared by all threads keeps finished adapters.
 */
package com.brirono.app;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts between JSON text and Java objects. Plain classes are filled field by field by name
 * (any visibility; static and transient fields are left out), generic types such as
 * List&lt;Bean&gt; come from a {@link TypeToken}, members missing from the JSON keep the value
 * the class gives them, and unknown members are skipped. Numbers given as strings ("0") fill
 * number fields and numbers fill string fields, since the server writes either. Null fields are
 * left out when writing. Malformed JSON, or JSON that doesn't fit the type, throws
 * {@link JsonParseException}.
 */
public class JsonParser {
    /**
     * Adapters still being built on the current thread, keyed by type; the map exists only while
     * an outermost getAdapter call runs and is removed when that call ends.
     */
    private final ThreadLocal<Map<TypeToken<?>, FutureTypeAdapter<?>>> calls = new ThreadLocal<>();
    /**
     * Finished adapters shared across threads without locking; two threads that miss at once may
     * each build the same adapter, and the later put replaces the earlier one.
     */
    private final Map<TypeToken<?>, TypeAdapter<?>> typeTokenCache = new ConcurrentHashMap<>();
    private final List<TypeAdapterFactory> factories;

    public JsonParser() {
        // One ConstructorConstructor is shared by the collection factory and the reflective
        // factory.
        ConstructorConstructor constructorConstructor = new ConstructorConstructor();
        List<TypeAdapterFactory> list = new ArrayList<>();
        // Order matters because getAdapter keeps the first factory's non-null answer and the
        // reflective factory accepts almost any class, so it must stay last; the Object factory
        // comes first so values declared as Object are read as maps and lists, not reflectively.
        list.add(new ObjectAdapterFactory());
        list.add(new ScalarAdapterFactory());
        list.add(new CollectionTypeAdapterFactory(constructorConstructor));
        list.add(new ArrayAdapterFactory());
        list.add(new ReflectiveAdapterFactory(constructorConstructor));
        this.factories = Collections.unmodifiableList(list);
    }

    /**
     * Reads json as a classOfT; null or blank text gives null.
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }

    /**
     * Reads json as the given type, e.g. new TypeToken&lt;List&lt;Bean&gt;&gt;(){}.getType();
     * null or blank text gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T fromJson(String json, Type typeOfT) {
        // Checked here so text of only whitespace gives null instead of the reader's End of input
        // error.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JsonReader reader = new JsonReader(json);
        try {
            TypeAdapter<T> adapter = (TypeAdapter<T>) getAdapter(TypeToken.get(typeOfT));
            T result = adapter.read(reader);
            // Trailing text is already rejected inside peek, e.g. "{} x" throws Text after the end
            // of the JSON value; whitespace alone yields END_DOCUMENT.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException("JSON document was not fully consumed.");
            }
            return result;
        } catch (NumberFormatException | IllegalStateException e) {
            throw new JsonParseException(e.getMessage(), e);
        }
    }

    /**
     * Writes src, by its runtime class, as JSON; null gives "null".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toJson(Object src) {
        JsonWriter writer = new JsonWriter();
        try {
            if (src == null) {
                writer.nullValue();
            } else {
                // The adapter is chosen by the runtime class, which carries no type arguments, so
                // a generic value is looked up by its concrete class alone.
                TypeAdapter adapter = getAdapter(TypeToken.get(src.getClass()));
                adapter.write(writer, src);
            }
        } catch (IOException e) {
            throw new JsonParseException(e.getMessage(), e);
        }
        return writer.toString();
    }

    /**
     * The adapter for type, made by the first factory that handles it and kept for later calls.
     */
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> getAdapter(TypeToken<T> type) {
        // Fast path: an adapter finished by any thread is returned without touching the per-thread
        // map.
        TypeAdapter<?> cached = typeTokenCache.get(type);
        if (cached != null) {
            return (TypeAdapter<T>) cached;
        }

        // A type that refers to itself (a node holding a list of nodes) gets a forwarding adapter
        // while its own adapter is still being made.
        Map<TypeToken<?>, FutureTypeAdapter<?>> threadCalls = calls.get();
        // The call that creates the per-thread map is the outermost one; only it stores into the
        // shared cache and removes the map at the end.
        boolean outermost = false;
        if (threadCalls == null) {
            threadCalls = new HashMap<>();
            calls.set(threadCalls);
            outermost = true;
        }
        // Example: getAdapter(Node) registers a forwarding adapter for Node, the reflective
        // factory asks for List<Node>, and that lookup asks for Node again, landing here and
        // getting the forwarding adapter, which starts working once the outer call sets its
        // delegate.
        FutureTypeAdapter<T> ongoing = (FutureTypeAdapter<T>) threadCalls.get(type);
        if (ongoing != null) {
            return ongoing;
        }
        try {
            FutureTypeAdapter<T> call = new FutureTypeAdapter<>();
            // Registered before any factory runs, so recursive lookups made by the factories find
            // it.
            threadCalls.put(type, call);
            for (TypeAdapterFactory factory : factories) {
                // Each factory returns null for a type it does not take, so the loop moves on to
                // the next one.
                TypeAdapter<T> candidate = factory.create(this, type);
                if (candidate != null) {
                    // Setting the delegate lets every adapter that captured the forwarding adapter
                    // during construction reach the real one.
                    call.delegate = candidate;
                    // Adapters made by nested calls are not put in the cache, so a later top-level
                    // lookup of such a type builds it again and caches that one.
                    if (outermost) {
                        typeTokenCache.put(type, candidate);
                    }
                    return candidate;
                }
            }
            // Reached only when every factory returned null; fromJson does not rewrap this
            // exception.
            throw new IllegalArgumentException("JsonParser cannot handle " + type);
        } finally {
            // Runs on success and on failure, so a failed factory leaves no forwarding adapter
            // behind and the thread-local is cleared once the outermost call ends.
            threadCalls.remove(type);
            if (outermost) {
                calls.remove();
            }
        }
    }

    /**
     * Forwards to delegate, which getAdapter fills in once the real adapter exists; until then
     * both methods throw IllegalStateException, which fromJson turns into JsonParseException.
     * Handing one out during construction works because adapters only read or write after
     * construction is over.
     */
    static final class FutureTypeAdapter<T> extends TypeAdapter<T> {
        TypeAdapter<T> delegate;

        @Override
        public T read(JsonReader in) {
            if (delegate == null) {
                throw new IllegalStateException("Adapter used before it was made");
            }
            return delegate.read(in);
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (delegate == null) {
                throw new IllegalStateException("Adapter used before it was made");
            }
            delegate.write(out, value);
        }
    }

    /**
     * Values declared as Object: objects are read as maps, arrays as lists, numbers as doubles.
     * They are written by their runtime class.
     */
    private static final class ObjectAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(final JsonParser gson, TypeToken<T> type) {
            if (type.getRawType() != Object.class) {
                return null;
            }
            return (TypeAdapter<T>) new TypeAdapter<Object>() {
                @Override
                public Object read(JsonReader in) {
                    // Reads recursively: nested arrays and objects call read again, so
                    // [1,{"a":null}] becomes a list holding 1.0 and a map with null under "a".
                    switch (in.peek()) {
                        case BEGIN_ARRAY:
                            List<Object> list = new ArrayList<>();
                            in.beginArray();
                            while (in.hasNext()) {
                                list.add(read(in));
                            }
                            in.endArray();
                            return list;
                        case BEGIN_OBJECT:
                            Map<String, Object> map = new PropertyMap<>();
                            in.beginObject();
                            while (in.hasNext()) {
                                map.put(in.nextName(), read(in));
                            }
                            in.endObject();
                            return map;
                        case STRING:
                            return in.nextString();
                        // Every number becomes a Double, so 3 comes back as 3.0.
                        case NUMBER:
                            return in.nextDouble();
                        case BOOLEAN:
                            return in.nextBoolean();
                        case NULL:
                            in.nextNull();
                            return null;
                        default:
                            // Reached for END_ARRAY, END_OBJECT, NAME or END_DOCUMENT, when no
                            // value stands next.
                            throw new JsonParseException("Unexpected " + in.peek());
                    }
                }

                @SuppressWarnings({"rawtypes"})
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // The runtime class picks the adapter, so an Integer held in an Object field
                    // is written by the number adapter.
                    TypeAdapter adapter = gson.getAdapter(TypeToken.get(value.getClass()));
                    // When the lookup hands back this same adapter, calling it would recurse
                    // without end, so {} is written instead.
                    if (adapter == this) {
                        // A bare Object has nothing to write.
                        out.beginObject();
                        out.endObject();
                        return;
                    }
                    adapter.write(out, value);
                }
            };
        }
    }

    /**
     * Strings, numbers and booleans, each boxed or primitive. A string holding a number
     * fills a number ("" reads as null), a number or boolean fills a string.
     */
    private static final class ScalarAdapterFactory implements TypeAdapterFactory {
        /**
         * Keyed by exact raw class; create returns null for any class not put here, so subclasses
         * and other types fall through to later factories.
         */
        private final Map<Class<?>, TypeAdapter<?>> adapters = new HashMap<>();

        ScalarAdapterFactory() {
            adapters.put(String.class, new TypeAdapter<String>() {
                @Override
                public String read(JsonReader in) {
                    // A NUMBER token gives its literal text unchanged, so 1.50 reads as "1.50"; an
                    // object or array makes nextString throw.
                    JsonToken token = in.peek();
                    if (token == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    if (token == JsonToken.BOOLEAN) {
                        return Boolean.toString(in.nextBoolean());
                    }
                    return in.nextString();
                }

                @Override
                public void write(JsonWriter out, String value) {
                    out.value(value);
                }
            });
            TypeAdapter<Boolean> booleanAdapter = new TypeAdapter<Boolean>() {
                @Override
                public Boolean read(JsonReader in) {
                    switch (in.peek()) {
                        case NULL:
                            in.nextNull();
                            return null;
                        case STRING:
                            String text = in.nextString().trim();
                            if (text.isEmpty()) {
                                return null;
                            }
                            // parseBoolean ignores case, so "TRUE" and "1" give true while "yes"
                            // and "0" give false.
                            return Boolean.parseBoolean(text) || text.equals("1");
                        case NUMBER:
                            // Any non-zero number is true: 2 and -0.5 give true, 0 and 0.0 give
                            // false.
                            return in.nextDouble() != 0;
                        default:
                            // For any other token nextBoolean throws unless the token is true or
                            // false.
                            return in.nextBoolean();
                    }
                }

                @Override
                public void write(JsonWriter out, Boolean value) {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value);
                    }
                }
            };
            adapters.put(Boolean.class, booleanAdapter);
            // One adapter serves the boxed and the primitive class; a null it returns for a
            // primitive field is left at the field's default by ReflectiveAdapter.
            adapters.put(boolean.class, booleanAdapter);
            putNumber(Integer.class, int.class);
            putNumber(Long.class, long.class);
            putNumber(Double.class, double.class);
            putNumber(Float.class, float.class);
            // Number itself has no primitive form, hence null.
            putNumber(Number.class, null);
        }

        private void putNumber(Class<?> boxed, Class<?> primitive) {
            NumberAdapter adapter = new NumberAdapter(boxed);
            adapters.put(boxed, adapter);
            if (primitive != null) {
                adapters.put(primitive, adapter);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(JsonParser gson, TypeToken<T> type) {
            return (TypeAdapter<T>) adapters.get(type.getRawType());
        }
    }

    /**
     * Parses the text of a number token, or of a string, as the class held in kind; each instance
     * serves both the boxed and the primitive key.
     */
    private static final class NumberAdapter extends TypeAdapter<Number> {
        private final Class<?> kind;

        NumberAdapter(Class<?> kind) {
            this.kind = kind;
        }

        @Override
        public Number read(JsonReader in) {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
                throw new JsonParseException("Expected a number but was " + token);
            }
            // A number token and a string token both come back as text here, so 12 and " 12 " end
            // up as the same trimmed "12".
            String text = in.nextString().trim();
            if (text.isEmpty()) {
                return null;
            }
            // A second reader parses just that text, so quoted numbers pass the same checks as
            // bare ones: for "12abc" the number 12 is read but peek then finds text after the
            // value and throws, and "abc" fails on its first character; both land in the catch
            // below.
            JsonReader number = new JsonReader(text);
            try {
                Number result = readAs(number);
                if (number.peek() != JsonToken.END_DOCUMENT) {
                    throw new NumberFormatException(text);
                }
                return result;
            } catch (NumberFormatException | JsonParseException e) {
                throw new JsonParseException("Expected a number but was \"" + text + "\"", e);
            }
        }

        /**
         * Picks the parse by kind; Float goes through a double and is narrowed, so digits beyond
         * float precision are dropped.
         */
        private Number readAs(JsonReader number) {
            if (kind == Integer.class) {
                return number.nextInt();
            } else if (kind == Long.class) {
                return number.nextLong();
            } else if (kind == Double.class) {
                return number.nextDouble();
            } else if (kind == Float.class) {
                return (float) number.nextDouble();
            }
            // A plain Number keeps the text and parses it when asked.
            return new StringNumber(number.nextString());
        }

        @Override
        public void write(JsonWriter out, Number value) {
            out.value(value);
        }
    }

    /**
     * Arrays, element by element.
     */
    private static final class ArrayAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(JsonParser gson, TypeToken<T> typeToken) {
            Type type = typeToken.getType();
            if (!typeToken.getRawType().isArray()) {
                return null;
            }
            // The element adapter is looked up once, when this array adapter is made, and reused
            // for every element.
            final Type componentType = Types.arrayComponentType(type);
            final Class<?> componentRawType = Types.getRawType(componentType);
            final TypeAdapter componentAdapter = new ElementTypeAdapterWrapper(gson,
                    gson.getAdapter(TypeToken.get(componentType)), componentType);
            return (TypeAdapter<T>) new TypeAdapter<Object>() {
                @Override
                public Object read(JsonReader in) {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // Elements go into a list first because the length is known only after
                    // endArray; the array is then made at that size.
                    List<Object> list = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(componentAdapter.read(in));
                    }
                    in.endArray();
                    Object array = Array.newInstance(componentRawType, list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Object element = list.get(i);
                        // Array.set would throw IllegalArgumentException for null in a primitive
                        // array, so this gives a clearer error; e.g. [1,null] read as int[] fails
                        // here.
                        if (element == null && componentRawType.isPrimitive()) {
                            throw new JsonParseException("null in an array of " + componentRawType);
                        }
                        // Array.set unboxes as needed, so Integer elements fill an int[].
                        Array.set(array, i, element);
                    }
                    return array;
                }

                @Override
                public void write(JsonWriter out, Object array) throws IOException {
                    if (array == null) {
                        out.nullValue();
                        return;
                    }
                    out.beginArray();
                    for (int i = 0, length = Array.getLength(array); i < length; i++) {
                        componentAdapter.write(out, Array.get(array, i));
                    }
                    out.endArray();
                }
            };
        }
    }

    /**
     * Any other class, field by field. Fields of superclasses are included; static, transient and
     * synthetic fields are not.
     */
    private static final class ReflectiveAdapterFactory implements TypeAdapterFactory {
        private final ConstructorConstructor constructorConstructor;

        ReflectiveAdapterFactory(ConstructorConstructor constructorConstructor) {
            this.constructorConstructor = constructorConstructor;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(JsonParser gson, TypeToken<T> typeToken) {
            Class<? super T> raw = typeToken.getRawType();
            // Interfaces and primitives are refused; as this is the last factory, getAdapter then
            // throws for them unless an earlier factory took them.
            if (raw.isInterface() || raw.isPrimitive()) {
                return null;
            }
            // LinkedHashMap keeps insertion order: the class's own fields first, then each
            // superclass's in turn, which is also the order fields are written.
            Map<String, BoundField> boundFields = new LinkedHashMap<>();
            Type type = typeToken.getType();
            // Walks up the superclass chain; Object contributes no fields, so the walk stops below
            // it.
            while (raw != null && raw != Object.class) {
                for (Field field : raw.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    if (boundFields.containsKey(field.getName())) {
                        // A field of a subclass hides the one of the same name above it.
                        continue;
                    }
                    // Access is opened once here so later get and set calls on private fields
                    // succeed.
                    makeAccessible(field);
                    Type fieldType = Types.resolve(type, raw, field.getGenericType());
                    // This lookup may recurse into getAdapter for the type being built, e.g. a
                    // field of its own type, and then gets the forwarding adapter.
                    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(fieldType));
                    // Reading uses the field's adapter directly while writing goes through an
                    // ElementTypeAdapterWrapper built from that adapter and the resolved field
                    // type.
                    boundFields.put(field.getName(), new BoundField(field,
                            adapter, new ElementTypeAdapterWrapper(gson, adapter, fieldType)));
                }
                // type and raw move up together, so the fields of each level are resolved with
                // that level's type.
                type = Types.resolve(type, raw, raw.getGenericSuperclass());
                raw = (Class) Types.getRawType(type);
            }
            return new ReflectiveAdapter<>(constructorConstructor.get(typeToken), boundFields);
        }

        private static void makeAccessible(AccessibleObject object) {
            try {
                object.setAccessible(true);
            } catch (RuntimeException e) {
                // Any RuntimeException from setAccessible, such as InaccessibleObjectException
                // when a module does not open the package, is rewrapped with this hint.
                throw new JsonParseException("JsonParser can't reach " + object
                        + "; classes of the platform need an adapter of their own", e);
            }
        }
    }

    /**
     * Pairs a field with the adapter used to read it and the one used to write it; both are cast
     * to TypeAdapter<Object> so ReflectiveAdapter handles fields of every type alike.
     */
    private static final class BoundField {
        final Field field;
        final TypeAdapter<Object> readAdapter;
        final TypeAdapter<Object> writeAdapter;

        @SuppressWarnings("unchecked")
        BoundField(Field field, TypeAdapter<?> readAdapter, TypeAdapter<?> writeAdapter) {
            this.field = field;
            this.readAdapter = (TypeAdapter<Object>) readAdapter;
            this.writeAdapter = (TypeAdapter<Object>) writeAdapter;
        }
    }

    static final class ReflectiveAdapter<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> constructor;
        private final Map<String, BoundField> boundFields;

        ReflectiveAdapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        /**
         * Builds the instance before reading any member, then fills it name by name; names with no
         * bound field are skipped, so unknown members are ignored and fields absent from the JSON
         * keep what the constructor gave them.
         */
        @Override
        public T read(JsonReader in) {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            T instance = constructor.construct();
            in.beginObject();
            while (in.hasNext()) {
                // A name seen twice is set twice, so the last value wins.
                BoundField boundField = boundFields.get(in.nextName());
                if (boundField == null) {
                    in.skipValue();
                    continue;
                }
                Object value = boundField.readAdapter.read(in);
                // A JSON null leaves a primitive field at its default.
                if (value != null || !boundField.field.getType().isPrimitive()) {
                    // A JSON null does overwrite a non-primitive field, so {"name":null} clears a
                    // default name.
                    try {
                        boundField.field.set(instance, value);
                    } catch (IllegalAccessException e) {
                        throw new JsonParseException("Can't set " + boundField.field, e);
                    }
                }
            }
            in.endObject();
            return instance;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            for (Map.Entry<String, BoundField> entry : boundFields.entrySet()) {
                Object fieldValue;
                try {
                    fieldValue = entry.getValue().field.get(value);
                } catch (IllegalAccessException e) {
                    throw new JsonParseException("Can't read " + entry.getValue().field, e);
                }
                // Only a field pointing straight back at value itself is left out, e.g. node.self
                // = node.
                if (fieldValue == value) {
                    // An object holding itself would never end.
                    continue;
                }
                out.name(entry.getKey());
                entry.getValue().writeAdapter.write(out, fieldValue);
            }
            out.endObject();
        }
    }
}
