/*
 * Lists the user's library places from StorePresenter in a single vertical column, or shows a
 * centered white message when there are none. It uses the same fragment_library layout and list id
 * as the lesson grid, but PlacesLibraryAdapter receives the place list directly. It has no tap
 * handling and sends no analytics.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.adapter.PlacesLibraryAdapter;
import br.com.ralrilia.escolasabatina.model.Place;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;

import java.util.List;

public class LibraryFragmentOld extends Fragment {

    private PlacesLibraryAdapter placesLibraryAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // The layout is inflated before the list is checked, and it is discarded in favour of the
        // message frame when the list is empty.
        view = inflater.inflate(R.layout.fragment_library, container, false);

        // Each call to getPlacesLibraryList queries StorePresenter again, so a non-empty library
        // is fetched twice: once here for the size and once for the adapter.
        if (getPlacesLibraryList().size() > 0) {


            placesLibraryAdapter = new PlacesLibraryAdapter(getActivity(), getPlacesLibraryList());

            recyclerView = view.findViewById(R.id.list_library_places);

            recyclerView.setAdapter(placesLibraryAdapter);

            // A linear manager instead of a grid, so each place takes a full row.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        } else {

            // Frame and text both fill the parent, and the centered gravity puts the message in
            // the middle.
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

    public static LibraryFragmentOld newInstance() {
        return new LibraryFragmentOld();
    }

    /**
     * Fetched on each call, with no caching in this fragment.
     */
    private List<Place> getPlacesLibraryList() {
        return StorePresenter.getInstance(getActivity()).getLibraryPlaces();
    }
}
