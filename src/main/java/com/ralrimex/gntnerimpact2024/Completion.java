/*
 * Single-method callback that hands back one result of type T.
 */
package com.ralrimex.gntnerimpact2024;

public interface Completion<T> {
    void completion(T result);
}
