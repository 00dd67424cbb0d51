/*
 * Holds an operation's outcome as an exception, a message and a retry flag. isSuccess tests only
 * that the message is null, and isNoError tests only that the error is null. The two-argument
 * constructor leaves the message null, so its results report success even when an error is given.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import com.LorreLio.potobase.base.PotoApplication;

public class OperationResult {
    Exception error;
    String message;
    boolean retryable;

    public boolean isSuccess() {
        return message == null;
    }
    /**
     * In debug mode each call also prints the stored exception's stack trace.
     */
    public boolean isNoError() {
        if(error!=null) {
            if (PotoApplication.isDebugMode())
                error.printStackTrace();
            return false;
        }
        return true;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public OperationResult(Exception error, String message, boolean retryable) {

        this.error = error;
        this.message = message;
        this.retryable = retryable;
    }

    public OperationResult(Exception error, boolean retryable) {
        this.error = error;
        this.retryable = retryable;
    }

}
