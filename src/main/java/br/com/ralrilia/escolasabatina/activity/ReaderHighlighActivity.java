/*
 * Lists saved highlights in the reader: each row shows a highlight's date and text, with a
 * background chosen from its type, and tapping a row hands that highlight to the
 * CustomCenterListener singleton and closes the screen. The list does not travel in the Intent.
 * show() stores it in a static field just before starting the activity, and onCreate builds the
 * adapter from that field. Rows are recycled through a ViewHolder kept as each view's tag.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.model.HighLight;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.util.List;

public class ReaderHighlighActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private ActionBar actionBar;
    private Toolbar toolbar;

    /**
     * Shared by every instance of this screen and set only by show(); it keeps referring to the
     * caller's list after the screen finishes, until the next show() replaces it.
     */
    private static List<HighLight> mList;
    private ListView mListIndex;

    /**
     * Order matters: the list must be stored before the start call so that onCreate finds it, and
     * overridePendingTransition runs right after the start so the bottom-in, top-out animation
     * applies to this launch.
     */
    public static void show(AppCompatActivity activity, List<HighLight> arrayList) {

        Intent intent = new Intent(activity, ReaderHighlighActivity.class);
        mList = arrayList;
        ActivityCompat.startActivity(activity, intent, null);
        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated without show() (after process death) there is no list: back to the reader.
        if (mList == null) { finish(); return; }
        setContentView(R.layout.activity_reader_highlight);
        setToolBar();

        mListIndex = findViewById(R.id.listHighlight);

        // ArrayAdapter keeps the passed list itself rather than a copy.
        HighlightAdapter adapter = new HighlightAdapter(this, mList);
        mListIndex.setAdapter(adapter);

        mListIndex.setOnItemClickListener(this);
    }

    /**
     * The listener is told of the chosen item before finish(); the cast holds because the adapter
     * holds only HighLight objects.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        HighLight highLight = (HighLight)adapterView.getItemAtPosition(i);

        CustomCenterListener.getInstance().highlightSelectedItem(highLight);
        finish();
    }

    /**
     * Holds a row's two text views so that a recycled row is rebound without repeating
     * findViewById.
     */
    private static class ViewHolder {
        TextView highlight_date;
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
     * Reports every menu item as handled; only the Up button also closes the screen.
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

    public class HighlightAdapter extends ArrayAdapter<HighLight> {

        public HighlightAdapter(Context context, List<HighLight> object) {
            // Layout resource 0 is passed because getView below inflates its rows itself, so
            // ArrayAdapter's own inflation is never used.
            super(context, 0, object);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            HighLight highLight = getItem(position);

            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                // attachToRoot is false: the ListView adds the row itself, while parent still
                // supplies its layout parameters.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.indice_highlight_list_item2, parent, false);
                viewHolder.highlight_date = view.findViewById(R.id.highlight_date);
                viewHolder.highlight_message = view.findViewById(R.id.highlight_message);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The date is shown as an abbreviated month, a comma and the year, then a bar and the
            // time as 24-hour hours and minutes.
            viewHolder.highlight_date.setText(Utils.getDateFormattedCustom("MMM, yyyy | HH:mm", highLight.getDate()));
            viewHolder.highlight_message.setText(highLight.getContent());

            // Types are matched ignoring case, and only the six names below set a background. A
            // null or unlisted type has none, also on a recycled row.
            viewHolder.highlight_message.setBackgroundResource(0);
            if (highLight.getTypeHighlight() != null) {
                // These are separate ifs rather than else-if; the names are distinct, so at most
                // one of them matches and sets the colour.
                if (highLight.getTypeHighlight().equalsIgnoreCase("highlight_yellow")) {
                    viewHolder.highlight_message.setBackgroundResource(R.color.highlight_yellow);
                }

                if (highLight.getTypeHighlight().equalsIgnoreCase("highlight_green")) {
                    viewHolder.highlight_message.setBackgroundResource(R.color.highlight_green);
                }

                if (highLight.getTypeHighlight().equalsIgnoreCase("highlight_blue")) {
                    viewHolder.highlight_message.setBackgroundResource(R.color.highlight_blue);
                }

                if (highLight.getTypeHighlight().equalsIgnoreCase("highlight_pink")) {
                    viewHolder.highlight_message.setBackgroundResource(R.color.highlight_pink);
                }

                if (highLight.getTypeHighlight().equalsIgnoreCase("highlight_under")) {
                    viewHolder.highlight_message.setBackgroundResource(R.color.highlight_under);
                }

                if (highLight.getTypeHighlight().equalsIgnoreCase("highlight_annotation")) {
                    viewHolder.highlight_message.setBackgroundResource(R.color.highlight_annotation);
                }
            }

            return view;
        }
    }
}
