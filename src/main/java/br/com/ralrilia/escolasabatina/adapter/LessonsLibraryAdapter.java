/*
 * RecyclerView adapter for the lessons in the user's library. It takes the list from the
 * constructor, or from StorePresenter when only a context is given. Each card shows the cover, a
 * badge for the Lite, Plus or Full version and a purchase button whose label depends on whether
 * the lesson is bought and downloaded; a delete button shows only for downloaded lessons. Deleting
 * asks for confirmation, removes the unzipped folder, clears the stored paths, saves a Library
 * record through LibraryDAO, then reloads the list from StorePresenter and redraws. Clicks on a
 * row or its purchase button go to the optional ClickListener together with the holder.
 */
package br.com.ralrilia.escolasabatina.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.dao.LibraryDAO;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.Library;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;
import br.com.ralrilia.escolasabatina.util.Utils;
import br.com.ralrilia.escolasabatina.widget.circularbutton.CircularProgressButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class LessonsLibraryAdapter extends RecyclerView.Adapter<LessonsLibraryAdapter.LessonHolder> {

    private List<Lesson> lessonList;
    private Context context;
    private LayoutInflater inflater;
    private int limitItens;

    //click on cell
    private ClickListener clickListener;

    public interface ClickListener {
        void itemClicked(View view, RecyclerView.ViewHolder viewHolder, int position, Lesson model);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The Integer limit is unboxed into an int field, so passing null throws here.
     */
    public LessonsLibraryAdapter(Context context, List<Lesson> lessonList, Integer limit){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lessonList = lessonList;
        this.limitItens = limit;
    }

    public LessonsLibraryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Without an explicit list, the library lessons are fetched from the StorePresenter
        // singleton for this context.
        this.lessonList = getLessonList();
        this.limitItens = 0;
    }


    private List<Lesson> getLessonList() {
        return StorePresenter.getInstance(context).getAllLibrariesLessonsUser();
    }

    /**
     * Only swaps the list reference; callers must then call notifyDataSetChanged, as
     * refreshDataChanged does, or the view keeps showing the old rows.
     */
    private void updateLessonList(){
        lessonList = getLessonList();
    }

    @Override
    public LessonsLibraryAdapter.LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_card_lesson_library, parent, false);
        CardView cardView = view.findViewById(R.id.cardViewLibrary);

        if (Utils.isLollipopOrUpper()) {
            cardView.setCardElevation(5f);
            cardView.setMaxCardElevation(5f);
        } else {
            cardView.setCardElevation(2f);
            cardView.setMaxCardElevation(2f);
        }

        return new LessonHolder(view);
    }


    @Override
    public void onBindViewHolder(LessonHolder holder, int position) {

        // A null entry skips all binding below, so the row keeps whatever image, badge and labels
        // its recycled holder last showed.
        final Lesson lesson = lessonList.get(position);

        if (lesson != null) {
            Glide.with(context).load(lesson.getCover()).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
            // The version is matched exactly against "Lite", "Plus" and "Full"; any other value
            // leaves the badge as the recycled view had it, and a null version throws.
            if(lesson.getVersion().equals("Lite")){
                holder.imgVersion.setImageResource(R.drawable.lite_1_5x);
            }
            if(lesson.getVersion().equals("Plus")){
                holder.imgVersion.setImageResource(R.drawable.plus_1_5x);
            }
            if(lesson.getVersion().equals("Full")){
                holder.imgVersion.setImageResource(R.drawable.full_1_5x);
            }

            // A purchased lesson with a non-empty library path shows "ABRIR" and the delete
            // button; a purchased lesson without a path, or any unpurchased lesson, shows "BAIXAR"
            // with delete hidden.
            if(lesson.getPurchased()){
                if(lesson.getPathLibrary() !=null && !lesson.getPathLibrary().isEmpty()){
                    holder.btnPurchase.setText("ABRIR");
                    holder.imageButton.setVisibility(View.VISIBLE);
                }else{
                    holder.btnPurchase.setText("BAIXAR");
                    holder.imageButton.setVisibility(View.GONE);
                }
            }else {
                holder.btnPurchase.setText("BAIXAR");
                holder.imageButton.setVisibility(View.GONE);
            }

            holder.itemView.setTag(holder);
        }

        // The listener is set again on every bind, so a recycled holder always deletes the lesson
        // bound last rather than an earlier one.
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLesson(lesson);
            }
        });

    }

    @Override
    public int getItemCount() {
        return lessonList.size();
    }


    public class LessonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public ImageView imgVersion;
        public ImageButton imageButton;
        public CircularProgressButton btnPurchase;
        public LessonHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgThumbnail);
            imgVersion = itemView.findViewById(R.id.imgVersion);
            imageButton = itemView.findViewById(R.id.btnAction);
            // The delete icon is recolored through Utils before the row is first shown.
            imageButton.setImageDrawable(Utils.getChangedColorDrawable(context, R.drawable.ic_delete_black_24dp));
            btnPurchase = itemView.findViewById(R.id.btnPurchase);
            // The purchase button and the row share one handler, so the listener tells them apart
            // by the view it receives.
            btnPurchase.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                Lesson lesson = lessonList.get(getLayoutPosition());
                clickListener.itemClicked(v, this, getLayoutPosition(), lesson);
            }
        }

    }

    /**
     * Asks for confirmation and, on OK, removes the lesson's downloaded files and marks it as not
     * downloaded in the stored library.
     */
    private void deleteLesson(final Lesson l){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("Remoção da Lição");
        builder.setMessage("Deseja remover esta lição?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Only lessons with an unzipped path are touched; for others OK just closes the
                // dialog with no change.
                if (l.getPathUnzipped() != null) {
                    File fileDeleted = new File(l.getFullUnzippedPath(context));
                    Utils.deleteDir(fileDeleted);
                    // Both paths are cleared before saving, so the saved Library has no paths and
                    // the reloaded row then shows "BAIXAR" with delete hidden.
                    l.setPathUnzipped(null);
                    l.setPathLibrary(null);
                    LibraryDAO libraryDAO = new LibraryDAO(context);
                    libraryDAO.save(new Library(context, l));
                    refreshDataChanged();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Runs the same confirmed removal as deleteLesson, but from the remove item of a popup menu
     * anchored to the given view.
     */
    private void showPopup(final Lesson l, View anchor){
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.menu_card_library, popup.getMenu());
        popup.getMenu().findItem(R.id.menu_remove).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
                builder.setTitle("Remoção da Lição");
                builder.setMessage("Deseja remover esta lição?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (l.getPathUnzipped() != null) {
                            File fileDeleted = new File(l.getFullUnzippedPath(context));
                            Utils.deleteDir(fileDeleted);
                            l.setPathUnzipped(null);
                            l.setPathLibrary(null);
                            LibraryDAO libraryDAO = new LibraryDAO(context);
                            libraryDAO.save(new Library(context, l));
                            refreshDataChanged();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
                // Returning true marks the menu click as handled, so it goes no further.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Reloads the list first and then notifies, so the redraw reads the updated lessons.
     */
    private void refreshDataChanged(){
        updateLessonList();
        notifyDataSetChanged();
    }

}
