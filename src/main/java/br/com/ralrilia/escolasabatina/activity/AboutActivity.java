/*
 * Builds the about screen in code: a padded TextView holding the about string, formatted with the
 * installed version name, under the about title.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralrilia.escolasabatina.R;

/**
 * What the app is, and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version is left empty so the about string is still
            // formatted, just without a number.
            version = "";
        }
        TextView text = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.text_margin);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getString(R.string.about_text, version));
        setContentView(text);
        setTitle(R.string.about_title);
    }
}
