/*
 * Fills the main pager with two tabs. The order of the add calls is the tab order, so the store is
 * position 0 and the library is position 1.
 */
package br.com.ralrilia.escolasabatina.adapter;

import androidx.fragment.app.FragmentManager;

import br.com.ralrilia.escolasabatina.fragment.LibraryFragment;
import br.com.ralrilia.escolasabatina.fragment.StoreFragment;

/**
 * The main screen's tabs: the store and the user's library.
 */
public class MainAdapter extends MainPageAdapter {

    public MainAdapter(FragmentManager manager) {
        super(manager);
        addFragment(StoreFragment.newInstance(), "Loja");
        addFragment(LibraryFragment.newInstance(), "Biblioteca");
    }
}
