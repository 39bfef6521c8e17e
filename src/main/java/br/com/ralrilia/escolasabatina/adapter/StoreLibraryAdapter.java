/*
 * Shows a flat list of lessons as cards from cell_card_lesson_item, one card per list entry and no
 * header, filling in description, title, version and price. The adapter itself is set as the click
 * listener of each card view when the view is created, and callers can register an
 * OnItemClickListener through setOnItemClickListener.
 */
package br.com.ralrilia.escolasabatina.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.model.Lesson;

import java.util.List;

public class StoreLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener{

    private List<Lesson> lessonList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called; onClick does nothing while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Lesson lesson);
    }

    public StoreLibraryAdapter(Context context, List<Lesson> list){
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessonList = list;
    }

    @Override
    public void onClick(final View v) {

        if (onItemClickListener != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 200);
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView lessonImage;
        TextView title;
        TextView titleYear;
        TextView titleVersion;
        TextView titlePrice;


        public ViewHolder(View view) {

            super(view);

            lessonImage = view.findViewById(R.id.product_image);
            title = view.findViewById(R.id.title);
            titleYear = view.findViewById(R.id.titleyear);
            titleVersion = view.findViewById(R.id.titleVersion);
            titlePrice = view.findViewById(R.id.txtPrice);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.cell_card_lesson_item, viewGroup, false);
        // Attaching the listener at creation means recycled views keep it without being set again
        // on every bind.
        view.setOnClickListener(this);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Positions index the list directly, since there is no header row.
        Lesson lesson = lessonList.get(i);
        ViewHolder mViewHolder = (ViewHolder) viewHolder;

        // A null entry is skipped, so a recycled card keeps the texts of the lesson it showed
        // before.
        if(lesson != null){

            mViewHolder.title.setText(lesson.getDescr());
            mViewHolder.titleYear.setText(lesson.getTitle());
            mViewHolder.titleVersion.setText(lesson.getVersion());

            mViewHolder.titlePrice.setText(lesson.getPrice());
        }
    }

    @Override
    public int getItemCount() {
        // Counts exactly the list entries; an empty list shows no cards.
        return lessonList.size();
    }
}
