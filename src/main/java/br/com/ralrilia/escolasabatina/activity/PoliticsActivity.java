/*
 * Shows one of two long legal texts in a scrolling TextView, with the matching screen title; a
 * string extra chooses which text.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.util.Constants;

/**
 * Shows the terms of use, or the privacy policy when the extra TYPE_POLITICS says
 * TYPE_POLITICS_PRIVACY.
 */
public class PoliticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling equals on the constant copes with a missing extra: null compares false, so the
        // terms of use are shown.
        boolean privacy = Constants.TYPE_POLITICS_PRIVACY.equals(getIntent().getStringExtra(Constants.TYPE_POLITICS));

        TextView text = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.text_margin);
        text.setPadding(padding, padding, padding, padding);
        text.setText(privacy ? R.string.privacy_policy : R.string.terms_of_use);
        // The text is wrapped in a ScrollView so a text longer than the screen can be read.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        setTitle(privacy ? R.string.privacy_policy_title : R.string.terms_of_use_title);
    }
}
