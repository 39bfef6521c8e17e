/*
 * Shows a highlight's note on its own screen. show puts the note text in the intent, and onCreate
 * reads it back into a padded TextView titled with the annotation title.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.model.HighLight;

/**
 * Shows the note written on a highlight.
 */
public class HighlightAnnotationActivity extends AppCompatActivity {

    /**
     * Key shared by show and onCreate; both must use it for the note to arrive.
     */
    private static final String EXTRA_ANNOTATION = "annotation";

    /**
     * Opens this screen over the given activity for that highlight's note.
     */
    public void show(AppCompatActivity activity, HighLight highLight) {
        activity.startActivity(new Intent(activity, HighlightAnnotationActivity.class)
                .putExtra(EXTRA_ANNOTATION, highLight.getAnnotation()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView note = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.text_margin);
        note.setPadding(padding, padding, padding, padding);
        // Without the extra, getStringExtra gives null, and the TextView then shows nothing.
        note.setText(getIntent().getStringExtra(EXTRA_ANNOTATION));
        setContentView(note);
        setTitle(R.string.annotation_title);
    }
}
