/*
 * Shows the user's library lessons in a vertical grid, or a centered white message when the
 * library has none. onCreate reads the column count from the application once, and onCreateView
 * asks StorePresenter for the lesson list to choose between the two layouts. Taps come back
 * through itemClicked, which downloads a purchased lesson without a library path or opens one that
 * has it. onStart reports a screen view named "Library" to the analytics tracker.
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

public class HighlightsFragment extends Fragment implements LessonsLibraryAdapter.ClickListener {

    private LessonsLibraryAdapter lessonsLibraryAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Column count for the grid, copied from the application's gridItens; onCreateView relies on
     * onCreate having set it first.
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

        // The lesson list is fetched here only to test for emptiness; the adapter is built from
        // the activity alone and is not handed this list.
        if (getLessonList().size() > 0) {

            view = inflater.inflate(R.layout.fragment_library, container, false);
            recyclerView = view.findViewById(R.id.list_library_places);
            gridLayoutManager = new GridLayoutManager(getActivity(), mGridSpanCount, GridLayoutManager.VERTICAL, false);
            // Lets the grid measure itself from its children, so it can size to its content.
            gridLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            lessonsLibraryAdapter = new LessonsLibraryAdapter(getActivity());
            lessonsLibraryAdapter.setOnClickListener(this);
            recyclerView.setAdapter(lessonsLibraryAdapter);

        } else {
            // Both the frame and the text fill the parent, and the centered gravity puts the
            // message in the middle of the screen.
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

    public static HighlightsFragment newInstance() {
        return new HighlightsFragment();
    }

    private List<Lesson> getLessonList() {
        return StorePresenter.getInstance(getActivity()).getAllLibrariesLessonsUser();
    }

    @Override
    public void itemClicked(View view, RecyclerView.ViewHolder viewHolder, int position, Lesson item) {

        // Lessons not purchased match neither branch, so tapping them does nothing; purchased ones
        // split on whether a library path is set.
        if (item.getPurchased() && item.getPathLibrary() == null) {
            // A new ReaderPresenter is created per tap and given the view holder and position of
            // the tapped cell.
            new ReaderPresenter(getActivity()).downloadLesson(viewHolder, position, item);
        } else if (item.getPurchased() && item.getPathLibrary() != null) {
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
        // The tracker comes from the application, so every screen that asks for APP_TRACKER
        // reports through it.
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
