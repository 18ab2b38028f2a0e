/*
 * Wraps an inflated layout holding a language flag button, a text field, mic, speaker, paste and
 * share buttons, text-to-speech loading and stop controls, and a loading animation. Child views
 * are looked up in onFinishInflate, so the setters work only after inflation has finished. Every
 * click is forwarded to a single InteractionListener, if one is set. Setting text detaches the
 * current text watcher, and loading mode swaps the text field for an animated image.
 */
package com.privelio.itranslate.app.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslatevoiceandroid.R;

public class SMInputView extends RelativeLayout {

    /**
     * Each callback receives the view that was clicked. onInputClick fires for the container
     * itself, the text field and the drag area.
     */
    public interface InteractionListener {
        void onInputClick(View v);
        void onLanguageClick(View v);
        void onMicClick(View v);
        void onSpeakerClick(View v);
        void onShareClick(View v);
        void onTtsStopClick(View v);
        void onPasteClick(View v);
    }

	private static final String TAG = SMInputView.class.getSimpleName();
    private InteractionListener interactionListener;

    private SMTintedImageButton languageButton;
    private SMEditText editText;
    private ImageButton micButton;
    private ImageButton speakerButton;
    private ImageButton pasteButton;
    private ImageButton shareButton;

    private ProgressBar ttsLoadingIndicator;
    private ImageButton ttsStopButton;
    private ImageView loadingAnimationImageView;

    private View languageContainer;
    private View dragArea;

    private View moreDots;

    private Dialect dialect;
    private TextWatcher textWatcher;
    /**
     * Records whether the watcher is registered right now, so the same watcher is never removed
     * twice.
     */
    private boolean textWatcherAttached = false;
    /**
     * Nothing shown changes this, so setDialect always sets the hint.
     */
    private boolean hintEnabled = true;
    /**
     * Mirrors the last value passed to setLoadingIndicatorVisible.
     */
    private boolean loadingIndicatorVisible;

    public SMInputView(Context context) {
        super(context);
    }

