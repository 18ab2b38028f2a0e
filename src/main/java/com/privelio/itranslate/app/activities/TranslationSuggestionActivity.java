/*
 * Shows a translation's input and output text with dialect flags and lets the user edit the output
 * and send it as a contribution. onCreate sets up the toolbar and status bar, reporting failures
 * without stopping. It then finds the views and binds them from the launch extras. The send menu
 * item posts the edited text with the Translation through ApiClient and closes the screen at once.
 */
package com.privelio.itranslate.app.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import crash.reporting.CrashReporter;
import com.privelio.itranslate.app.api.ApiClient;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.Translation;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslatevoiceandroid.R;

public class TranslationSuggestionActivity extends AppCompatActivity {

    /**
     * These keys name the launch extras read in bindTranslation.
     */
    public static String translationKey = "TRANSLATION_KEY";

    public static String inputDialectKey = "input_dialect";
    public static String outputDialectKey = "output_dialect";
    public static String inputTextKey = "inputTextKey";
    public static String outputTextKey = "outputTextKey";

    private Translation translation;
    private EditText outputEditText;
    private TextView inputTextView;
    private ImageView inputImageView;
    private ImageView outputImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_suggestion);
        try {
            // A failure in toolbar or status bar setup is reported to CrashReporter and does not
            // stop the content from binding. A failure in setSupportActionBar is logged on its
            // own, so the code after it is still attempted.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setLogo(R.drawable.ic_icon_font);
            toolbar.setLogoDescription("iTranslate");
            toolbar.setTitle("");
            try {
                setSupportActionBar(toolbar);
            } catch (Throwable ex) {
                CrashReporter.logException(ex);
            }
            // If no action bar is present this call fails, and the exception lands in the outer
            // catch, skipping the elevation and status bar setup.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(AppUtils.dpToPx(4, this));
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.iTranslate_blue_dark));
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

        // Views must be found first because bindTranslation writes into them.
        findViews();
        bindTranslation();
    }

    private void findViews() {
        inputTextView = (TextView) findViewById(R.id.inputTextView);
        outputEditText = (EditText) findViewById(R.id.outputEditText);
        inputImageView = (ImageView) findViewById(R.id.inputImageView);
        outputImageView = (ImageView) findViewById(R.id.outputImageView);
    }

    protected void bindTranslation() {
        try {
            Bundle extras = getIntent().getExtras();
            // The Translation is read back from the extras by cast; it is later sent along with
            // the contribution.
            translation = (Translation) extras.get(translationKey);
            String inputText = extras.getString(inputTextKey);
            String outputText = extras.getString(outputTextKey);
            Dialect inputDialect = LanguageProvider.getDialectWithKey(this, extras.getString(inputDialectKey));
            Dialect outputDialect =
                    LanguageProvider.getDialectWithKey(this, extras.getString(outputDialectKey));

            // Any failure here, such as missing extras or an unknown dialect key, is logged and
            // the rest of the binding is skipped, leaving the views as laid out.
            inputImageView.setImageResource(inputDialect.getFlagResource(this));
            outputImageView.setImageResource(outputDialect.getFlagResource(this));

            inputTextView.setText(inputText);
            outputEditText.setText(outputText);

        } catch (Exception e) {
            Log.e("", e.toString());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_translation_suggestion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Send submits and consumes the event; home finishes and still falls through to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_send) {
            sendFeedback();
            return true;
        }
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendFeedback() {
        // The callback ignores the outcome and the screen finishes right after the request is
        // started, so the user sees no success or failure.
        ApiClient.getInstance(this).sendContribution(outputEditText.getText().toString(),
                translation, new ApiClient.ContributionCallback() {
            @Override
            public void onResult(Boolean success) {
            }
        });
        finish();
    }
}
