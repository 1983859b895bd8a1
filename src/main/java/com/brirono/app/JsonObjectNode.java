package com.brirono.app;

import java.util.Map;
import java.util.Set;

/**
 * A Json ObjectNode. Null values are stored as a JSON null.
 */
public final class JsonObjectNode extends JsonElement {

    private final PropertyMap<String, JsonElement> properties
        = new PropertyMap<String, JsonElement>();

    /**
     * Sets the property associated with the specified name; a null value is stored as
     * a JSON null.
     */
    public void put(String property, JsonElement value) {
        // Null is replaced by the shared JSON null, so the map never holds a Java null and equals
        // and hashCode treat it like any other value.
        value = (value == null) ? JsonNull.INSTANCE:value;
        this.properties.put(property,value);
    }

    public Set<Map.Entry<String, JsonElement>> entries() {
        return this.properties.entrySet();
    }

    @Override public boolean equals(Object o) {
        return (o == this) || (o instanceof JsonObjectNode
                && ((JsonObjectNode)o).properties.equals(this.properties));
    }

    @Override public int hashCode() {
        return properties.hashCode();
    }
}
