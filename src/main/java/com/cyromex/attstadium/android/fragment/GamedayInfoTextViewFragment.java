/*
 * Game-day info screen whose content is one block of HTML text. It extends the base arguments
 * bundle with the content string, and after the base class has set the hero image, it adds a
 * styled text view to the content container that renders the HTML with clickable links.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.widget.TypefaceTextView;

public class GamedayInfoTextViewFragment extends GamedayInfoBaseFragment {
    private static final String ARG_CONTENT = "ARG_CONTENT";

    public GamedayInfoTextViewFragment() {
    }

    public static Bundle packageArguments(String heroImageURL, Padding padding,
            String content) {
        Bundle args = GamedayInfoBaseFragment.packageArguments(heroImageURL, padding);
        args.putString(ARG_CONTENT, content);
        return args;
    }

    public static Bundle packageArguments(int heroResId, Padding padding,
            String content) {
        Bundle args = GamedayInfoBaseFragment.packageArguments(heroResId, padding);
        args.putString(ARG_CONTENT, content);
        return args;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wrapping the context applies the eventInfo style to the text view created in code, since
        // no XML supplies one.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(view.getContext(),
                R.style.eventInfo);
        TypefaceTextView textView = new TypefaceTextView(contextWrapper);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getContentContainer().addView(textView, params);

        // Defaults to an empty string so Html.fromHtml never receives null when no content was
        // packaged.
        String content = getArguments().getString(ARG_CONTENT, "");
        textView.setText(Html.fromHtml(content));
        // Without this movement method, links in the rendered HTML would display but not respond
        // to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
