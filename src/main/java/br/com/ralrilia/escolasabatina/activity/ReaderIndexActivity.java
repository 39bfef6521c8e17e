/*
 * Shows the reader's table of contents: a list of IndexReader entries, each row with a lesson
 * title and subtitle, where tapping an entry sends its href to CustomCenterListener.indexSelected
 * and closes the screen. The entries reach onCreate only through the static field that show()
 * fills just before launching. The night-mode preference is read once in onCreate, where it
 * colours the status bar, navigation bar, list and toolbar; the adapter reads the same field to
 * lighten each row's text.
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
import br.com.ralrilia.escolasabatina.model.IndexReader;
import br.com.ralrilia.escolasabatina.util.Prefs;

import java.util.List;

public class ReaderIndexActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private ActionBar actionBar;
    private Toolbar toolbar;
    private Prefs mPrefs;
    private boolean nightMode;

    private ListView mListIndex;

    /**
     * Static, so show() can pass the list without the Intent; it keeps pointing at the last list
     * shown until show() runs again.
     */
    private static List<IndexReader> mList;

    /**
     * Stores the list, then starts the screen and applies the slide-in animation to the calling
     * activity.
     */
    public static void show(AppCompatActivity activity, List<IndexReader> arrayList) {

        Intent intent = new Intent(activity, ReaderIndexActivity.class);
        mList = arrayList;
        ActivityCompat.startActivity(activity, intent, null);
        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated without show() (after process death) there is no list: back to the reader.
        if (mList == null) { finish(); return; }
        setContentView(R.layout.activity_reader_index);
        setToolBar();

        mListIndex = findViewById(R.id.listIndex);

        IndexAdapter adapter = new IndexAdapter(this, mList);
        mListIndex.setAdapter(adapter);

        mListIndex.setOnItemClickListener(this);

        mPrefs = new Prefs(getApplicationContext());
        // Read after setAdapter, but rows are built only when the list first lays out after
        // onCreate, so getView already sees the final value.
        nightMode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false);

        Window window = getWindow();
        // Needed for the bar colours set below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // At night the toolbar is recoloured too; by day it keeps its layout colour.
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        IndexReader indexReader = (IndexReader)adapterView.getItemAtPosition(i);

        // Only the entry's href goes to the listener; the finish() that follows closes the index.
        CustomCenterListener.getInstance().indexSelected(indexReader.href);
        finish();
    }

    private static class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView href;
    }

    public class IndexAdapter extends ArrayAdapter<IndexReader> {

        public IndexAdapter(Context context, List<IndexReader> object) {
            super(context, 0, object);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            IndexReader indexReader = getItem(position);

            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                // Inflated with the adapter's context, which is the activity passed in onCreate.
                view = LayoutInflater.from(getContext()).inflate(R.layout.indice_list_item, parent, false);
                viewHolder.title = view.findViewById(R.id.lessonTitle);
                viewHolder.subtitle = view.findViewById(R.id.lessonSubTitle);
                view.setTag(viewHolder);

                // The text colour is set only when a row is first inflated; recycled rows keep it,
                // and nightMode does not change while the screen is alive, so every row matches.
                // By day the layout's text colour stays.
                if (nightMode)
                {
                    viewHolder.title.setTextColor(ContextCompat.getColor(getContext(), R.color.back_default_color));
                    viewHolder.subtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.back_default_color));
                }
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.title.setText(indexReader.lessonTitle);
            viewHolder.subtitle.setText(indexReader.lessonSubtitle);

            return view;
        }
    }
}
