/*
 * Screen for buying the ad-free subscription through the Play Billing library, or showing it as
 * active. If the app already allows hiding ads, the buy button is hidden and the purchase date,
 * when known, is shown; otherwise a billing client is built and connected, and on success it is
 * queried for the single subscription product, whose name and price then label the buy button.
 * Tapping the button launches the purchase flow for that product's first offer; finished purchases
 * come back through the client's listener to verifySubPurchase, which acknowledges them and
 * records the token and product id in shared preferences. Leaving with back opens MainActivity.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivitySubscription extends AppCompatActivity {

    /**
     * Created only when ads cannot yet be hidden; establishConnection, showProducts,
     * verifySubPurchase and the button click all use it.
     */
    private BillingClient billingClient;
    Button manageSub, btnDismiss;
    ProgressBar loadProducts;
    TextView txtActive;
    /**
     * First product from the details query; set in showProducts and needed by the button click to
     * build the purchase flow.
     */
    ProductDetails currentItem;
    List<ProductDetails> productDetailsList;
    Handler handler;
    List<String> productIds;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.act_subscription);

        manageSub = findViewById(R.id.manageSub);
        txtActive = findViewById(R.id.manageSubInfo);

        btnDismiss = findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySubscription.this.finish();
            }
        });

        loadProducts = findViewById(R.id.loadProducts);

        productIds = new ArrayList<>();
        // The single product id queried; showProducts reads only index 0.
        productIds.add(0, "no_ads_kinode_yearly");
        productDetailsList = new ArrayList<>();

        handler = new Handler();
        activity = this;

        // When App already allows hiding ads, no billing client is built and no connection is
        // made.
        if (((App) getApplicationContext()).canHideAds()) {
            manageSub.setVisibility(View.INVISIBLE);
            if (((App) getApplicationContext()).subscriptionPurchased != null) {
                txtActive.setVisibility(View.VISIBLE);
                // Formats the stored purchase date as day.month.year using the default locale.
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

                String dtActive = getString(R.string.subscription_active) + " " + df.format(((App) getApplicationContext()).subscriptionPurchased);
                txtActive.setText(dtActive);
            }
        } else {


            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener((billingResult, list) -> {
                // Purchase updates are handled only for an OK result with a non-null list, each
                // purchase in turn.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        verifySubPurchase(purchase);
                    }
                }
            }).build();

            establishConnection();
        }
        // Needs currentItem: showProducts is the only place that makes the button visible, and it
        // does so after assigning currentItem. The offer token is taken from the product's first
        // subscription offer.
        manageSub.setOnClickListener(v -> {
            ImmutableList productList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(currentItem).setOfferToken(currentItem.getSubscriptionOfferDetails().get(0).getOfferToken()).build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();

            billingClient.launchBillingFlow(activity, billingFlowParams);
        });

    }

    /**
     * Products are queried only after an OK setup result; a lost service connection starts a new
     * attempt through this same method.
     */
    void establishConnection(){
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        showProducts();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    establishConnection();
                }
            });
    }

    void showProducts(){
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIds.get(0)).setProductType(BillingClient.ProductType.SUBS).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList1) -> {
            // An empty result leaves the progress bar showing and the button unchanged.
            if(productDetailsList1.size()>0) {
                currentItem = productDetailsList1.get(0);
                if (currentItem != null) {
                    String strPrice = "";
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = currentItem.getSubscriptionOfferDetails();
                    if (subscriptionOfferDetails != null) {
                        // The price is the formatted price of the first pricing phase of the first
                        // offer; with no offers the label ends in empty parentheses, as in "Name
                        // ()".
                        strPrice = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();

                    }
                    String prodName = currentItem.getName() + " (" + strPrice + ")";

                    loadProducts.setVisibility(View.INVISIBLE);
                    manageSub.setText(prodName);
                    manageSub.setVisibility(View.VISIBLE);
                }
            }
        });
    }

        void verifySubPurchase(Purchase purchases) {
        // Pending or unspecified purchases are skipped; only completed ones are acknowledged.
        if (purchases.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            // Token and id are saved only after the acknowledgement succeeds, and only the
            // purchase's first product id is kept.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String productId = purchases.getProducts().get(0);
                String purchasedToken = purchases.getPurchaseToken();
                SharedPreferences.Editor cookiesEditor = ((App) getApplicationContext()).getCookieCommon().edit();
                cookiesEditor.putString("purchasedToken", purchasedToken);
                cookiesEditor.putString("purchasedProductId", productId);
                cookiesEditor.apply();
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes this screen and opens MainActivity, so the user lands there whichever
        // screen came before.
        Intent mainActivity = new Intent(activity, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
