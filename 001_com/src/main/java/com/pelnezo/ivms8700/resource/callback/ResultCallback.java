/*
 * Reports an int result code together with an untyped result object.
 */
package com.pelnezo.ivms8700.resource.callback;

public interface ResultCallback {
    void onResult(int result, Object obj);
}