    public SMInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Order matters: the listeners and the loading image both use fields that findViews fills.
        findViews();
        setClickListeners();
        initLoadingImage();
    }

    private void findViews() {
        // The casts throw if a view with that id is of another type. Only dragArea and moreDots
        // are checked for null later; every other id must exist in the layout.
        languageButton = (SMTintedImageButton)findViewById(R.id.language_button);
        editText = (SMEditText)findViewById(R.id.text_field);
        micButton = (ImageButton)findViewById(R.id.mic_button);
        speakerButton = (ImageButton)findViewById(R.id.speaker_button);
        shareButton = (ImageButton)findViewById(R.id.share_button);
        ttsLoadingIndicator = (ProgressBar)findViewById(R.id.tts_loading_indicator);
        ttsStopButton = (ImageButton)findViewById(R.id.tts_stop_button);
        pasteButton = (ImageButton)findViewById(R.id.paste_button);
        loadingAnimationImageView = (ImageView)findViewById(R.id.loading_animation_image_view);
        languageContainer = findViewById(R.id.language_container);
        dragArea = findViewById(R.id.drag_area);
        moreDots = findViewById(R.id.text_field_more_dots);
    }

    private void setClickListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onInputClick(v);
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onInputClick(v);
                }
            }
        });
        languageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onLanguageClick(v);
                }
            }
        });
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onMicClick(v);
                }
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onShareClick(v);
                }
            }
        });
        speakerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onSpeakerClick(v);
                }
            }
        });
        ttsStopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onTtsStopClick(v);
                }
            }
        });
        pasteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onPasteClick(v);
                }
            }
        });

        // The drag area is optional. It is enabled so its clicks reach the listener.
        if (dragArea != null) {
            dragArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionListener != null) {
                        interactionListener.onInputClick(v);
                    }
                }
            });
            dragArea.setEnabled(true);
        }
    }

    private void initLoadingImage() {
        // The animation starts hidden and only appears through setLoadingIndicatorVisible.
        loadingAnimationImageView.setColorFilter(getResources().getColor(R.color.iTranslate_blue));
        loadingAnimationImageView.setVisibility(GONE);
    }

	public void setInteractionListener(InteractionListener interactionListener) {
		this.interactionListener = interactionListener;
	}

    public Dialect getDialect() {
        return dialect;
    }

    /**
     * dialect must not be null. A flag resource of 0 or less clears the button image. Because the
     * button is an SMTintedImageButton, the flag is wrapped in its tinting drawable.
     */
    public void setDialect(Dialect dialect) {
        this.dialect = dialect;

        int flagResource = this.dialect.getFlagResource(getContext());
        if (flagResource > 0) {
            languageButton.setImageResource(flagResource);
        } else {
            languageButton.setImageDrawable(null);
        }

        if (hintEnabled) {
            editText.setHint(this.dialect.getLocalizedName(getContext()));
        }
    }

    public void setText(String text) {
        // The watcher is removed and not re-added, so setting text from code does not trigger it.
        // A caller must call setTextWatcher again to resume watching edits.
        removeTextWatcher();
        editText.setText(text);
        updateMoreDotsVisibility();
    }

    public void setText(Spanned text) {
        removeTextWatcher();
        editText.setText(text);
        updateMoreDotsVisibility();
    }

    /**
     * Example: 5 lines with maxLines 3 show the dots. TextView returns 0 lines before any layout
     * exists, so the dots stay hidden until the text has been laid out.
     */
    private void updateMoreDotsVisibility() {
        if (moreDots != null) {
            int numberOfLines = editText.getLineCount();
            int maxLines = editText.getMaxLines();
            if (numberOfLines > maxLines) {
                moreDots.setVisibility(VISIBLE);
            } else {
                moreDots.setVisibility(GONE);
            }
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public SMEditText getEditText() {
        return editText;
    }

    public void setMicButtonVisible(boolean visible) {
        micButton.setVisibility(visible ? VISIBLE : GONE);
    }

	public void setSpeakerButtonVisible(boolean visible) {
		speakerButton.setVisibility(visible ? VISIBLE : GONE);
	}

    public void setSpeakerButtonVisibility(int visibility) {
        speakerButton.setVisibility(visibility);
    }

    public int getSpeakerButtonVisibility() {
        return speakerButton.getVisibility();
    }

    public float getSpeakerButtonAlpha() {
        return speakerButton.getAlpha();
    }

    public void setSpeakerButtonAlpha(float alpha) {
        speakerButton.setAlpha(alpha);
    }

	/**
	 * The indicator and the stop button never show together: both setters hide the other control.
	 */
	public void setTTSLoadingIndicatorVisible(boolean visible) {
		ttsLoadingIndicator.setVisibility(visible ? VISIBLE : GONE);
        ttsStopButton.setVisibility(GONE);
	}

    public void setTTSStopButtonVisible(boolean visible) {
        ttsStopButton.setVisibility(visible ? VISIBLE : GONE);
        ttsLoadingIndicator.setVisibility(GONE);
    }

    public void setPasteButtonVisible(boolean visible) {
        pasteButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPasteButtonVisibility(int visibility) {
        pasteButton.setVisibility(visibility);
    }

    public int getPasteButtonVisibility() {
        return pasteButton.getVisibility();
    }

    public float getPasteButtonAlpha() {
        return pasteButton.getAlpha();
    }

    public void setPasteButtonAlpha(float alpha) {
        pasteButton.setAlpha(alpha);
    }

    /**
     * The "more" button is the share button.
     */
    public void setMoreButtonVisible(boolean visible) {
        shareButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLoadingIndicatorVisible(boolean visible) {
        loadingIndicatorVisible = visible;
        // INVISIBLE rather than GONE keeps the text field's space, so the layout does not jump
        // while loading.
        editText.setVisibility(visible ? INVISIBLE : VISIBLE);
        loadingAnimationImageView.setVisibility(visible ? VISIBLE : INVISIBLE);
        // Paste and speaker are hidden when loading starts but not restored when it stops; callers
        // must show them again.
        if (visible) {
            pasteButton.setVisibility(View.GONE);
            speakerButton.setVisibility(View.GONE);
        }

        // The image's drawable must be an AnimationDrawable; any other drawable makes this cast
        // throw.
        AnimationDrawable drawable = (AnimationDrawable) loadingAnimationImageView.getDrawable();
        if (visible) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }

    public boolean getLoadingIndicatorVisible() {
        return loadingIndicatorVisible;
    }

    public void setMaxNumberOfLines(int maxLines) {
        editText.setMaxLines(maxLines);
        updateMoreDotsVisibility();
    }

    /**
     * Only one watcher is managed at a time; setting a new one detaches the previous one first.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        removeTextWatcher();
        this.textWatcher = textWatcher;
        editText.addTextChangedListener(textWatcher);
        textWatcherAttached = true;
    }

    public void removeTextWatcher() {
        if (textWatcherAttached) editText.removeTextChangedListener(textWatcher);
        textWatcherAttached = false;
    }


    /* Private methods */

    private String getTextFromClipboard() {
        ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        String pastedText = "";
        try {
            pastedText = clip.getItemAt(0).getText().toString();
        } catch (Exception e) {
            Toast.makeText(getContext(), getResources().getString(R.string.clipboard_empty), Toast.LENGTH_SHORT).show();
        }

        return pastedText;
    }

}
