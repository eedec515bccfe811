/*
 * Summarizes a value as text and tests it against a filter.
 */
package com.vn.daltenor.iinterface;

public interface ISummarizer<T> {
    public String summarize(T t);

    public boolean matched(String filter, T t);
}
