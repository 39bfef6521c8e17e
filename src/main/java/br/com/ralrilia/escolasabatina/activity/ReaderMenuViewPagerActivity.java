/*
 * Hosts the reader menu as two swipeable pages, with the index fragment at position 0 and the
 * highlights fragment at position 1, each titled from a fixed array. show() launches it with the
 * same slide transition as the other reader screens, and onCreate attaches the pager adapter to
 * the ViewPager in the layout.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.fragment.ReaderMenuHighlightsFragment;
import br.com.ralrilia.escolasabatina.fragment.ReaderMenuIndexFragment;

public class ReaderMenuViewPagerActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ActionBar actionBar;

    /**
     * Kept as a field; the ViewPager holds the same instance.
     */
    private MenuReaderPagerAdapterTest menuReaderPagerAdapter;

    public static void show(AppCompatActivity activity) {
        Intent intent = new Intent(activity, ReaderMenuViewPagerActivity.class);
        ActivityCompat.startActivity(activity, intent, null);
        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_menu);

        // Initialize the ViewPager and set an adapter
        menuReaderPagerAdapter = new MenuReaderPagerAdapterTest(getSupportFragmentManager());

        ViewPager viewPager = findViewById(R.id.viewpager_reader_menu);
        // FragmentPagerAdapter calls getItem only for pages it has not yet created; fragments it
        // has created are kept by the fragment manager and reused.
        viewPager.setAdapter(menuReaderPagerAdapter);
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
     * Adapter for the viewpager using FragmentPagerAdapter
     */
    public static class MenuReaderPagerAdapterTest extends FragmentPagerAdapter {
        /**
         * Must match the getItem cases and the length of titles; getPageTitle indexes the array
         * directly, so a position past its end throws.
         */
        private int NUM_ITEMS = 2;
        /**
         * The order follows page positions, and the same strings are passed to each fragment in
         * getItem.
         */
        private String[] titles = {"\u00cdndice", "Marca\u00e7\u00f5es"};

        public MenuReaderPagerAdapterTest(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: // Index page
                    // Each fragment receives its page position and its title.
                    return ReaderMenuIndexFragment.newInstance(0, "\u00cdndice");
                case 1: // Highlights page
                    return ReaderMenuHighlightsFragment.newInstance(1, "Marca\u00e7\u00f5es");
                default:
                    // Not reached while the count stays at 2.
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
