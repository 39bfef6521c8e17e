/*
 * Shows a list of lessons, one row per IndexReader with its title and subtitle. newInstance stores
 * the list in the fragment, and onCreateView inflates the layout and hands the list to an
 * IndexAdapter. The adapter's getView builds or reuses each row through a ViewHolder kept in the
 * row's tag.
 */
package br.com.ralrilia.escolasabatina.test;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.model.IndexReader;

import java.util.List;

public class FirstFragment extends ListFragment {

    private List<IndexReader> mLessons;

    /**
     * The arguments Bundle stays empty and the lessons are held only in the field, so only
     * fragments made through this method get a list.
     */
    public static FirstFragment newInstance(List<IndexReader> lessons) {
        FirstFragment fragment = new FirstFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.mLessons = lessons;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment finds its list by the id android.R.id.list, so fragment_first needs a
        // ListView with that id for setListAdapter to work.
        final View rootView = inflater.inflate(R.layout.fragment_first, container, false);
        // A fragment recreated by the system has no lessons to show.
        if (mLessons != null) setListAdapter(new IndexAdapter(getActivity(), mLessons));
        return rootView;
    }

    private static class ViewHolder{
        TextView title, subtitle, href;
    }

    public class IndexAdapter extends ArrayAdapter<IndexReader> {

        public IndexAdapter(Context context, List<IndexReader> indexItems){
            // Resource id 0 is passed because getView below inflates indice_list_item itself.
            super(context, 0, indexItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IndexReader index = getItem(position);
            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so one is inflated and its
            // views are looked up once. A recycled row brings its ViewHolder in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.indice_list_item,parent,false);
                viewHolder.title = convertView.findViewById(R.id.lessonTitle);
                viewHolder.subtitle = convertView.findViewById(R.id.lessonSubTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.title.setText(index.lessonTitle);
            viewHolder.subtitle.setText(index.lessonSubtitle);

            return convertView;
        }

    }
}
