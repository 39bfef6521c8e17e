/*
 * Shows a page number and title as one line of text. newInstance stores them in the arguments,
 * onCreate restores them with defaults, and onCreateView joins them with " -- " into the layout's
 * text view.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import br.com.ralrilia.escolasabatina.R;

/**
 * Index
 *
 */
public class ReaderMenuIndexFragment extends Fragment {
    private int page;
    private String title;

    /**
     * Arguments survive fragment recreation, so this factory is the way to keep page and title.
     */
    public static ReaderMenuIndexFragment newInstance(int page, String title) {
        ReaderMenuIndexFragment fragmentFirst = new ReaderMenuIndexFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("title", title);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    public static ReaderMenuIndexFragment getInstance() {
        return new ReaderMenuIndexFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the arguments are read; the order does not matter, since neither step uses
        // the other.
        setHasOptionsMenu(true);
        // A missing page becomes 0. A missing title is null and displays as "null"; for example,
        // page 1 with title "Intro" shows "1 -- Intro".
        // getInstance() sets no arguments at all.
        page = getArguments() != null ? getArguments().getInt("page", 0) : 0;
        title = getArguments() != null ? getArguments().getString("title") : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout and text view id as ReaderMenuHighlightsFragment.
        View view = inflater.inflate(R.layout.fragment_reader_menu_index, container, false);
        TextView textView = view.findViewById(R.id.textview_fragment_about);
        textView.setText(page + " -- " + title);

        return view;
    }

}
