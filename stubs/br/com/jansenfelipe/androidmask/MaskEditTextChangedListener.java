/*
 * Stand-in for the androidmask library's MaskEditTextChangedListener, which no registry serves:
 * it rewrites the field's digits into the mask as the user types.
 */
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {

    private final String mask;
    private final EditText editText;
    private boolean updating;

    /**
     * In the mask, '#' takes a digit; any other character is put in between the digits.
     */
    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (updating)
            return;

        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder masked = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            masked.append(m == '#' ? digits.charAt(next++) : m);
        }

        // setText calls this listener again, which must leave the text as it is.
        updating = true;
        editText.setText(masked);
        editText.setSelection(masked.length());
        updating = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
