/*
 * Fragment version of the sunset view, using the same layout as the dialog. onCreateView sends the
 * device coordinates and GMT offset to a SunsetTask and fills the sunset label from its reply.
 * onActivityCreated applies the Lato Light typeface and animates the sun image once layout gives
 * it and its container a height. Unlike the dialog, a reply that can't be parsed is only logged,
 * and GPS use is stopped in onPause rather than onDestroy.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.service.GPSLocation;
import br.com.ralrilia.escolasabatina.task.SunsetTask;


import org.json.JSONException;
import org.json.JSONObject;

public class SunsetFragment extends Fragment
        implements ViewTreeObserver.OnGlobalLayoutListener {

    private Long mUserId;
    private String sunsetToday;
    private RelativeLayout layoutContainer;
    private ImageView imageSunset;

    private TextView textViewToday;

    /**
     * Set in onCreateView; onActivityCreated looks views up through getView, which returns this
     * same root.
     */
    private LinearLayout rootView;

    private int layoutContainerY;

    private int imageSunY;

    private GPSLocation mLocation;

    public SunsetFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the key "IdUser", not the "userId" the dialog uses; a missing key gives 0.
        // getArguments must be non-null, or this line throws.
        mUserId = (long) getArguments().getLong("IdUser", 0);

        // Lets the fragment take part in the host's options menu.
        setHasOptionsMenu(true);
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

        if (layoutContainer != null){

            layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutContainerY = layoutContainer.getHeight();

                    // Ensure you call it only once :
                    if (layoutContainerY > 0) {
                        // Once the container reports a nonzero height the listener is removed; at
                        // 0 it stays for the next pass. Below API 16 only
                        // removeGlobalOnLayoutListener exists.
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
                        // Uses the container height stored above, or 0 if that listener has not
                        // run yet. Example: a container of 800 px and an image of 100 px give y =
                        // 700, so the sun ends 600 px lower, at twice its size, after 2000 ms.
                        int y = (layoutContainerY - imageSunY);

                        imageSunset.animate().setDuration(2000).translationY(y - 100).scaleX(2).scaleY(2);
                    }

                    // Ensure you call it only once :
                    if (imageSunY > 0) {
                        // Until the image reports a height, the animation is started again on
                        // every layout pass.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_sunset, container, false);

        // The root of fragment_sunset must be a LinearLayout for the cast above to succeed; this
        // label is captured by the task callback below.
        TextView textViewSunset = rootView.findViewById(R.id.text_sunset);

        mLocation = new GPSLocation(getActivity());

        String lat, lng, gmtOffset;

        if (mLocation != null){
            // A false canGetLocation only shows the settings alert; the coordinates are still read
            // and sent.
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

                    // A missing status, or a null reply turned into an empty string, raises
                    // JSONException, which is only logged here; the label keeps its layout text.
                    int status = jsonResponse.getInt("status");

                    if (status == 0) {
                        sunsetToday = jsonResponse.getString("sunset");

                        // Characters 11 to 15; for a value laid out as yyyy-MM-dd HH:mm:ss this is
                        // HH:mm. Any status other than 0 skips this.
                        textViewSunset.setText(sunsetToday.substring(11, 16));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        sunsetTask.execute();


        return rootView;
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        // Stops GPS use each time the fragment is paused; onCreateView is where the GPSLocation is
        // created.
        if (mLocation != null) {
            mLocation.stopUsingGPS();
        }
        super.onPause();
    }
}
