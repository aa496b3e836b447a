package com.android.vending.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which this host lacks. It owns no SKU and every
 * purchase ends unpaid. Only test code, in this package, may mark a SKU as owned.
 */
public final class BillingService {

    static final Set<String> owned = new HashSet<>();

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    public static boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, isOwned(sku));
    }
}
