/*
 * Generic callback that receives either a successful result of type T or the Exception that
 * stopped it.
 */
package com.ralrimex.gntnerimpact2024;

public interface ResultHandler<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
