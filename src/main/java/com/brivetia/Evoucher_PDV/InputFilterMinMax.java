package com.brivetia.Evoucher_PDV;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit of an amount field whose resulting text is not a whole number up to max that
 * is at least min or still has room for more digits. An empty field is let through (TopUp turns
 * it into "0").
 */
public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String destTxt = dest.toString();
        String resultingTxt = destTxt.substring(0, dstart)
                + source.subSequence(start, end)
                + destTxt.substring(dend);
        if (resultingTxt.equals("")) {
            return null;
        }
        try {
            int input = Integer.parseInt(resultingTxt);
            if (input <= max && (input >= min
                    || resultingTxt.length() < String.valueOf(max).length())) {
                return null;
            }
        } catch (NumberFormatException e) {
        }
        return "";
    }
}
