/*
 * Turns EditText into a control that lets a listener hear the Back key before the input method
 * handles it. Without a listener, keys go through the normal pre-IME handling.
 */
package com.privelio.itranslate.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SMEditText extends EditText {

    public interface OnKeyboardDismissListener {
        public void onKeyboardDismiss();
    }

    /**
     * When null, Back gets only the default pre-IME handling.
     */
    private OnKeyboardDismissListener keyboardDismissListener;

    public SMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SMEditText(Context context) {
        super(context);
        init();
    }

    public void init() {
    }

    /**
     * Back runs the listener once, on the up event of the press.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardDismissListener != null) {
                keyboardDismissListener.onKeyboardDismiss();
                // Returning false leaves the event unhandled, so the default Back handling still
                // takes place after the listener runs.
                return false;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardDismissListener(OnKeyboardDismissListener keyboardDismissListener) {
        this.keyboardDismissListener = keyboardDismissListener;
    }
}
