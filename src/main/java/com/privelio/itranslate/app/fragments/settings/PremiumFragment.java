/*
 * Shows the premium upgrade screen and keeps it in step with PurchaseManager. onCreateView binds
 * the views and starts in a loading state, with the buy button hidden and the progress bar shown.
 * While the fragment is resumed it is a PurchaseManager listener: onResume pulls the current state
 * once, onPurchaseChanged pushes later changes, and both go through setIsProVersion, which
 * switches the layout between a thank-you view and an offer with a price. The coupon button opens
 * a redeem dialog, asking for the accounts permission first if needed, and the permission result
 * resumes that path.
 */
package com.privelio.itranslate.app.fragments.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privelio.itranslate.app.AppInfo;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.purchase.RedeemHelper;
import com.privelio.itranslate.app.utils.TransactionsHelper;
import com.privelio.itranslatevoiceandroid.R;

public class PremiumFragment extends Fragment implements PurchaseManager.PurchaseListener{
    private static final String TAG = PremiumFragment.class.getSimpleName();
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private TextView mTransactionsLeftTextView;
    private TextView mCouponCodeTextView;
    private Button mBuyButton;
    private Button mCouponButton;
    private ProgressBar mProgressBar;
    private LinearLayout mTransactionsLeftLinearLayout;
    private LinearLayout mPremiumFeatureContainer1;
    private LinearLayout mPremiumFeatureContainer2;
    private LinearLayout mPremiumFeatureContainer3;


    // The single public accessor for creating new instances of this fragment
    public static PremiumFragment newInstance() {
        return new PremiumFragment();
    }

