package com.tencent.ysdk.shell;

/**
 * Receives the parsed response of a request. Requests call onResult (a few call onResponse); the
 * implementations override one of the names below, so each name hands on to the next until the
 * one that is overridden.
 */
public interface ResultCallback2<T> {

    default void onResult(T result) {
        onResponse(result);
    }

    default void onResponse(T result) {
        handleResponse(result);
    }

    default void handleResponse(T result) {
        onGwUrlResult(result);
    }

    /**
     * The end of the chain: an implementation that overrides none of the names ignores every
     * result.
     */
    default void onGwUrlResult(T result) {
    }
}
