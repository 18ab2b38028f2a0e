/*
 * Builds a settings list whose rows open support, the store rating page, a share chooser, two
 * social links, newsletter sign-up or removal, terms, or the website, under a header showing the
 * app version. onActivityCreated fills a SectionedListAdapter from string and drawable resources,
 * and onListItemClick maps list positions to actions. Newsletter state lives in a private
 * SharedPreferences file, and its subscribed flag picks both the row's title and whether a click
 * opens the email dialog or the unsubscribe confirmation. Both paths call NewsletterClient with
 * this fragment as listener, and onResult retitles the newsletter row and shows a toast.
 */
package com.privelio.itranslate.app.fragments.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import crash.reporting.CrashReporter;
import com.privelio.itranslate.app.RatingController;
import com.privelio.itranslate.app.activities.settings.SupportActivity;
import com.privelio.itranslate.app.activities.settings.TermsAndPrivacyActivity;
import com.privelio.itranslate.app.adapters.SectionedListAdapter;
import com.privelio.itranslate.app.api.NewsletterClient;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;

public class AboutFragment extends ListFragment  implements NewsletterClient.NewsletterListener {
    public static final String TAG = AboutFragment.class.getSimpleName();

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Kept as a field so onResult can retitle the newsletter row after the list is built; it is
     * null until onActivityCreated runs.
     */
    SectionedListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Row order here fixes the click positions in onListItemClick (shifted by one for the
        // header) and the index 5 used in onResult, so inserting or reordering rows means updating
        // both places.
        ArrayList<SectionedListAdapter.RowItem> list = new ArrayList<>();

        list.add(new SectionedListAdapter.RowItem(getString(R.string.support), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_feedback, null) ));
        list.add(new SectionedListAdapter.RowItem(getString(R.string.rate_this_app), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_rate, null) ));
        list.add(new SectionedListAdapter.RowItem(getString(R.string.share_app), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_share, null) ));
        list.add(new SectionedListAdapter.RowItem(getString(R.string.twitter), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_twitter, null) ));
        list.add(new SectionedListAdapter.RowItem(getString(R.string.facebook), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_facebook, null) ));

        SharedPreferences preferences = getActivity().getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        String subscribeItemTitle = getString(R.string.subscribe_to_newsletter);
        // A missing key counts as not subscribed. The same file and key decide the click branch in
        // onListItemClick, so the title and the action match unless the flag changes between them.
        if(preferences.contains("settings_newsletter_subscribed") && preferences.getBoolean("settings_newsletter_subscribed", false)) {
            subscribeItemTitle = getString(R.string.unsubscribe);
        }
        list.add(new SectionedListAdapter.RowItem(subscribeItemTitle, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_subscribe, null) ));

        list.add(new SectionedListAdapter.RowItem(getString(R.string.terms__privacy), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_privacy, null) ));
        list.add(new SectionedListAdapter.RowItem(getString(R.string.about_itranslate), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_itranslate, null) ));

        mAdapter = new SectionedListAdapter(getActivity(), list, true);
        getListView().setClickable(true);
        getListView().setDivider(null);

        // If inflation or the package lookup throws (getPackageInfo can throw
        // NameNotFoundException), the exception is swallowed and the list is shown without a
        // header.
        try {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.about_header_view, null, false);
            ((TextView)header.findViewById(R.id.header_version_text_view)).setText("v"+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName);

            // Added before setListAdapter, which older Android versions require for header views.
            // Passing false for isSelectable stops the header from acting as a row, but it still
            // takes position 0.
            getListView().addHeaderView(header, null, false);
        } catch (Exception e){
            // noop
        }


        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions count the header as 0, so position 1 is the first row (Support) and 8 is the
        // last (About). Without the header, each row would reach the branch meant for the row
        // after it, and the last row would do nothing.
        if (position == 1){
            // Support
            startActivity(new Intent(getActivity(), SupportActivity.class));
        } else if (position == 2){
            // Each external intent below is wrapped in a try because startActivity throws
            // ActivityNotFoundException when no app can handle it. The user then gets a short
            // error toast and the exception goes to CrashReporter.
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, RatingController.getRatingURL(getActivity()));
            try {
                startActivity(rateAppIntent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
                CrashReporter.logException(e);
            }
        } else if (position == 3){
            // Share this app
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.check_out_itranslate_the_ultimate_universal_translation_tool_httpitranslateappcom));
            sendIntent.setType("text/plain");
            try {
                // createChooser makes the system show the app picker each time instead of going
                // straight to a remembered default.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app)));
            } catch (Exception e) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
                CrashReporter.logException(e);
            }
        } else if (position == 4){
            // Twitter
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_itranslate_twitter)));
            try {
                startActivity(openLinkIntent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
                CrashReporter.logException(e);
            }
        } else if (position == 5){
            // Facebook
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_itranslate_facebook)));
            try {
                startActivity(openLinkIntent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
                CrashReporter.logException(e);
            }
        } else if (position == 6){
            // Subscribe
            SharedPreferences preferences = getActivity().getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
            // The flag is read again at click time, so the branch follows the stored state even if
            // the row title no longer matches it.
            if(preferences.contains("settings_newsletter_subscribed") && preferences.getBoolean("settings_newsletter_subscribed", false)) {
                unsubscribe();
            } else {
                showNewsletterSubscriptionInput();
            }
        } else if (position == 7){
            // Terms and privacy
            startActivity(new Intent(getActivity(), TermsAndPrivacyActivity.class));
        } else if (position == 8){
            // About iTranslate
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.http_www_itranslate_com)));
            try {
                startActivity(openLinkIntent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * The dialog does no email validation, so an empty or malformed address goes straight to
     * NewsletterClient. Rejection arrives in onResult.
     */
    private void showNewsletterSubscriptionInput() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.subscribe_to_itranslate_newsletter);
        builder.setMessage(R.string.subscribe_to_the_itranslate_newsletter_to_receive_news_about_important_updates_and_new_features_of_our_apps);

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this 60 px side inset looks narrower on denser screens.
        lp.setMargins(60, 0, 60, 0);
        final EditText input = new EditText(getActivity());
        input.setHint(getString(R.string.email));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ll.addView(input, lp);

        builder.setView(ll);

        builder.setPositiveButton(getString(R.string.subscribe),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        subscribe(input.getText().toString());
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // An empty listener is enough because the dialog dismisses itself on any
                    // button tap, so Cancel only closes it.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    private void subscribe(String email) {
        // Passing true asks to subscribe, and this fragment is handed over as the listener whose
        // onResult reports the outcome.
        NewsletterClient.getInstance(getActivity()).subscribeNewsletter(email, true, this);
    }

    private void unsubscribe() {
        SharedPreferences preferences = getActivity().getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        // email is final so that the confirm button's anonymous listener can capture it.
        final String email = preferences.getString("settings_newsletter_email", null);
        boolean subscribed = preferences.getBoolean("settings_newsletter_subscribed", false);

        // Both a non-empty stored email and a true flag are required. Otherwise no dialog is shown
        // and the mismatch goes to CrashReporter.
        if(TextUtils.isEmpty(email) || !subscribed) {
            CrashReporter.logException(new RuntimeException("Could not unsubscribe newsletter because newsletter was never subscribed"));
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unsubscribe)
                .setMessage(String.format(getString(R.string.do_you_really_want_to_unsubscribe_from_the_itranslate_newsletter_with_the_email_address_xyz), email))
                .setPositiveButton(getString(R.string.unsubscribe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing false asks to unsubscribe. AboutFragment.this is needed because
                        // plain this here would be the anonymous click listener.
                        NewsletterClient.getInstance(getActivity()).subscribeNewsletter(email, false, AboutFragment.this);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(R.drawable.ic_help_gray_36dp)
                .show();
    }

    @Override public void onResult(boolean success, String email, boolean subscribe) {
        // Nothing is updated once the fragment is detached, since getString, Toast and the adapter
        // update all need its activity.
        if (getActivity() != null) {
            // Formatted up front but shown only after a successful subscribe.
            String message = String.format(getString(R.string.you_are_now_subscribed_to_the_itranslate_newsletter_with_the_email_address_xyz), email);
            if(!success) {
                if (subscribe) {
                    // Every failed subscribe is reported as an invalid address, whatever the
                    // actual cause was.
                    String errorMessage = getActivity().getString(R.string.could_not_subscribe) + ": " + getActivity().getString(R.string.please_provide_a_valid_email_address);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Unsubscribing from newsletter failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Index 5 is the sixth row added in onActivityCreated, the newsletter row. It is
                // the adapter's own index, not a ListView position, so the header does not shift
                // it. Only the title changes here, because this method does not write the stored
                // subscribed flag.
                if (!subscribe) {
                    ((SectionedListAdapter.RowItem)mAdapter.getItem(5)).setTitle(getString(R.string.subscribe_to_newsletter));
                    mAdapter.notifyDataSetChanged();
                } else {
                    ((SectionedListAdapter.RowItem) mAdapter.getItem(5)).setTitle(getString(R.string.unsubscribe_from_newsletter));
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
