package com.brirono.app;

import java.io.IOException;

/**
 * Opens the data T behind a model A (a URL, a file path, a resource id).
 */
public interface ModelLoader<A, T> {
    T loadData(A model) throws IOException;
}
