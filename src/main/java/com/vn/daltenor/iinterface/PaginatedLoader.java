/*
 * Base Loader holding a total result count, zero by default, and a results list that starts empty
 * and is returned directly.
 */
package com.vn.daltenor.iinterface;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginatedLoader<T> implements Loader<T> {
    int totalResult;
    
    List<T> results = new ArrayList<T>();
    
    public int getTotalResult() {
        return totalResult;
    }
    
    public List<T> getResults() {
        return results;
    }
}
