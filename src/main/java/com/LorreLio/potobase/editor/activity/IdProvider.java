package com.LorreLio.potobase.editor.activity;

/**
 * Declares one method, getId, which returns an int identifier.
 */
public interface IdProvider {
    int getId();
}
