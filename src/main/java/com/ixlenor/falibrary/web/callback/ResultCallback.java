/*
 * Single-method callback that delivers one result of type T to its caller.
 */
package com.ixlenor.falibrary.web.callback;

public interface ResultCallback<T> {

     void onResult(T args);

}
