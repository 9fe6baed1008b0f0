package com.dorvivio.whatthefont.network;

/**
 * Receives the result of a network call on the main thread: the result, or null and the error.
 */
public interface WTFAAsyncHandler<T> {
    void onCallbackDone(T result, Exception error);
}
