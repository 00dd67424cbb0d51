package com.LorreLio.potobase.utils.billing;

/**
 * Posted when the bound billing service does not support in-app billing.
 */
public class BillingUnavailableEvent {
}
