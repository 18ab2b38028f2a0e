/*
 * Shows the pro offer and connects it to PurchaseManager. onCreate registers a local receiver for
 * the dismiss action, and the buy button starts the purchase with this activity as its host.
 * Purchase results come back through onActivityResult, which lets PurchaseManager handle them
 * first. The receiver is registered in onCreate and unregistered in onDestroy, so it lives exactly
 * as long as the activity.
 */
package com.privelio.itranslate.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslatevoiceandroid.R;

/**
 * Offers the pro upgrade: buy starts the purchase flow, close leaves. The screen closes itself once
 * a purchase or a redeemed code unlocks pro ("dismissInterstitialAd").
 */
public class BuyProInterstitialActivity extends AppCompatActivity {

    /**
     * Any local broadcast that matches the dismiss filter closes the screen; the intent's contents
     * are not read.
     */
    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pro_interstitial);
        // Only broadcasts sent through the same LocalBroadcastManager within the app reach this
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver,
                new IntentFilter("dismissInterstitialAd"));
        findViewById(R.id.buy_pro_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseManager.getInstance(BuyProInterstitialActivity.this).purchasePro(BuyProInterstitialActivity.this);
            }
        });
        findViewById(R.id.buy_pro_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PurchaseManager claims the results it recognises; only those it returns false for go on
        // to the default handling.
        if (!PurchaseManager.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, the broadcast manager would keep holding the receiver, and through it the
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
        super.onDestroy();
    }
}
