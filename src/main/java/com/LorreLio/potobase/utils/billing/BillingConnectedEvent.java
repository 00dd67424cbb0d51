package com.LorreLio.potobase.utils.billing;

/**
 * Posted when the billing service is bound and supports in-app billing.
 */
public class BillingConnectedEvent {
}
