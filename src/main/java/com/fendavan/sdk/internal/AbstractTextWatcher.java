package com.fendavan.sdk.internal;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing, for subclasses that need only some of its methods.
 */
public abstract class AbstractTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
