package com.cyromex.attstadium.android.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.cyromex.attstadium.android.widget.ClickSpan;

/**
 * Turns a piece of a TextView's text into a link. Spans already on the text are kept, so it can be
 * called several times on one view.
 */
public class Clickify {

    public static void clickify(TextView view, String clickableText, ClickSpan.OnClickListener listener) {
        CharSequence text = view.getText();
        int start = text.toString().indexOf(clickableText);
        // The text does not contain the link text: nothing to do.
        if (start < 0) {
            return;
        }

        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickSpan(listener), start, start + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
