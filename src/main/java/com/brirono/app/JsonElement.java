package com.brirono.app;

/**
 * A node of a JSON tree: an object node or the JSON null.
 */
public abstract class JsonElement {
}
