package com.lorretra.xysdk.callback;

/**
 * Result of a server call; may be called on a worker thread. Code 4 means the login is no longer
 * valid.
 */
public class ApiCallback<T> {

    /**
     * Both bodies are empty, so a subclass overrides only the outcome it cares about.
     */
    public void onSuccess(T result) {
    }

    public void onFailure(int code, String msg) {
    }
}