    @Override
    public View onCreateView (LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflator.inflate(R.layout.fragment_premium, container, false);

        mTitleTextView = (TextView) fragmentView.findViewById(R.id.title_text_view);
        mSubtitleTextView = (TextView) fragmentView.findViewById(R.id.subtitle_text_view);

        mBuyButton = (Button) fragmentView.findViewById(R.id.buy_button);
        // The button starts empty and hidden with the progress bar showing. setIsProVersion
        // reveals it once a price or the pro state is known.
        mBuyButton.setText("");
        mBuyButton.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) fragmentView.findViewById(R.id.fetch_product_progress_bar);
        mProgressBar.animate();
        mProgressBar.setVisibility(View.VISIBLE);
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchaseSheet();
            }
        });

        mCouponButton = (Button) fragmentView.findViewById(R.id.coupon_button);

        mCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without GET_ACCOUNTS the helper asks for it, and the dialog then opens from
                // onRequestPermissionsResult. If the permission is already held, the redeem dialog
                // opens at once.
                if(ActivityCompat.checkSelfPermission(PremiumFragment.this.getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    RedeemHelper.requestAccountPermissionCode2(PremiumFragment.this.getActivity());
                } else {
                    RedeemHelper.showRedeemDialog(PremiumFragment.this.getActivity(), true);
                }
            }
        });

        mTransactionsLeftLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.free_transactions_layout);
        mTransactionsLeftTextView = (TextView) fragmentView.findViewById(R.id.transactions_left);
        mPremiumFeatureContainer1 = (LinearLayout) fragmentView.findViewById(R.id.premium_feature_container_1);
        mPremiumFeatureContainer2 = (LinearLayout) fragmentView.findViewById(R.id.premium_feature_container_2);
        mPremiumFeatureContainer3 = (LinearLayout) fragmentView.findViewById(R.id.premium_feature_container_3);
        mCouponCodeTextView = (TextView) fragmentView.findViewById(R.id.coupon_code_text_view);
        // Runs here so the transactions count is set before the first update from onResume.
        toggleTransactionsLeft();

        return fragmentView;
    }

    /**
     * Only the voice app identifier shows a remaining-transactions count. For any other app this
     * does nothing, and the layout keeps its inflated visibility. For example, with 3 left and pro
     * locked the row shows "3", and once pro is unlocked the row is hidden whatever the count.
     */
    void toggleTransactionsLeft() {
        if (AppInfo.appIdentifier == AppInfo.AppIdentifier.ITRANSLATEVOICE) {
            int n_left = TransactionsHelper.getInstance(getActivity()).transactionsLeft();
            mTransactionsLeftTextView.setText(new Integer(n_left).toString());
            if (PurchaseManager.getInstance(getActivity()).isProUnlocked())
                mTransactionsLeftLinearLayout.setVisibility(View.GONE);
            else
                mTransactionsLeftLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register for updates to IAP state
        PurchaseManager iapHelper = PurchaseManager.getInstance(this.getActivity());
        // Registered in onResume and removed in onPause, so purchase callbacks reach the fragment
        // only while it is in the foreground with its views bound.
        iapHelper.addListener(this);

        // Get data that may have already been retrieved
        boolean isProVersion = iapHelper.isProUnlocked();
        // The value from getPurchaseToken is displayed as the price, and null keeps the loading
        // spinner showing.
        String price = iapHelper.getPurchaseToken();

        setIsProVersion(isProVersion, price);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister from updates to IAP state
        PurchaseManager.getInstance(this.getActivity()).removeListener(this);
    }

    private void showPurchaseSheet() {
        PurchaseManager.getInstance(this.getActivity()).purchasePro(this.getActivity());
    }

    @Override
    public void onPurchaseChanged(String localizedPrice, boolean isProVersion) {
        setIsProVersion(isProVersion, localizedPrice);
        // Rebuilds the activity's options menu so that menu items can reflect the new pro state.
        getActivity().invalidateOptionsMenu();
    }

    private void setIsProVersion(boolean isProVersion, String localizedPrice) {
        // Cleared on every call so that a code shown for an earlier pro state does not stay on
        // screen once that state is gone.
        mCouponCodeTextView.setText("");
        mCouponCodeTextView.setVisibility(View.GONE);

        if (isProVersion) {
            // Premium-pro version is installed
            mBuyButton.setTextColor(this.getResources().getColor(R.color.iTranslate_green));
            // Disabled but still visible, so the button serves as a green "bought" label.
            mBuyButton.setEnabled(false);
            mBuyButton.setText(this.getResources().getString(R.string.bought));
            mBuyButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mCouponButton.setVisibility(View.GONE);

            mTitleTextView.setText(this.getText(R.string.thanks));
            mTitleTextView.setTextColor(this.getResources().getColor(R.color.iTranslate_green));
            mSubtitleTextView.setText(this.getText(R.string.have_fun_with_itranslate_voice));
            mSubtitleTextView.setVisibility(View.VISIBLE);

            mPremiumFeatureContainer1.setVisibility(View.GONE);
            mPremiumFeatureContainer2.setVisibility(View.GONE);
            mPremiumFeatureContainer3.setVisibility(View.GONE);

            String redeemCode = PurchaseManager.getInstance(getActivity()).getRedeemCode();

            // Shown only when PurchaseManager returns a code; otherwise the view stays hidden from
            // the reset at the top.
            if (redeemCode != null) {
                mCouponCodeTextView.setText(redeemCode);
                mCouponCodeTextView.setVisibility(View.VISIBLE);
            }
        } else {
            // Need to buy premium-pro
            mBuyButton.setEnabled(true);
            mBuyButton.setTextColor(this.getResources().getColor(R.color.iTranslate_blue));

            // A null price means product details are not loaded yet, so the buy and coupon buttons
            // stay hidden behind the spinner. With a price, the label is a space, the upgrade
            // string, a space and the price, for example " " + upgrade text + " " + "2.99".
            if ( localizedPrice != null) {
                mBuyButton.setText(" " + this.getResources().getString(R.string.upgrade) + " " +
                        localizedPrice);
                mBuyButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mCouponButton.setVisibility(View.VISIBLE);
            } else {
                mBuyButton.setVisibility(View.GONE);
                mCouponButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            mTitleTextView.setText(this.getText(R.string.upgrade_now));
            mTitleTextView.setTextColor(this.getResources().getColor(R.color.iTranslate_blue));
            mSubtitleTextView.setVisibility(View.GONE);

            mPremiumFeatureContainer1.setVisibility(View.VISIBLE);
            mPremiumFeatureContainer2.setVisibility(View.VISIBLE);
            mPremiumFeatureContainer3.setVisibility(View.VISIBLE);

        }

        // Called last because the transactions row is shown or hidden according to the pro state
        // just applied.
        toggleTransactionsLeft();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 is the coupon flow's permission request. The dialog opens only on exactly one
        // granted result, and a denial leaves the screen unchanged. Any other code goes to the
        // default handling.
        if (requestCode == 2) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RedeemHelper.showRedeemDialog(getActivity(), true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
