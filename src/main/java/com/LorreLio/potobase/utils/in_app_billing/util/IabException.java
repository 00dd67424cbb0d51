package com.LorreLio.potobase.utils.in_app_billing.util;

/**
 * A billing call answered with a response code other than 0 (OK).
 */
public class IabException extends Exception {
    private final int response;

    public IabException(int response, String message) {
        super(message + " (response: " + response + ")");
        this.response = response;
    }

    public int getResponse() {
        return response;
    }
}
