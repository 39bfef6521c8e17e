package br.com.ralrilia.escolasabatina.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Implementation of {@link FragmentStatePagerAdapter} that
 * makes it easy to retrieve the currently active fragment for
 * any position in the ViewPager.
 */
public abstract class SmartFragmentStatePagerAdapter extends
        FragmentStatePagerAdapter {

    /**
     * Maps pager position to fragment, holding only the pages the pager currently keeps alive.
     * SparseArray avoids boxing the int keys.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public SmartFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
    // Register the fragment when the item is instantiated
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Registered after super so the stored fragment is the one the FragmentManager actually
        // returned, whether new or restored.
        registeredFragments.put(position, fragment);

        return fragment;
    }
    // Unregister when the item is inactive
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removed before super tears the page down, so a later lookup returns null rather than a
        // destroyed fragment.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }
    // Returns the fragment for the position (if instantiated)
    public Fragment getRegisteredFragment(int position) {

        // Returns null for positions that are not instantiated.
        return registeredFragments.get(position);
    }
}
