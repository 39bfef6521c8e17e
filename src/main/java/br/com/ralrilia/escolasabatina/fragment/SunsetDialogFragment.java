/*
 * Shows today's sunset time in a title-less dialog for the user id given to newInstance.
 * onCreateView reads coordinates and a GMT offset from a GPSLocation and starts a SunsetTask with
 * them. When the task ends, it writes part of the reply's sunset field into the label, or shows a
 * toast if the reply can't be parsed. onActivityCreated sets the Lato Light typeface on three
 * labels. It then uses layout listeners to measure the container and the sun image, and animates
 * the sun down while doubling its size. onDestroy stops the GPS use.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.service.GPSLocation;
import br.com.ralrilia.escolasabatina.task.SunsetTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SunsetDialogFragment extends DialogFragment {

    private static Context mContext;

    /**
     * Read from the arguments in onCreate and passed to SunsetTask along with the coordinates.
     */
    private Long mUserId;
    private String sunsetToday;
    private RelativeLayout layoutContainer;
    private ImageView imageSunset;

    private TextView textViewToday;

    private int layoutContainerY;

    private int imageSunY;

    private GPSLocation mLocation;

    public SunsetDialogFragment() {

    }

    /**
     * Stores the id under "userId", the key onCreate reads; arguments are kept when the framework
     * recreates the fragment through the empty constructor.
     */
    public static SunsetDialogFragment newInstance(long userId) {
        SunsetDialogFragment frag = new SunsetDialogFragment();

        Bundle args = new Bundle();
        args.putLong("userId", userId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, so it is called here in onCreate rather
        // than in the view callbacks.
        int style = STYLE_NO_TITLE;
        int theme = R.style.AppDialogTheme;
        setStyle(style, theme);

        mUserId = getArguments().getLong("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sunset, container, false);

        TextView textViewSunset = view.findViewById(R.id.text_sunset);

        mLocation = new GPSLocation(getActivity());


        String lat, lng, gmtOffset;

        if (mLocation != null){
            // When canGetLocation is false the settings alert is shown, yet the coordinates and
            // offset are still read and sent right away.
            if (!mLocation.canGetLocation()) {
                mLocation.showSettingsAlert();
            }
            lat = String.valueOf(mLocation.getLatitude());
            lng = String.valueOf(mLocation.getLongitude());
            gmtOffset = mLocation.getGmtOffSet();
        }else {
            lat = "-23.35738";
            lng = "-47.834472";
            gmtOffset = "-3";
        }

        // The reply fills the label when the request ends, so the screen never waits on it.
        SunsetTask sunsetTask = new SunsetTask(getActivity(), mUserId, lat, lng, gmtOffset) {
            @Override
            protected void onPostExecute(String responseServer) {
                super.onPostExecute(responseServer);
                try {
                    // A failed request gives no reply at all.
                    JSONObject jsonResponse = new JSONObject(responseServer == null ? "" : responseServer);

                    // getInt throws JSONException when status is missing or not a number; that
                    // case, like the empty string a null reply becomes, ends at the toast below.
                    int status = jsonResponse.getInt("status");

                    if (status == 0) {
                        sunsetToday = jsonResponse.getString("sunset");
                        // Keeps characters 11 to 15; for a value laid out as yyyy-MM-dd HH:mm:ss
                        // that is HH:mm. Any status other than 0 leaves the label unchanged.
                        textViewSunset.setText(sunsetToday.substring(11, 16));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(textViewSunset.getContext(), "Verifique sua conexão ou GPS!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        sunsetTask.execute();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView created the GPSLocation.
        if (mLocation != null) mLocation.stopUsingGPS();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        View rootView = getView();

        layoutContainer = rootView.findViewById(R.id.container_sunset);
        imageSunset = rootView.findViewById(R.id.image_sunset_sun);
        TextView textViewSunset = rootView.findViewById(R.id.text_sunset);
        textViewToday = rootView.findViewById(R.id.text_sunset_today);

        TextView textViewCity = rootView.findViewById(R.id.text_sunset_city);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Lato/Lato-Light.ttf");
        textViewSunset.setTypeface(tf);
        textViewCity.setTypeface(tf);
        textViewToday.setTypeface(tf);

        if (layoutContainer != null) {

            layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutContainerY = layoutContainer.getHeight();

                    // Ensure you call it only once :
                    if (layoutContainerY > 0) {
                        // Heights stay 0 until layout, so each listener keeps running on later
                        // passes until it sees a nonzero height. removeGlobalOnLayoutListener is
                        // the name used below API 16.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });

            imageSunset.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageSunY = imageSunset.getHeight();

                    if (layoutContainer != null) {
                        // Reads layoutContainerY as the container listener last stored it, or 0 if
                        // that listener has not run yet. Example: a container of 800 px and an
                        // image of 100 px give y = 700, so the sun moves 600 px down over 2000 ms.
                        int y = (layoutContainerY - imageSunY);

                        imageSunset.animate().setDuration(2000).translationY(y - 100).scaleX(2).scaleY(2);
                    }

                    // Ensure you call it only once :
                    if (imageSunY > 0) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });

        }
    }
}
