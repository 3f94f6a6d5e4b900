/*
 * Modal screen that looks up an FAQ entry by the key in the launching intent, shows its title and
 * text, and closes when its button is tapped.
 */
package com.dallemex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallemex.lib.R;
import com.dallemex.lib.api.ApplicationData;

/**
 * Modal screen showing one FAQ entry of the application data, named by the DISPLAY_FAQ_KEY extra.
 */
public class InfoActivity extends SnitchModalActivity implements View.OnClickListener {

    public static final String DISPLAY_FAQ_KEY = "display_faq";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dallemex_info);

        // The caller must pass a key that the store knows, since the entry's fields are read
        // straight away.
        ApplicationData.Faq faq = store.getFAQ(getIntent().getStringExtra(DISPLAY_FAQ_KEY));
        ((TextView) findViewById(R.id.dallemex_title)).setText(faq.getTitle());
        ((TextView) findViewById(R.id.dallemex_message)).setText(faq.getText());
        findViewById(R.id.dallemex_got_it).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the got-it button has this listener, so any click here closes the screen.
        finish();
    }
}
