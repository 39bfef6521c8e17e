/*
 * Lists the newer kind of highlight, HighlightNew, as rows of text only, each backed by a colour
 * chosen from its type; tapping a row passes it to CustomCenterListener through
 * highlightSelectedItemNew and closes the screen. As with the other reader screens, show() stores
 * the list in a static field that onCreate reads, so show() must run before the activity is
 * created. onCreate also reads the night-mode preference once and colours the status bar,
 * navigation bar and list to match, and the toolbar too at night. Unlike the older screen, it
 * starts without a custom transition.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.model.HighlightNew;
import br.com.ralrilia.escolasabatina.util.Prefs;

import java.util.List;

public class ReaderHighlightActivityNew extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private ActionBar actionBar;
    private Toolbar toolbar;

    /**
     * Defaults to false and is set once in onCreate from the saved preference; nothing in this
     * class changes it later.
     */
    private boolean nightMode = false;
    private Prefs mPrefs;

    /**
     * Static, so it outlives the activity; show() assigns it and onCreate only reads it.
     */
    private static List<HighlightNew> mList;
    private ListView mListIndex;

    public static void show(Context context, List<HighlightNew> arrayList) {

        Intent intent = new Intent(context, ReaderHighlightActivityNew.class);
        // show() accepts any Context, and Android needs FLAG_ACTIVITY_NEW_TASK when an activity is
        // started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mList = arrayList;
        ActivityCompat.startActivity(context, intent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated without show() (after process death) there is no list: back to the reader.
        if (mList == null) { finish(); return; }
        setContentView(R.layout.activity_reader_highlight);
        setToolBar();

        mListIndex = findViewById(R.id.listHighlight);
        // The list is attached before the theme is applied; rows set no colours of their own, so
        // this order does not affect them.
        HighlightAdapter adapter = new HighlightAdapter(this, mList);
        mListIndex.setAdapter(adapter);
        mListIndex.setOnItemClickListener(this);

        mPrefs = new Prefs(getApplicationContext());
        // A missing "fontsMenuNightMode" key reads as false, which gives the day colours.
        nightMode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false);

        Window window = getWindow();
        // The window must not be translucent and must draw the system bar backgrounds, or the bar
        // colours set below are ignored.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // At night the bars, list and toolbar all get one colour; by day the toolbar keeps its
        // layout colour, and the bars and list get separate colours.
        if (nightMode)
        {
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.nightmode_color));
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.nightmode_color));
            mListIndex.setBackgroundColor(ContextCompat.getColor(this, R.color.nightmode_color));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.nightmode_color));
        }else{
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.primary_dark));
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.primary_dark));
            mListIndex.setBackgroundColor(ContextCompat.getColor(this, R.color.back_default_color));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        HighlightNew highLight = (HighlightNew)adapterView.getItemAtPosition(i);

        CustomCenterListener.getInstance().highlightSelectedItemNew(highLight);
        finish();
    }

    /**
     * Only the message view is cached, since these rows show no date.
     */
    private static class ViewHolder {
        TextView highlight_message;
    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Every menu item counts as handled; only Up closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        /* Close on the Up button */
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else {
            return true;
        }
    }

    public class HighlightAdapter extends ArrayAdapter<HighlightNew> {

        public HighlightAdapter(Context context, List<HighlightNew> object) {
            // Resource 0 is passed because rows are inflated in getView, not by ArrayAdapter.
            super(context, 0, object);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            HighlightNew highlightNew = getItem(position);

            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                // Uses its own row layout, distinct from the older screen's, with attachToRoot
                // false so that the ListView adds the row.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.indice_highlight_list_item2_new, parent, false);
                viewHolder.highlight_message = view.findViewById(R.id.highlight_message);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A null item leaves the row as it was inflated or last bound.
            if (highlightNew != null)
            {
                viewHolder.highlight_message.setText(highlightNew.getContent());

                // Eight type names are recognised, ignoring case, including red, orange and
                // dashed, which the older screen lacks. Any other value has no background, also
                // on a recycled row.
                viewHolder.highlight_message.setBackgroundResource(0);
                if (highlightNew.getTypeHighlight() != null) {
                    // These are separate ifs; the names differ, so at most one of them sets the
                    // colour.
                    if (highlightNew.getTypeHighlight().equalsIgnoreCase("highlight_yellow")) {
                        viewHolder.highlight_message.setBackgroundResource(R.color.highlight_yellow);
                    }

                    if (highlightNew.getTypeHighlight().equalsIgnoreCase("highlight_green")) {
                        viewHolder.highlight_message.setBackgroundResource(R.color.highlight_green);
                    }

                    if (highlightNew.getTypeHighlight().equalsIgnoreCase("highlight_blue")) {
                        viewHolder.highlight_message.setBackgroundResource(R.color.highlight_blue);
                    }

                    if (highlightNew.getTypeHighlight().equalsIgnoreCase("highlight_pink")) {
                        viewHolder.highlight_message.setBackgroundResource(R.color.highlight_pink);
                    }

                    if (highlightNew.getTypeHighlight().equalsIgnoreCase("highlight_red")) {
                        viewHolder.highlight_message.setBackgroundResource(R.color.highlight_red);
                    }

                    if (highlightNew.getTypeHighlight().equalsIgnoreCase("highlight_orange")) {
                        viewHolder.highlight_message.setBackgroundResource(R.color.highlight_orange);
                    }

                    if (highlightNew.getTypeHighlight().equalsIgnoreCase("highlight_under")) {
                        viewHolder.highlight_message.setBackgroundResource(R.color.highlight_under);
                    }

                    if (highlightNew.getTypeHighlight().equalsIgnoreCase("highlight_dashed")) {
                        viewHolder.highlight_message.setBackgroundResource(R.color.highlight_dashed);
                    }
                }
            }

            return view;
        }
    }
}
