package com.LorreLio.potobase.utils.in_app_billing.util;

/**
 * Names shared by the billing code.
 */
public class IabHelper {
    private IabHelper() {
    }

    /**
     * Thrown when an asynchronous billing operation is asked for while another is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
