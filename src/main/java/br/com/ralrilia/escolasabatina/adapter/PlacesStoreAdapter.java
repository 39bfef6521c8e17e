/*
 * Builds the store screen's list of places, each row a title above a horizontal strip of that
 * place's lesson categories. Categories come from a map keyed by place id, read once from the
 * StorePresenter singleton in the constructor. Binding gives each strip a new
 * LessonsCategoryStoreAdapter with this adapter as its click listener, so a tap on a category
 * comes back to itemClicked, which opens StoreDetailActivity with the chosen category. The context
 * must be an AppCompatActivity, because itemClicked casts it both to start the activity and to set
 * the slide transition.
 */
package br.com.ralrilia.escolasabatina.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.activity.StoreDetailActivity;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.Place;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;

import java.util.List;
import java.util.Map;

public class PlacesStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LessonsCategoryStoreAdapter.ClickListener {

    private Context context;
    private List<Place> placeList;
    private LayoutInflater inflater;
    /**
     * Place id to lesson categories, read once in the constructor; a place without a key gets an
     * empty strip.
     */
    private Map<Integer, List<LessonCategory>> lessonCategories;
    private LessonsCategoryStoreAdapter lessonsStoreAdapter;

    public PlacesStoreAdapter(Context context, List<Place> placeList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.placeList = placeList;
        this.lessonCategories = StorePresenter.getInstance(context).getStorePlaceLessonCategories();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = inflater.inflate(R.layout.cell_place_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final Place place = placeList.get(position);
        // The Integer key must match the map's keys; a place with no entry yields null and takes
        // the clearing branch below.
        List<LessonCategory> placeLessonCategories= lessonCategories.get(Integer.valueOf(place.getId()));

        final ViewHolder mViewHolder = (ViewHolder) viewHolder;

        // Only places with categories get an inner adapter; the others show none.
        mViewHolder.txtPlaceTitle.setText(place.getTitle());
        // Clearing matters for recycled rows, which would otherwise keep showing the strip of the
        // place they held before.
        if (placeLessonCategories == null) mViewHolder.horizontalList.setAdapter(null);
        if (placeLessonCategories != null){

            lessonsStoreAdapter = new LessonsCategoryStoreAdapter(context, placeLessonCategories, 10);
            // Routes category taps back to itemClicked on this adapter.
            lessonsStoreAdapter.setOnClickListener(this);
            mViewHolder.horizontalList.setAdapter(lessonsStoreAdapter);
            mViewHolder.horizontalList.setNestedScrollingEnabled(false);

            // Replaces the horizontal manager set in the ViewHolder constructor with a new one on
            // every bind.
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            mViewHolder.horizontalList.setLayoutManager(horizontalLayoutManager);
            // Adds a 5 dp gap, which SpacesDecoration converts to pixels, once per strip.
            if (mViewHolder.horizontalList.getItemDecorationCount() == 0)
                mViewHolder.horizontalList.addItemDecoration(new SpacesDecoration(context, 5));
            mViewHolder.horizontalList.setItemAnimator(new DefaultItemAnimator());

            lessonsStoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return placeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cell;
        private TextView txtPlaceTitle;
        private TextView txtPlaceSubtitle;
        private RecyclerView horizontalList;


        public ViewHolder(View itemView) {

            super(itemView);

            cell = itemView.findViewById(R.id.cell_place);
            txtPlaceTitle = itemView.findViewById(R.id.txtPlaceName);
            txtPlaceSubtitle = itemView.findViewById(R.id.txtPlaceSubtitle);
            horizontalList = itemView.findViewById(R.id.horizontallist_place_item);
            // These defaults make a freshly created row horizontal and empty before its first
            // bind.
            horizontalList.setLayoutManager(new LinearLayoutManager(horizontalList.getContext(), LinearLayoutManager.HORIZONTAL, false));
            horizontalList.setNestedScrollingEnabled(false);
            horizontalList.setAdapter(null);
        }
    }

    /**
     * Only the tapped category is used to build the intent; the view and position are ignored.
     */
    @Override
    public void itemClicked(View view, int position, LessonCategory lessonCategory) {

        Intent storeDetailIntent = new Intent(context, StoreDetailActivity.class);
        // The whole LessonCategory object travels under this key, so LessonCategory must be
        // Serializable or Parcelable for this overload to compile.
        storeDetailIntent.putExtra("LESSON_CATEGORY_ID", lessonCategory);

        // The transition override must come right after starting the activity to apply to this
        // launch.
        ActivityCompat.startActivity((AppCompatActivity) context, storeDetailIntent, null);
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Every row uses the same layout, so a single view type is returned.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
