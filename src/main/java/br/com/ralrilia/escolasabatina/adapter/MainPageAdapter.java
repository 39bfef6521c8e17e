/*
 * Backs a ViewPager with a list of fragments and a parallel list of titles. addFragment appends to
 * both, so the same index gives a page and its tab label, and the two sizes always match.
 */
package br.com.ralrilia.escolasabatina.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the main screen's tabs, each fragment with its tab title, in the order added.
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public MainPageAdapter(FragmentManager manager) {
        // With this behaviour only the page on screen is resumed; the pages kept alive beside it
        // stay started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
