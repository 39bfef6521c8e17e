/*
 * Shows the store places from the StorePresenter singleton in a vertical RecyclerView through
 * PlacesStoreAdapter, or a full-size placeholder text when the list is empty. Each time the
 * fragment starts it also reports a "Store" screen view to Google Analytics through the tracker
 * held by MainApplication.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.activity.MainApplication;
import br.com.ralrilia.escolasabatina.adapter.PlacesStoreAdapter;
import br.com.ralrilia.escolasabatina.model.Place;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class StoreFragment extends Fragment {
    private PlacesStoreAdapter placesStoreAdapter;
    private OnStateScrolledListener mListener;
    private RecyclerView placesList;


    public interface OnStateScrolledListener {
        void scrolledState(int slideOffset);
    }

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    /**
     * Asks the presenter on every call; onCreateView calls it twice, once to test the size and
     * once to build the adapter.
     */
    private List<Place> getPlacesStoreList(){
        return StorePresenter.getInstance(getActivity()).getStorePlaces();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // An empty list gets a FrameLayout built in code instead of the store layout, so
        // placesList and placesStoreAdapter stay null in that case.
        if(getPlacesStoreList().size() > 0) {

            v = inflater.inflate(R.layout.fragment_store, container, false);


            placesStoreAdapter = new PlacesStoreAdapter(getActivity(), getPlacesStoreList());
            placesList = v.findViewById(R.id.list_places);

            // Vertical, not reversed, so places run top to bottom in list order.
            RecyclerView.LayoutManager mlayoutManager = new LinearLayoutManager(
                    getActivity().getBaseContext(), LinearLayoutManager.VERTICAL, false);

            placesList.setLayoutManager(mlayoutManager);
            placesList.setAdapter(placesStoreAdapter);


            // Asks the list to redraw from the adapter's current data right after it is attached.
            placesStoreAdapter.notifyDataSetChanged();
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            v = new FrameLayout(getActivity());
            v.setLayoutParams(params);


            int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                            .getDisplayMetrics());
            // White, centered text filling the frame, telling the user that no lesson has been
            // loaded.
            TextView emptyText = new TextView(getActivity());
            emptyText.setLayoutParams(params);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setBackgroundColor(Color.parseColor("#ffffff"));
            emptyText.setText("Nenhuma lição carregada");
            ((FrameLayout) v).addView(emptyText);
        }
        return v;

    }

    @Override
    public void onStart() {
        // The application object is cast to MainApplication, so the app must run under that
        // Application class or this throws.
        super.onStart();
        // Get tracker.
        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(
                MainApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Store");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
