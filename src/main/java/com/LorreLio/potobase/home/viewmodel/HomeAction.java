package com.LorreLio.potobase.home.viewmodel;

/**
 * What a home banner does when tapped: a ResourceItem, a PackageItem, a WebUrlAction or a
 * JumpAction. Callers test the concrete type.
 */
public interface HomeAction {
}
