/*
 * Stand-in for the Play Billing Library's BillingClient (com.android.billingclient:billing),
 * which is not served here and needs the Play Store app. It answers as an unpaid user: setup
 * finishes OK, purchase queries find nothing, product queries return the SKUs asked for with
 * no price, and a purchase flow ends as cancelled by the user. Only a test's own call of
 * setTestPurchases(...) makes it report purchases. Results reach the listeners on the main
 * thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    // The library's other response codes that this stand-in gives.
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final int ITEM_NOT_OWNED = 8;

    public @interface SkuType {
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Purchases a test has set; empty unless a test calls setTestPurchases. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.context = context.getApplicationContext();
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * TEST ONLY: makes every client report that the user owns the given SKUs of the given type
     * (purchased, not yet acknowledged). Called with no SKUs, it removes the purchases of that
     * type again. The app never calls this; without it the client answers unpaid.
     */
    public static void setTestPurchases(String skuType, String... skus) {
        synchronized (testPurchases) {
            testPurchases.removeIf(purchase -> purchase.skuType.equals(skuType));
            for (String sku : skus) {
                testPurchases.add(new Purchase(skuType, sku));
            }
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return new BillingResult(SERVICE_DISCONNECTED);
        }
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : FEATURE_NOT_SUPPORTED);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        final boolean connected = ready;
        final List<Purchase> owned = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.skuType.equals(skuType)) {
                    owned.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(connected
                ? BillingResponseCode.OK : SERVICE_DISCONNECTED), owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        final boolean connected = ready;
        final String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            // The store's titles end with the app's name in brackets; the stand-in has no
            // product names, so the SKU stands for the title.
            details.add(new SkuDetails(sku, sku + " (" + appName + ")"));
        }
        mainHandler.post(() -> {
            if (connected) {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            } else {
                listener.onSkuDetailsResponse(new BillingResult(SERVICE_DISCONNECTED), null);
            }
        });
    }

    /**
     * Starts the purchase flow: the flow itself launches (OK is returned), and it ends as
     * cancelled by the user, unless a test has set a purchase of this SKU, which it then reports.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(SERVICE_DISCONNECTED);
        }
        final List<Purchase> bought = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                    bought.add(purchase);
                }
            }
        }
        mainHandler.post(() -> {
            if (bought.isEmpty()) {
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase owned = null;
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    owned = purchase;
                }
            }
        }
        final int code;
        if (!ready) {
            code = SERVICE_DISCONNECTED;
        } else if (owned == null) {
            code = ITEM_NOT_OWNED;
        } else {
            owned.acknowledged = true;
            code = BillingResponseCode.OK;
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
