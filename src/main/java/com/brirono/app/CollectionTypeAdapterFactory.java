/*
 * Gson-style factory that serialises any Collection type as a JSON array. create declines
 * non-collection types by returning null, so the parser moves on to its other factories. For a
 * collection it resolves the element type, asks the parser for that element's adapter and gets a
 * constructor for the concrete collection class. It then combines them in a CollectionTypeAdapter
 * that reads an array into a new collection and writes each element in iteration order, mapping
 * JSON null to null in both directions.
 */
package com.brirono.app;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Adapt a homogeneous collection of objects.
 */
public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(JsonParser gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();

        Class<? super T> rawType = typeToken.getRawType();
        // Returning null here means this factory does not handle the type.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        // For example, a List<String> yields String, whose adapter then handles each array entry.
        Type elementType = Types.elementTypeOf(type, rawType);
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

        @SuppressWarnings({"unchecked", "rawtypes"}) // create() doesn't define a type parameter
        TypeAdapter<T> result = new CollectionTypeAdapter(gson, elementType, elementTypeAdapter, constructor);
        return result;
    }

    private static final class CollectionTypeAdapter<E> extends TypeAdapter<Collection<E>> {
        private final TypeAdapter<E> elementTypeAdapter;
        private final ObjectConstructor<? extends Collection<E>> constructor;

        public CollectionTypeAdapter(JsonParser context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
            this.elementTypeAdapter =
                    new ElementTypeAdapterWrapper<E>(context, elementTypeAdapter, elementType);
            this.constructor = constructor;
        }

        @Override
        public Collection<E> read(JsonReader in) {
            // The null token is consumed before returning, so the reader is positioned on the next
            // value.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Each read builds a fresh collection and adds elements in array order. Whether
            // repeated values are kept depends on the collection the constructor creates: a list
            // keeps them and a set drops them.
            Collection<E> collection = constructor.construct();
            in.beginArray();
            while (in.hasNext()) {
                E instance = elementTypeAdapter.read(in);
                collection.add(instance);
            }
            in.endArray();
            return collection;
        }

        @Override
        public void write(JsonWriter out, Collection<E> collection) throws IOException {
            // A null collection is written as JSON null, not as an empty array.
            if (collection == null) {
                out.nullValue();
                return;
            }

            out.beginArray();
            for (E element : collection) {
                elementTypeAdapter.write(out, element);
            }
            out.endArray();
        }
    }
}
