/*
 * Lets the user redeem a coupon code and restores earlier redeemed codes. The code dialog enables
 * OK only once the text has exactly RedeemCodeLength characters, then hands the code to
 * redeemCode. redeemCode sends the code to APIClient together with MD5 hashes of the e-mail
 * addresses of the device accounts. It applies the server's answer through
 * InAppPurchaseHelper.setIsProVersionFromRedeemedCode and shows a success or failure dialog.
 * restorePreviousRedeemCodes sends the same hashes without a code, and a stored flag stops it from
 * asking again once the server reports a valid code. The three permission methods request
 * GET_ACCOUNTS, showing a rationale dialog first when needed, and use request codes 4, 3 and 2 so
 * the activity's permission result can tell the flows apart.
 */
package com.privelio.itranslate.app.iap;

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
import android.widget.Button;
import android.widget.EditText;

import crash.reporting.CrashReporter;

import com.privelio.itranslate.app.AppInfo;
import com.privelio.itranslate.app.api.APIClient;
import com.privelio.itranslate.app.utils.Util;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class RedeemHelper {

    public interface OnRestoreCallback {
        /**
         * True only when the server reported the code both valid and redeemed, or false without
         * any server call when the restore check already ran.
         */
        void OnRestore(Boolean restored);
    }

    private static String TAG = RedeemHelper.class.getName();


    public static void startRedeemProcess(final Context context) {
        // Same dialog, with the soft keyboard left alone.
        startRedeemProcess(context, false);
    }

    /**
     * Builds and shows the code entry dialog. With handleKeyboard true, the keyboard is forced
     * open after showing and hidden again when either button is pressed. The OK button stays
     * disabled until the text is exactly RedeemCodeLength characters long.
     */
    public static void startRedeemProcess(final Context context, final boolean handleKeyboard) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.redeem_itranslate_voice_coupon_code));

        final EditText input = new EditText(context);
        input.setHint(context.getString(R.string.enter_coupon_code));
        // Letters are upper-cased as they are typed, so the code is sent in upper case; there is
        // no length filter, so longer text can be typed but leaves OK disabled.
        InputFilter filter = new InputFilter.AllCaps();
        input.setFilters(new InputFilter[] { filter });

        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    // The keyboard is hidden before redeemCode starts, so it does not stay over
                    // the progress dialog; the text is sent as typed.
                    public void onClick(DialogInterface dialog, int which) {

                        if(handleKeyboard) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }

                        String code = input.getText().toString();
                        RedeemHelper.redeemCode(context, code);
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int whichButton) {
                        if(handleKeyboard) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    }
                });

        final AlertDialog alertDialog = builder.create();
        // The EditText gets 25 pixels of spacing on every side inside the dialog.
        alertDialog.setView(input, 25, 25, 25, 25);

        // The dialog's buttons exist only once it is shown, so the first enable check has to
        // happen here and not right after create().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {


            @Override
            public void onShow(DialogInterface dialog) {

                try {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    boolean enabled = input.getText().length() == InAppPurchaseConstants.RedeemCodeLength;
                    b.setEnabled(enabled);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        });

        input.addTextChangedListener(new TextWatcher() {

            // Runs after every edit: 11 characters disable OK, 12 enable it, 13 disable it again.
            public void afterTextChanged(Editable s) {
                // only allow confirming once the code has the full length
                try {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    boolean enabled = input.getText().length() == InAppPurchaseConstants.RedeemCodeLength;
                    b.setEnabled(enabled);

                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        try {
            // A failing show is reported, but the keyboard handling below still runs.
            alertDialog.show();
        } catch(Exception e) {
            CrashReporter.logException(e);
        }

        if(handleKeyboard) {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard even though the focus request comes straight after
            // show.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }

    }

    /**
     * Shows a progress dialog and sends the code with the account hashes. In the callback it
     * dismisses the progress, passes the result to InAppPurchaseHelper and then shows the outcome.
     * The callback's code parameter hides the outer one, so the code the server sends back is the
     * one stored.
     */
    public static void redeemCode(final Context context, final String code) {

        ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle(context.getString(R.string.loading));
        progress.show();

        APIClient.getInstance(context).redeemCodeV2(code, getHashedEmailAdresses(context), new APIClient.RedeemCallback() {

            @Override
            public void codeRedeemed(Boolean validCode, Boolean isRedeemed, String code) {
                progress.dismiss();

                // Runs before the message is shown, so listeners already see the new pro state
                // when the dialog appears.
                InAppPurchaseHelper.getInstance(context).setIsProVersionFromRedeemedCode(isRedeemed, code);

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                if(isRedeemed) {
                    if(AppInfo.appIdentifier == AppInfo.AppIdentifier.ITRANSLATE) {
                    }

                    // redeeming was successful, tell the user
                    builder.setTitle(R.string.redeem_itranslate_voice_coupon_code)
                            .setMessage(R.string.youve_successfully_unlocked_the_full_version_of_itranslate_voice)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Do nothing.
                                        }
                                    });
                } else {
                    // Shown whenever isRedeemed is false, whatever validCode says.
                    builder.setTitle(R.string.redeem_itranslate_voice_coupon_code)
                            .setMessage(R.string.failed_to_redeem_code_please_contact_our_support_team)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Do nothing.
                                        }
                                    });
                }

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Runs the server check at most until the server reports a valid code. Once
     * DidAlreadyCheckForRedeemCodeRestore is set, later calls skip the network and report false.
     * An invalid answer leaves the flag unset, so the next call asks again.
     */
    public static void restorePreviousRedeemCodes(final Context context, final RedeemHelper.OnRestoreCallback restoreListener) {

        final SharedPreferences prefs = context.getSharedPreferences("at.nk.tools.iTranslate_preferences",Context.MODE_PRIVATE);
        boolean alreadyChecked = prefs.getBoolean("DidAlreadyCheckForRedeemCodeRestore", false);

        if(!alreadyChecked) {

            APIClient.getInstance(context).restoreRedeemCode(getHashedEmailAdresses(context), new APIClient.RedeemCallback() {

                @Override
                public void codeRedeemed(Boolean validCode, Boolean isRedeemed, String code) {
                    if(validCode) {
                        // mark as checked so we don't do it again
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("DidAlreadyCheckForRedeemCodeRestore", true);
                        // commit writes synchronously, so the flag is on disk before the callback
                        // goes on.
                        editor.commit();
                    }

                    // Applied even when validCode is false; with isRedeemed false this only
                    // notifies the listeners.
                    InAppPurchaseHelper.getInstance(context).setIsProVersionFromRedeemedCode(isRedeemed, code);

                    // Both values must be true for the restore to count.
                    if(restoreListener != null) restoreListener.OnRestore(isRedeemed && validCode);
                }
            });
        } else {
            if(restoreListener != null) restoreListener.OnRestore(false);
        }

    }

    /**
     * Requests GET_ACCOUNTS with request code 4. When a rationale is due, a non-cancelable dialog
     * comes first, where Allow makes the request and Deny closes the dialog without requesting.
     */
    public static void restorePreviousRedeemCodesWithPermission(final Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.GET_ACCOUNTS)) {
            android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
            alertBuilder.setPositiveButton(
                    activity.getString(R.string.allow),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull final DialogInterface dialogInterface, final int i) {
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 4);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.deny), null)
                    .setCancelable(false)
                    .setMessage(activity.getString(R.string.account_permission_is_needed_to_redeem_itranslate_coupon_code))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 4);
        }
    }

    /**
     * Same flow as restorePreviousRedeemCodesWithPermission, but with request code 3.
     */
    public static void redeemCodeWithPermission(final Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.GET_ACCOUNTS)) {
            android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
            alertBuilder.setPositiveButton(
                    activity.getString(R.string.allow),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull final DialogInterface dialogInterface, final int i) {
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 3);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.deny), null)
                    .setCancelable(false)
                    .setMessage(activity.getString(R.string.account_permission_is_needed_to_redeem_itranslate_coupon_code))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 3);
        }
    }

    /**
     * Same flow again, with request code 2.
     */
    public static void startRedeemProcessWithPermission(final Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.GET_ACCOUNTS)) {
            android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
            alertBuilder.setPositiveButton(
                    activity.getString(R.string.allow),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull final DialogInterface dialogInterface, final int i) {
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 2);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.deny), null)
                    .setCancelable(false)
                    .setMessage(activity.getString(R.string.account_permission_is_needed_to_redeem_itranslate_coupon_code))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 2);
        }
    }

    // MD5 hashes of all distinct e-mail addresses among the device accounts
    private static ArrayList<String> getHashedEmailAdresses(final Context context) {
        ArrayList<String> emails = new ArrayList<>();
        ArrayList<String> hashedEmails = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        // Only account names that match the e-mail pattern are hashed.
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (emailPattern.matcher(account.name).matches()) {
                String email = account.name;
                if (email != null && !emails.contains(email)) {
                    emails.add(email);
                    hashedEmails.add(Util.md5Checksum(email));
                }
            }
        }

        return hashedEmails;
    }
}
