package com.android.vending.billing;

import java.util.Arrays;

/**
 * Test code alone marks SKUs as owned in the billing stand-in.
 */
public class Owned {

    public static void set(String... skus) {
        BillingService.owned.clear();
        BillingService.owned.addAll(Arrays.asList(skus));
    }
}
