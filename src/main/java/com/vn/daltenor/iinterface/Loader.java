/*
 * Loads a page of items from a starting offset and count.
 */
package com.vn.daltenor.iinterface;

import java.util.List;

public interface Loader<T> {
    List<T> loadNext(int offset, int count);
}
