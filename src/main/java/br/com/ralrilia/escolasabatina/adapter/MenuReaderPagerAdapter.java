/*
 * Pager adapter with a fixed two tabs: position 0 is the reader's index page ("Índice") and
 * position 1 its highlights page ("Marcações"). getCount returns 2, so the fallback branches in
 * getItem and getPageTitle only answer positions outside that range.
 */
package br.com.ralrilia.escolasabatina.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.ralrilia.escolasabatina.fragment.ReaderMenuHighlightsFragment;
import br.com.ralrilia.escolasabatina.fragment.ReaderMenuIndexFragment;

public class MenuReaderPagerAdapter extends FragmentPagerAdapter {


    public MenuReaderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if(position == 0)
             fragment = ReaderMenuIndexFragment.newInstance(0, "Índice");
        else if(position == 1){
            fragment = ReaderMenuHighlightsFragment.newInstance(1, "Marcações");
        }
        else {
            // Any position other than 0 or 1 gets a new index page again.
            fragment = ReaderMenuIndexFragment.newInstance(0, "Índice");
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2 ;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0){
            return "Índice";
        }else if(position == 1){
            return "Marcações";
        }
        return "Teste";
    }
}
