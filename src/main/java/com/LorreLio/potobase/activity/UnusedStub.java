/*
 * Declares an empty public class with no fields or methods.
 */
package com.LorreLio.potobase.activity;

public class UnusedStub {
}
