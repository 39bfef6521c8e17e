/*
 * Shows the lessons of one LessonCategory as a header row followed by one card per lesson. Adapter
 * position 0 is the header, so getItemCount adds one and each item position is shifted down by one
 * before indexing lessonList, both when binding and when a click is handled. Taps on a card's
 * purchase button or cover reach the registered OnItemClickListener 200 ms later through a
 * Handler, as onItemClick or onOpenItem. The list can be swapped by setData or reloaded for the
 * session user by refreshData; neither notifies the RecyclerView, which is left to a notify call
 * such as notifyBookDownloaded.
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
import br.com.ralrilia.escolasabatina.dao.LessonDAO;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.widget.circularbutton.CircularProgressButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class StoreDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private OnItemClickListener onItemClickListener;
    private List<Lesson> lessonList;
    private LayoutInflater inflater;
    private Context context;
    private LessonCategory lessonCategory;
    private String headerTitle;
    private String headerSubtitle;
    /**
     * Set to the most recently bound card holder on each item bind.
     */
    private ViewHolder mViewHolder;

    /**
     * Position 0 takes the header type and every other position the item type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private boolean doPurchase = false;

    /**
     * onItemClick is fired by the purchase button and also receives the holder; onOpenItem is
     * fired by the cover image.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position, Lesson lesson);
        void onOpenItem(View view, int position, Lesson lesson);
    }

    public StoreDetailAdapter(Context context, LessonCategory lessonCategory, List<Lesson> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessonList = list;
        this.lessonCategory = lessonCategory;
    }

    /**
     * Replaces the list reference without notifying, so the shown rows change only after a notify
     * call.
     */
    public void setData(List<Lesson> objects) {
        this.lessonList = objects;
    }

    public void refreshData(){

        User currentUser = SessionManager.getInstance(context).getCurrentUser();
        // Loads the category's lessons by its issue id and the current user's id; if no user is
        // logged in, getCurrentUser's result is dereferenced here and a null would throw.
        lessonList = (new LessonDAO(context)).getAllLessonByLessonCategoryAndUser(lessonCategory.getIssueid(), null, currentUser.getUserId());
    }

    private String getHeaderTitle(){
        return lessonCategory.getSubtitle();
    }

    /**
     * Prefixes the category title with an age-group label for ids 1 to 4, e.g. id 2 with title X
     * gives "Jovens - X"; any other id leaves the field unchanged, which is null until one of
     * those ids has been seen.
     */
    private String getHeaderSubtitle(){

        if(lessonCategory.getCategoryId() == 1l)
            headerSubtitle = "Adultos - "+lessonCategory.getTitle();
        else if(lessonCategory.getCategoryId() == 2l)
            headerSubtitle = "Jovens - "+lessonCategory.getTitle();
        else if(lessonCategory.getCategoryId() == 3l)
            headerSubtitle = "Juvenis - "+lessonCategory.getTitle();
        else if(lessonCategory.getCategoryId() == 4l)
            headerSubtitle = "Adolescentes - "+lessonCategory.getTitle();

        return headerSubtitle;
    }



    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        public ImageView lessonImage;
        public TextView title;
        public TextView titleYear;
        public TextView titleVersion;
        public TextView titlePrice;
        public CircularProgressButton btnPurchase;


        public ViewHolder(View view){

            super(view);

            lessonImage = view.findViewById(R.id.product_image);
            title = view.findViewById(R.id.title);
            titleYear = view.findViewById(R.id.titleyear);
            titleVersion = view.findViewById(R.id.titleVersion);
            titlePrice = view.findViewById(R.id.txtPrice);
            btnPurchase = view.findViewById(R.id.btnPurchase);
            // The button's taps go to this holder's onClick, which reports onItemClick.
            btnPurchase.setOnClickListener(this);

            lessonImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    if (onItemClickListener != null) {
                        // The callback runs 200 ms after the tap on the main thread's Handler.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Minus one skips the header; the position is read when the
                                // delayed runnable runs, not at the moment of the tap.
                                int position = getLayoutPosition() - 1;
                                Lesson lesson = lessonList.get(position);
                                onItemClickListener.onOpenItem(v, position, lesson);
                            }
                        }, 200);
                    }
                }
            });
        }

        @Override
        public void onClick(final View itemView) {

            if (onItemClickListener != null) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int position = getLayoutPosition()-1;
                        Lesson lesson = lessonList.get(position);
                        onItemClickListener.onItemClick(itemView, ViewHolder.this, position, lesson);
                    }
                }, 200);
            }
        }
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {

        TextView titleheader, titleheaderSubtitle;

        public ViewHolderHeader(View view) {
            super(view);

            titleheader = view.findViewById(R.id.txtHeader);
            titleheaderSubtitle = view.findViewById(R.id.txtHeaderSubtitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than header or item throws.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.cell_card_lesson_item, parent, false);

            return new ViewHolder(view);
        } else if (viewType == TYPE_HEADER) {

            View view = inflater.inflate(R.layout.cell_card_lesson_item_header, parent, false);

            return new ViewHolderHeader(view);
        } else {
            throw new RuntimeException("Invalid Lesson");
        }
    }

    public void applyPurchase(){
        this.doPurchase = true;
    }

    protected int getColor(int idRes){
        return context.getResources().getColor(idRes);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if(viewHolder instanceof ViewHolder) {

            mViewHolder = (ViewHolder) viewHolder;
            // Minus one maps the adapter position past the header to the list index, e.g. adapter
            // position 1 reads lessonList[0].
            Lesson lesson = getLesson(position -1);

            if(lesson != null){

                // A lesson with no cover falls back to the category's cover URL; images are cached
                // on disk and faded in.
                Glide.with(context).load(lesson.getCover() == null ? lessonCategory.getCoverURL() : lesson.getCover()).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mViewHolder.lessonImage);

                mViewHolder.title.setText(lesson.getDescr());

                // Only adult categories show a version; the others hide the field.
                if(lessonCategory.getCategoryId() == 1l) { //Adult
                    mViewHolder.titleVersion.setText(lesson.getVersion());
                }else
                    mViewHolder.titleVersion.setVisibility(View.GONE);

                // A purchased lesson with a null or empty library path shows "BAIXAR", one with a
                // path shows "ABRIR", and an unpurchased lesson shows its price.
                if (lesson.getPurchased()) {
                    if(lesson.getPathLibrary() == null || lesson.getPathLibrary().isEmpty())
                        mViewHolder.btnPurchase.setText("BAIXAR");

                    else
                        mViewHolder.btnPurchase.setText("ABRIR");
                } else{
                    mViewHolder.btnPurchase.setText(lesson.getPrice());
                }

                mViewHolder.itemView.setTag(mViewHolder);
            }
        }

        if(viewHolder instanceof ViewHolderHeader) {

            ViewHolderHeader holderHeader = (ViewHolderHeader) viewHolder;

            holderHeader.titleheader.setText(getHeaderTitle());
            holderHeader.titleheaderSubtitle.setText(getHeaderSubtitle());
        }
    }

    private Lesson getLesson(int position) {
        return (Lesson) lessonList.get(position);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows one row.
        return lessonList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {

        if(isHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    /**
     * Rebinds every row, so button labels are recomputed from each lesson's current purchased flag
     * and library path.
     */
    public void notifyBookDownloaded() {
        notifyDataSetChanged();
    }

    private boolean isHeader(int position) {
        return position == 0;
    }
}
