/*
 * Builds the library screen's list of places, where each row shows a place title above a nested
 * vertical list of that place's lessons. The constructor reads a map from place id to lessons from
 * the StorePresenter singleton once. Each bind looks the row's place up in that map and gives the
 * row's inner RecyclerView a fresh LessonsLibraryAdapter, or clears it. Rows are inflated from
 * cell_library_place_item and their views are cached by the inner ViewHolder, so binding only
 * touches the title and the inner list.
 */
package br.com.ralrilia.escolasabatina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.Place;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;

import java.util.List;
import java.util.Map;

public class PlacesLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Place> placeLibraryList;
    private LayoutInflater inflater;
    /**
     * Maps place ids to their lessons and is read once in the constructor; a place with no key
     * here gets no inner adapter.
     */
    private Map<Integer, List<Lesson>> lessonsList;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds only the adapter created by the most recent bind; each row's own adapter is the one
     * attached to its RecyclerView.
     */
    private LessonsLibraryAdapter lessonsLibraryAdapter;

    public PlacesLibraryAdapter(Context context, List<Place> placeList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        placeLibraryList = placeList;
        this.lessonsList = StorePresenter.getInstance(context).getLibraryPlaceLessons();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = inflater.inflate(R.layout.cell_library_place_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final Place place = placeLibraryList.get(position);
        // The place id is turned into an Integer key to match the map's keys; a place missing from
        // the map yields null here.
        List<Lesson> placeLessons= lessonsList.get(Integer.valueOf(place.getId()));

        final ViewHolder mViewHolder = (ViewHolder) viewHolder;

        // Only places with an entry in the map get a new inner adapter; the others show none.
        if (placeLessons != null) {

            lessonsLibraryAdapter = new LessonsLibraryAdapter(context, placeLessons, 0);
            mViewHolder.recyclerView_library.setAdapter(lessonsLibraryAdapter);
        } else {
            mViewHolder.recyclerView_library.setAdapter(null);
        }

        // A new vertical layout manager is set on every bind, recycled rows included, replacing
        // whatever manager the row had before.
        mViewHolder.recyclerView_library.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        mViewHolder.txtPlaceTitle.setText(place.getTitle());
    }

    @Override
    public int getItemCount() {
        return placeLibraryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cell;
        private TextView txtPlaceTitle;
        private TextView txtPlaceSubtitle;
        private RecyclerView recyclerView_library;


        public ViewHolder(View itemView) {

            super(itemView);

            cell = itemView.findViewById(R.id.cell_place);
            txtPlaceTitle = itemView.findViewById(R.id.txtPlaceName);
            txtPlaceSubtitle = itemView.findViewById(R.id.txtPlaceSubtitle);
            recyclerView_library = itemView.findViewById(R.id.recyclerview_library);
        }
    }

}
