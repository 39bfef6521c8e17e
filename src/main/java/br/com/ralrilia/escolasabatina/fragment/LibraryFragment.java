/*
 * Shows the user's library lessons in a vertical grid, or a centered white message when
 * StorePresenter returns none. The column count comes from the application in onCreate, and
 * onCreateView uses the lesson list only to choose between the grid and the message. Taps reach
 * itemClicked, which downloads purchased lessons that have no library path and opens those that
 * have one. Each onStart sends a "Library" screen view through the application's analytics
 * tracker.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.activity.MainApplication;
import br.com.ralrilia.escolasabatina.adapter.LessonsLibraryAdapter;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.presenter.ReaderPresenter;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class LibraryFragment extends Fragment implements LessonsLibraryAdapter.ClickListener {

    private LessonsLibraryAdapter lessonsLibraryAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Set from MainApplication.gridItens in onCreate and used as the span count when the grid is
     * built.
     */
    private int mGridSpanCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGridSpanCount = ((MainApplication) getActivity().getApplication()).gridItens;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // Any non-empty list gives the grid; the adapter is built from the activity alone and is
        // not handed this list.
        if (getLessonList().size() > 0) {

            view = inflater.inflate(R.layout.fragment_library, container, false);
            recyclerView = view.findViewById(R.id.list_library_places);
            gridLayoutManager = new GridLayoutManager(getActivity(), mGridSpanCount, GridLayoutManager.VERTICAL, false);
            // Lets the grid measure its children so it can size to its content.
            gridLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            lessonsLibraryAdapter = new LessonsLibraryAdapter(getActivity());
            lessonsLibraryAdapter.setOnClickListener(this);
            recyclerView.setAdapter(lessonsLibraryAdapter);

        } else {
            // Frame and text both match the parent, and the centered gravity keeps the message in
            // the middle whatever the screen size.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(layoutParams);

            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            textView.setText("Nenhuma lição na biblioteca!");

            frameLayout.addView(textView);

            view = frameLayout;
        }

        return view;
    }

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    private List<Lesson> getLessonList() {
        return StorePresenter.getInstance(getActivity()).getAllLibrariesLessonsUser();
    }

    @Override
    public void itemClicked(View view, RecyclerView.ViewHolder viewHolder, int position, Lesson item) {

        // An unpurchased lesson matches neither branch, so a tap on it has no effect.
        if (item.getPurchased() && item.getPathLibrary() == null) {
            new ReaderPresenter(getActivity()).downloadLesson(viewHolder, position, item);
        } else if (item.getPurchased() && item.getPathLibrary() != null) {
            // Opening is static on ReaderPresenter, while downloading needs an instance plus the
            // view holder and position of the tapped cell.
            ReaderPresenter.openLesson(getActivity(), item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * Getting GA tracker object by our custom built MainApplication.java class with
         * Tracker objects.
         */
        MainApplication application = (MainApplication) getActivity().getApplication();
        // APP_TRACKER is the tracker the application hands out, so this screen view is reported
        // alongside the others sent through it.
        Tracker mTracker = application.getTracker(MainApplication.TrackerName.APP_TRACKER);

        /**
         * Setting the screen name which can be later seen on GA dashboard.
         * */
        mTracker.setScreenName("Library");

        /**
         * Send information to GA dashboard.
         * */
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
