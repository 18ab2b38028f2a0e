/*
 * Voice variant of TextInputActivity: a typed-input screen that aligns its bubble to the sender's
 * side, opens the keyboard after the language is set, and shows upgrade and coupon buttons when
 * AsrLimiter reports nothing remaining. It overrides the base hooks for completions,
 * auto-detection, background and the entry and exit animations. Purchase changes arrive through a
 * PurchaseManager listener that is registered in onCreate and removed in onDestroy, and each
 * change re-evaluates the upgrade views.
 */
package com.privelio.itranslate.app.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privelio.itranslate.app.AppInitializer;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.purchase.RedeemHelper;
import com.privelio.itranslate.app.widgets.AsrLimiter;
import com.privelio.itranslatevoiceandroid.R;

/**
 * Voice version of the TextInputActivity.
 * It shows the voice upgrade if the limit is reached as well.
 */
public class VoiceTextInputActivity extends TextInputActivity implements PurchaseManager.PurchaseListener {
    private TextView upgradeTextView;
    private Button couponButton;
    private Button premiumButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate and uses the inherited senderType, inputText and
        // textContainer.
        alignToSenderSide();

        PurchaseManager.getInstance(this).addListener(this);

        AppInitializer.initialize(this);
        AppInitializer.initializeTracking(this);
    }

    @Override
    public void onDestroy() {
        PurchaseManager.getInstance(this).removeListener(this);

        super.onDestroy();
    }

    /**
     * Aligns the input bubble and text container to the sender's side
     */
    public void alignToSenderSide() {
        // Any sender other than SENDER_LEFT, including SENDER_RIGHT, gets the right-hand bubble
        // and right alignment.
        if (senderType == MainActivity.SENDER_LEFT) {
            inputText.setBackground(getResources().getDrawable(R.drawable.bg_bubble_gray_left));
            textContainer.setGravity(Gravity.LEFT);
        } else {
            inputText.setBackground(getResources().getDrawable(R.drawable.bg_bubble_gray_right));
            textContainer.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * If the Asr limit is reached, updateUpgradesViews will update the Views to show
     * the pro upgrade messages and buttons
     */
    public void updateUpgradeViews(boolean isPro) {
        // The upgrade views hide if pro is unlocked or AsrLimiter still has uses left, and show
        // only when both checks fail; all three views always share one visibility.
        if (isPro || AsrLimiter.getInstance(this).hasRemaining()) {
            upgradeTextView.setVisibility(View.GONE);
            couponButton.setVisibility(View.GONE);
            premiumButton.setVisibility(View.GONE);
        } else {
            upgradeTextView.setVisibility(View.VISIBLE);
            couponButton.setVisibility(View.VISIBLE);
            premiumButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPurchaseChanged(String sku, boolean active) {
        // The changed purchase's active flag is used as the pro state, whichever sku changed.
        updateUpgradeViews(active);
    }

    @Override
    protected boolean isCompletionsAllowed() {
        // Completions are offered only for the right-hand sender.
        return (senderType == MainActivity.SENDER_RIGHT);
    }

    /**
     * Always use the No completion drop down view
     */
    @Override
    protected void setInputLanguage(Language language) {
        super.setInputLanguage(language);

        completionsListView.setEmptyView(findViewById(R.id.empty_placeholder));

        // Refreshes the upgrade views with the current pro state each time the input language is
        // set.
        updateUpgradeViews(PurchaseManager.getInstance(this).isProUnlocked());

        // Show keyboard
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyboard opens 300 ms after the language is set, posted on a Handler for the
                // current thread.
                showKeyboard();
            }
        }, 300);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        upgradeTextView = (TextView) findViewById(R.id.upgrade_text_view);

        premiumButton = (Button) findViewById(R.id.premium_button);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgrade();
            }
        });

        couponButton = (Button) findViewById(R.id.coupon_button);
        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check for permission
                if (ActivityCompat.checkSelfPermission(VoiceTextInputActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    // Without the accounts permission the coupon flow first asks for it, and
                    // onRequestPermissionsResult opens the dialog when request code 2 comes back
                    // granted.
                    RedeemHelper.requestAccountPermissionCode2(VoiceTextInputActivity.this);
                } else {
                    RedeemHelper.showRedeemDialog(VoiceTextInputActivity.this, false);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 2) {
            // Only one granted result opens the dialog; a denial does nothing, and other request
            // codes go to the base class.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                RedeemHelper.showRedeemDialog(VoiceTextInputActivity.this, true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // A fade replaces the default transition when the screen closes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected boolean isAutoDetect() {
        return false;
    }

    @Override
    protected void initBackground() {
        textContainer.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void animateEntrance() {
        // Sets the black background directly, without any entry animation.
        background.setBackgroundColor(Color.BLACK);
    }

    /**
     * Hides the keyboard and runs the action after a short delay
     */
    @Override
    protected void animateExit(boolean fromBottom, final Runnable action) {
        // Hide keyboard
        hideKeyboard();
        // The action runs 300 ms after the keyboard is told to hide; fromBottom is not used here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        }, 300);
    }

    /**
     * Shows the PurchaseManager upgrade dialog for the voice limitation upgrade
     */
    private void showUpgrade() {
        PurchaseManager.getInstance(this).showProInterstitial(this);
    }
}
