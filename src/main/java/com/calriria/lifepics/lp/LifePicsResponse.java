package com.calriria.lifepics.lp;

/**
 * A listener that, when used with an async API call,
 * allows the code to interact with the result of a call
 * to the web service. The responder has a callback that
 * accepts a instance of <code>Object</code> and an optional
 * <code>Exception</code> instance.
 *
 */
public interface LifePicsResponse {

    /**
     * Sent when a call to the web service completes.
     *
     * @param result The result of the operation.
     *
     * @param e If an exception occurred during the operation, it
     *          will be made available here
     */
    public void didComplete(Object result, Exception e);
}
