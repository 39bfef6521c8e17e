/*
 * Builds one page of a welcome sequence, choosing its content by the integer position passed to
 * newInstance. newInstance stores the position in the arguments bundle, onCreate reads it back
 * into mPosition, and onCreateView switches on that value. Pages 0 to 2 inflate their own layout
 * and set their welcome text in the Lato Light font from assets; page 3 is a plain dark frame.
 * Page 2 also has a button that asks the user about GPS use and records the answer as a boolean in
 * the app preferences.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.util.Prefs;

public class WelcomeFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String ARG_POSITION = "position";
    private String mfield;
    private TypedArray menuIcons;
    private String[] menuTitles;
    private int mPosition;
    private Button mButton;

    ListView mListMenu;


    /**
     * The position travels in the arguments bundle rather than a field, so it survives when the
     * framework re-creates the fragment through its no-argument constructor and restores the
     * arguments.
     */
    public static WelcomeFragment newInstance(int position) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this read throws, so the switch in onCreateView never gets a position.
        mPosition = getArguments().getInt(ARG_POSITION);


    }

    @Override
    public void onStart() {
        super.onStart();
        // The single-choice mode is applied only when a list is attached to mListMenu; otherwise
        // start-up goes on unchanged.
        if (mListMenu != null) {
            mListMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The typeface is loaded from the assets folder on every onCreateView call and shared by
        // the three text pages below.
        Typeface tfWlecome = Typeface.createFromAsset(getActivity().getAssets(), "Lato/Lato-Light.ttf");

        View root;
        switch (mPosition) {
            // Although listed first, default still only catches positions other than 0 to 3, and
            // for those the method returns a null view.
            default: {
                root = null;
                break;
            }
            case 0: {
                root = inflater.inflate(R.layout.fragment_welcome1, container, false);

                TextView txtFonteOpenSans = root.findViewById(R.id.text_welcome);

                txtFonteOpenSans.setTypeface(tfWlecome);


                break;
            }
            case 1: {
                root = inflater.inflate(R.layout.fragment_welcome2, container, false);

                TextView txtFonteSync = root.findViewById(R.id.text_welcome_sync);

                txtFonteSync.setTypeface(tfWlecome);

                break;
            }
            case 2: {
                root = inflater.inflate(R.layout.fragment_welcome3, container, false);

                TextView txtFonteLocation = root.findViewById(R.id.text_welcome_location);

                txtFonteLocation.setTypeface(tfWlecome);

                final Button button_location = root.findViewById(R.id.btnLocation);

                // The click only builds and shows a confirmation dialog; the preference is written
                // later, in whichever dialog button the user picks.
                button_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Permitir Localização");
                        alertDialog.setMessage("Permitir Escola Sabatina uitilizar as informações do GPS?");

                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons write the same "allowLocationService" key
                                // through the Prefs helper; apply() saves in the background
                                // without blocking the click.
                                SharedPreferences configPrefs = new Prefs(getActivity()).getPreferences();
                                SharedPreferences.Editor editor = configPrefs.edit();
                                editor.putBoolean("allowLocationService", true).apply();
                                // Only the OK path restyles the button as enabled and changes its
                                // label, so a later "Não" stores false but leaves the enabled look
                                // in place.
                                button_location.setBackground(getResources().getDrawable(R.drawable.statebuttonlocationenable));
                                button_location.setText("Localização permitida");
                            }
                        });


                        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences configPrefs = new Prefs(getActivity()).getPreferences();
                                SharedPreferences.Editor editor = configPrefs.edit();
                                editor.putBoolean("allowLocationService", false).apply();
                            }
                        });

                        alertDialog.show();

                    }

                });

                break;
            }
            case 3: {
                // Page 3 has no layout file; a frame filling its parent is built in code and
                // painted the dark grey given by the hex string.
                FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                FrameLayout fl = new FrameLayout(getActivity());
                fl.setLayoutParams(parms);
                fl.setBackgroundColor(Color.parseColor("#3e4042"));
                root = fl;
                break;
            }

        }

        return root;

    }
}
