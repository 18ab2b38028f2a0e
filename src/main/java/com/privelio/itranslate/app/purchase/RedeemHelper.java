/*
 * Handles coupon codes. A dialog collects a code of exactly CODE_LENGTH characters, and redeemCode
 * sends it to ApiClient with MD5 hashes of the device's email-shaped account names. The server's
 * answer is passed to PurchaseManager.saveRedeemCode, which stores a valid code and notifies
 * purchase listeners. restoreRedeemCode asks the server for a coupon tied to the same hashed
 * emails until one request succeeds. The three permission helpers request GET_ACCOUNTS, and each
 * uses its own request code so the activity can tell which flow asked.
 */
package com.privelio.itranslate.app.purchase;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privelio.itranslate.app.AppFlavor;
import com.privelio.itranslate.app.api.ApiClient;
import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslatevoiceandroid.R;

import crash.reporting.CrashReporter;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Helper class for handling all coupon codes
 */
public class RedeemHelper {

    /**
     * Logging tag for exceptions caught while enabling the dialog's OK button.
     */
    private static String TAG = RedeemHelper.class.getName();

    public interface RedeemCallback {

        /**
         * Receives true only when the restore request succeeded and the server reported a valid
         * coupon. Receives false without any request when a restore check already succeeded
         * earlier.
         */
        void onResult(Boolean didRestore);
    }

