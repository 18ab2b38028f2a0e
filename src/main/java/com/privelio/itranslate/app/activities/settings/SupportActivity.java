/*
 * Shows a support screen whose list is filled with FAQ sections fetched through
 * ApiClient.fetchFaq, while a progress dialog covers the screen. Tapping a row tagged with a
 * FAQuestion either opens an embedded web link in another app or renders the Markdown answer to
 * HTML for WebViewActivity. Any other row item composes a support e-mail with app version, device
 * details and a generated subject. The dialog is dismissed when the FAQ arrives or in onDestroy,
 * whichever comes first.
 */
package com.privelio.itranslate.app.activities.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import crash.reporting.CrashReporter;
import com.commonsware.cwac.anddown.AndDown;
import com.privelio.itranslate.app.AppFlavor;
import com.privelio.itranslate.app.adapters.ContactFaqAdapter;
import com.privelio.itranslate.app.adapters.SectionedListAdapter;
import com.privelio.itranslate.app.api.ApiClient;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslate.app.model.FAQSection;
import com.privelio.itranslate.app.model.FAQuestion;
import com.privelio.itranslatevoiceandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity displaying FAQ
 */

public class SupportActivity extends AppCompatActivity {

	private ListView listView;
	/**
	 * Set only in onLoaded, in the same step that gives the list its adapter, so rows that can be
	 * clicked always come from this adapter.
	 */
	private ContactFaqAdapter adapter;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.support);

		// Set up Action bar
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable t) {
			CrashReporter.logException(t);
		}

		// Show back arrow
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar.setElevation(AppUtils.dpToPx(4.0f, this));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.iTranslate_blue_dark));
		}

		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Object item = adapter.getItem(position);
				if (item instanceof SectionedListAdapter.RowItem) {
					Object tag = ((SectionedListAdapter.RowItem) item).getTag();
					if (tag != null && tag instanceof FAQuestion) {
						FAQuestion faq = (FAQuestion)tag;

						String answer = faq.getAnswer();
						// An answer of the form ![web](URL) is a bare link. The seven-character
						// prefix is skipped and the last character, the closing parenthesis, is
						// dropped, so ![web](abc) yields abc.
						if (answer.startsWith("![web](")) {
							int offset = "![web](".length();
							String url = answer.substring(offset, answer.length()-1);

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} else {
							// Create HTML
							String htmlAnswer = new AndDown().markdownToHtml(answer);
							// Prepends a style rule that pads images and caps their width, then
							// the question title in bold above the rendered answer.
							htmlAnswer = "<style>img {padding:20px 10px; max-width:90%;}</style>   <b>" + faq.getTitle() + "</b><br><br>" + htmlAnswer;

							// Open WebView
							Intent intent = new Intent(SupportActivity.this, WebViewActivity.class);
							intent.putExtra(WebViewActivity.EXTRA_HTML, htmlAnswer);
							startActivity(intent);
						}
					}else{
						// Otherwise compose a support e-mail
						String version = "3.0";
						// Keeps the literal 3.0 if the package lookup throws.
						try {
							PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
							version = pInfo.versionName;
						} catch (Exception e) {
							// NameNotFoundException
						}

						String description = "Android " + android.os.Build.VERSION.SDK_INT;
						String info = Build.MANUFACTURER + " " + Build.MODEL;
						// Four leading newlines leave an empty area for the message above the
						// version and device summary line.
						String body = "\n\n\n\n" + "v." + version + " | " + description + " | " + info;

						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						// The message/rfc822 type limits the chooser to apps that handle e-mail.
						intent.setType("message/rfc822");

						String defaultTicketId = AppFlavor.currentFlavor == AppFlavor.Flavor.ITRANSLATEVOICE ? "iTranslate Voice Android - Feedback #" : "iTranslate Android - Feedback #";

						// Add date
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
						// The subject is built as flavor prefix, eight date digits, then the
						// millisecond clock modulo 100000 padded to six digits (12345 becomes
						// 012345), then 00, then 1 or 0 for premium status.
						defaultTicketId = defaultTicketId + currentDateandTime;

						// Add TimeStampId
						defaultTicketId = defaultTicketId + String.format("%06d", System.currentTimeMillis()%100000) + "00";

						// Add Premium status
						defaultTicketId = defaultTicketId + ((PurchaseManager.getInstance(SupportActivity.this).isProUnlocked()) ? "1" : "0");

						intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email_address)});
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, defaultTicketId);
						intent.putExtra(Intent.EXTRA_TEXT, body);

						// A null title leaves the chooser with the platform's default heading.
						startActivity(Intent.createChooser(intent, null));
					}
				}
			}
		});

		progressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.loading),
				getResources().getString(R.string.please_wait),
				true);

		// fetchFaq reports an empty list on request or parse errors, so onLoaded still runs and
		// the dialog still closes.
		ApiClient.getInstance(this).fetchFaq("com.privelio.itranslatevoiceandroid", new ApiClient.FaqCallback() {
			@Override
			public void onLoaded(ArrayList<FAQSection> faq) {
				// The fetch is asynchronous; if the user left before it finished, the views are
				// not touched.
				if (isDestroyed()) return;
				Log.i("TAG", faq.toString());

				ContactFaqAdapter adapter = new ContactFaqAdapter(SupportActivity.this, faq);
				listView.setAdapter(adapter);
				SupportActivity.this.adapter = adapter;

				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Covers leaving the screen before the FAQ arrives, so the dialog window does not stay
		// attached to a destroyed activity.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	// ActionBar Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
