package com.fendavan.sdk.instabot.multiselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The multi-select search field. It tells its listener when the user closes the soft keyboard with
 * Back, which a plain EditText does not report.
 */
public class SearchEditText extends EditText {

    public interface OnHideKeyboardListener {
        void onHideKeyboard();
    }

    private OnHideKeyboardListener onHideKeyboardListener;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHideKeyboardListener(OnHideKeyboardListener onHideKeyboardListener) {
        this.onHideKeyboardListener = onHideKeyboardListener;
    }

    /**
     * Back reaches this before the keyboard handles it. The event is not consumed, so the keyboard
     * still closes.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onHideKeyboardListener != null) {
            onHideKeyboardListener.onHideKeyboard();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