    /**
     * Show redeem dialog
     *
     * @param ctx application context
     */
    public static void showRedeemDialog(final Context ctx, final boolean keyboard) {

        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

        alert.setTitle(ctx.getString(R.string.redeem_itranslate_voice_coupon_code));

        final EditText input = new EditText(ctx);
        input.setHint(ctx.getString(R.string.enter_coupon_code));
        // Uppercases letters as they are typed, so the submitted code is always uppercase.
        input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        alert.setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Hides the keyboard only when the caller asked for it, matching the forced show
                // at the end of showRedeemDialog.
                if (keyboard) {
                    ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(input.getWindowToken(), 0);
                }

                // The text is sent untrimmed; the button rules below allow OK only when it is
                // exactly CODE_LENGTH characters long.
                String redeemed = input.getText().toString();
                redeemCode(ctx, redeemed);
            }
        });

        alert.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (keyboard) {
                    ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            }
        });

        final AlertDialog dialog = alert.create();
        // Puts the field inside the dialog with 25 pixels of spacing on each side.
        dialog.setView(input, 25, 25, 25, 25);
        // Sets the OK button's first state once the dialog is shown and its buttons exist, so an
        // empty field starts with OK disabled.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    if (input.getText().length() == BillingConstants.CODE_LENGTH) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        });

        // Refers to the same dialog and is used by the text watcher.
        final AlertDialog finalDialog = dialog;
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit: with 11 characters OK is disabled, with 12 it is enabled,
                // and with a 13th it is disabled again.
                try {
                    if (input.getText().length() == BillingConstants.CODE_LENGTH) {
                        finalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        finalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        });

        // A failure to show is passed to CrashReporter rather than thrown, and the keyboard step
        // below still runs.
        try {
            dialog.show();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        // Focuses the field and forces the soft keyboard open, because the dialog's field would
        // not otherwise get typing focus straight away.
        if (keyboard) {
            input.requestFocus();
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Redeem coupon code
     *
     * @param ctx  application context
     * @param code coupon code
     */
    public static void redeemCode(final Context ctx, String code) {

        // Shown before the asynchronous call and dismissed first in its callback, so it covers
        // exactly the server wait.
        final ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setTitle(ctx.getString(R.string.loading));
        progressDialog.show();

        // The code goes with the hashed account emails, so the server can link the coupon to this
        // user's accounts for a later restoreRedeemCode.
        ApiClient.getInstance(ctx).redeemCoupon(code, getAccountEmails(ctx), new ApiClient.CouponCallback() {
            @Override
            public void onCouponResult(Boolean result, Boolean couponState, String redeemed) {

                progressDialog.dismiss();

                // Stores the code only when couponState is true, but listeners are notified either
                // way, so screens refresh after a failed attempt too.
                PurchaseManager.getInstance(ctx).saveRedeemCode(couponState, redeemed);

                AlertDialog.Builder confirmAlert = new AlertDialog.Builder(ctx);
                // couponState alone picks between the success and the failure message.
                if (couponState) {
                    if (AppFlavor.currentFlavor == AppFlavor.Flavor.ITRANSLATE) {
                    }
                    confirmAlert.setTitle(R.string.redeem_itranslate_voice_coupon_code).
                            setMessage(R.string.youve_successfully_unlocked_the_full_version_of_itranslate_voice).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                // Empty handler: the button only closes the dialog, which
                                // AlertDialog does by default on a button click.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                } else {
                    confirmAlert.setTitle(R.string.redeem_itranslate_voice_coupon_code).
                            setMessage(R.string.failed_to_redeem_code_please_contact_our_support_team).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                // Empty handler, as for the success dialog; the user just closes
                                // the message.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }

                AlertDialog dialog = confirmAlert.create();
                dialog.show();
            }
        });
    }

    /**
     * Restore redeem code
     *
     * @param ctx application context
     */
    public static void restoreRedeemCode(final Context ctx, final RedeemCallback clb) {

        // Uses the same preferences file that PurchaseManager reads its purchase and code state
        // from.
        final SharedPreferences settings = ctx.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);

        // Once a restore request has succeeded, this flag stops later calls from contacting the
        // server.
        boolean didCheck = settings.getBoolean("DidAlreadyCheckForRedeemCodeRestore", false);
        if (!didCheck) {

            ApiClient.getInstance(ctx).restoreCoupon(getAccountEmails(ctx), new ApiClient.CouponCallback() {
                @Override
                public void onCouponResult(Boolean result, Boolean couponState, String redeemed) {

                    // The flag is set only on a successful request, so a failed request is tried
                    // again on the next call. commit writes the flag synchronously before the
                    // callback continues.
                    if (result) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("DidAlreadyCheckForRedeemCodeRestore", true);
                        editor.commit();
                    }

                    // Runs whatever the result; a false couponState stores nothing but still
                    // notifies purchase listeners.
                    PurchaseManager.getInstance(ctx).saveRedeemCode(couponState, redeemed);

                    if (clb != null) {
                        // Reports a restore only when the request succeeded and the coupon is
                        // valid.
                        clb.onResult(couponState && result);
                    }
                }
            });
        } else {

            // Already checked: reports no restore without a network call.
            if (clb != null) {
                clb.onResult(false);
            }
        }
    }

    /**
     * Request GET_ACCOUNTS permission with request code 4
     *
     * @param activity activity
     */
    public static void requestAccountPermissionCode4(final Activity activity) {
        // When the user has denied the permission before, an explanation dialog comes first. Allow
        // then issues the request, Deny does nothing, and the dialog cannot be cancelled, so one
        // of the two must be chosen.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
            new android.support.v7.app.AlertDialog.Builder(activity).
                    setPositiveButton(activity.getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 4);
                        }
                    }).
                    setNegativeButton(activity.getString(R.string.deny), null).setCancelable(false).
                    setMessage(activity.getString(R.string.account_permission_is_needed_to_redeem_itranslate_coupon_code)).show();
        } else {
            // Asks directly; the answer arrives in the activity's onRequestPermissionsResult with
            // request code 4.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 4);
        }
    }

    /**
     * Request GET_ACCOUNTS permission with request code 3
     *
     * @param activity activity
     */
    public static void requestAccountPermissionCode3(final Activity activity) {
        // Same flow as requestAccountPermissionCode4; only the request code, 3, differs.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
            new android.support.v7.app.AlertDialog.Builder(activity).
                    setPositiveButton(activity.getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 3);
                        }
                    }).
                    setNegativeButton(activity.getString(R.string.deny), null).setCancelable(false).
                    setMessage(activity.getString(R.string.account_permission_is_needed_to_redeem_itranslate_coupon_code)).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 3);
        }
    }

    /**
     * Request GET_ACCOUNTS permission with request code 2
     *
     * @param activity activity
     */
    public static void requestAccountPermissionCode2(final Activity activity) {
        // Same flow again with request code 2, so the three callers stay distinguishable in the
        // permission result.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
            new android.support.v7.app.AlertDialog.Builder(activity).
                    setPositiveButton(activity.getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 2);
                        }
                    }).
                    setNegativeButton(activity.getString(R.string.deny), null).setCancelable(false).
                    setMessage(activity.getString(R.string.account_permission_is_needed_to_redeem_itranslate_coupon_code)).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 2);
        }
    }

    /**
     * Collect account emails
     *
     * @param context context
     * @return hashed email addresses of the registered accounts on the device, without duplicates
     */
    private static ArrayList<String> getAccountEmails(final Context context) {

        // Plain addresses are kept only to detect duplicates; just the hashes are returned and
        // sent to the server.
        ArrayList<String> emailList = new ArrayList<>();
        ArrayList<String> encryptedEmailList = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Reads the device accounts, which is the access the GET_ACCOUNTS requests above ask for.
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            // Skips account names that are not email-shaped, such as plain user names.
            if (emailPattern.matcher(account.name).matches()) {
                String email = account.name;
                // Two accounts of different types sharing one address yield a single hash.
                if (email != null && !emailList.contains(email)) {
                    emailList.add(email);
                    encryptedEmailList.add(AppUtils.md5Hex(email));
                }
            }
        }

        // May be empty when no account name looks like an email; callers pass it to the server
        // unchanged.
        return encryptedEmailList;
    }
}
