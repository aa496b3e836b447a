package ru.eltalia.personlocation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.vending.billing.BillingService;

import ru.eltalia.personlocation.include.M;

/**
 * Runs the store's purchase flow for the SKU extra ("fullversion" or "partialversion"), tells the
 * user how it ended and closes.
 */
public class PurchaseActivity extends AppCompatActivity implements BillingService.PurchaseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingService.purchase(this, getIntent().getStringExtra("SKU"), this);
    }

    @Override
    public void onPurchaseFinished(String sku, boolean paid) {
        M.echo(paid ? R.string.echo_PurchaseDone : R.string.echo_PurchaseFailed);
        finish();
    }

    /**
     * Asks the store each time. "both" asks for either paid version.
     */
    public static boolean isPurchased(String sku) {
        if (sku.equals("both"))
            return isPurchased("fullversion") || isPurchased("partialversion");
        return BillingService.isOwned(sku);
    }
}
