/*
 * RecyclerView adapter that shows lesson categories as cards, each with a subtitle, a title drawn
 * in the primary_dark color and a cover image loaded by Glide. Each holder registers itself as the
 * click listener of its whole row. On a click it looks up the category at the row's current
 * position and passes view, position and category to the optional ClickListener given to
 * setOnClickListener. The count of rows is always the size of the list given to the constructor.
 */
package br.com.ralrilia.escolasabatina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class LessonsCategoryStoreAdapter extends RecyclerView.Adapter<LessonsCategoryStoreAdapter.LessonCategoryHolder> {

    private List<LessonCategory> lessonCategoryList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored from the constructor, but getItemCount below returns the full list size whatever this
     * value is.
     */
    private int limitItens;

    //click on cell
    private ClickListener clickListener;

    public interface ClickListener {
        void itemClicked(View view, int position, LessonCategory model);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public LessonsCategoryStoreAdapter(Context context, List<LessonCategory> lessonCategoryList, int limitItens) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lessonCategoryList = lessonCategoryList;
        this.limitItens = limitItens;
    }


    @Override
    public LessonsCategoryStoreAdapter.LessonCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_card_lesson_category, parent, false);
        CardView cardView = view.findViewById(R.id.cardViewStore);

        // Cards get elevation 5 on Lollipop and later and 2 on older versions, with the maximum
        // elevation set to the same value in each case.
        if (Utils.isLollipopOrUpper()) {
            cardView.setCardElevation(5f);
            cardView.setMaxCardElevation(5f);
        } else {
            cardView.setCardElevation(2f);
            cardView.setMaxCardElevation(2f);
        }

        return new LessonCategoryHolder(view);
    }


    @Override
    public void onBindViewHolder(LessonCategoryHolder holder, int position) {

        final LessonCategory lessonCategory = lessonCategoryList.get(position);

        // The category's subtitle goes in the lesson-name view and its title in the period view.
        holder.txtLessonName.setText(lessonCategory.getSubtitle());
        holder.txtPeriod.setText(lessonCategory.getTitle());
        holder.txtPeriod.setTextColor(context.getResources().getColor(R.color.primary_dark));

        // The cover loads from getCoverURL() with a cross-fade, and DiskCacheStrategy.ALL keeps
        // both the source and the resized image on disk, so rows scrolled back into view reuse the
        // cache.
        Glide.with(context).load(lessonCategory.getCoverURL()).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

    }


    @Override
    public int getItemCount() {
        return lessonCategoryList.size();
    }

    class LessonCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView txtLessonName;
        private TextView txtPeriod;

        public LessonCategoryHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgThumbnail);
            txtLessonName = itemView.findViewById(R.id.txtLessonName);
            txtPeriod = itemView.findViewById(R.id.txtLessonPeriod);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener clicks are ignored; with one, getLayoutPosition() picks the row's
            // current entry from the list and that same position is passed to the callback.
            if (clickListener != null) {
                LessonCategory lessonCategory = lessonCategoryList.get(getLayoutPosition());
                clickListener.itemClicked(v, getLayoutPosition(), lessonCategory);
            }
        }

    }
}
