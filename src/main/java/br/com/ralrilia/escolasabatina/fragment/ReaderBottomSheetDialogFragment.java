/*
 * Shows one parsed verse in a WebView inside a bottom sheet dialog. The caller passes verse JSON
 * through setUrlContent before the dialog is built. When the fragment is recreated and the field
 * is empty, onCreate parses the JSON again from the arguments. setupDialog then reads font size
 * and night mode from Prefs, colours the sheet, sets up the WebView and hands everything to
 * ReaderPresenter.loadVerse. A sheet callback turns a swipe to the hidden state into dismiss().
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.model.Verse;
import br.com.ralrilia.escolasabatina.presenter.ReaderPresenter;
import br.com.ralrilia.escolasabatina.util.Prefs;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The Reader BottomSheet for Verse WebView.
 *
 */
public class ReaderBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Parsed verse given to the presenter; stays null when neither setUrlContent nor the "verse"
     * argument supplied JSON.
     */
    private Verse mVerseContent;

    private Boolean mNightMode;

    private String mFontSize;

    private Prefs mPrefs;

    /**
     * Only the hidden state is handled: reaching it calls dismiss(), so swiping the sheet away
     * also removes the fragment.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Parses the JSON into a Verse straight away. It must be called before the dialog is built,
     * because setupDialog hands the parsed verse to the presenter. The JSON is kept in the
     * arguments too, for a dialog rebuilt after a rotation.
     */
    public void setUrlContent(String mVerseContent) {
        this.mVerseContent = ConvertHelper.getVerseFromJson(mVerseContent);
        Bundle args = new Bundle();
        args.putString("verse", mVerseContent);
        setArguments(args);
    }

    public void setNightMode(Boolean nightMode) {
        mNightMode = nightMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = new Prefs(getActivity());
        // After recreation the field is null but the arguments still hold the JSON from
        // setUrlContent, so the verse is parsed again here.
        if (mVerseContent == null && getArguments() != null)
            mVerseContent = ConvertHelper.getVerseFromJson(getArguments().getString("verse"));
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_reader, null);
        dialog.setContentView(contentView);

        // Defaults apply when unset: "textSizeThree" and day mode. The night-mode key is the one
        // ReaderMenuBottomSheetDialogFragment reads too.
        mFontSize = mPrefs.getPreferences().getString("fontsMenuFontSize", "textSizeThree");
        // This replaces any value given to setNightMode, so the stored preference decides both the
        // colours and what loadVerse receives.
        mNightMode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false);

        WebView wvContent = contentView.findViewById(R.id.webview);
        RelativeLayout relativeLayout = contentView.findViewById(R.id.bottom_sheet);

        wvContent.setBackgroundColor(mNightMode ? (Color.parseColor("#454545")) : (Color.parseColor("#ffffff")));
        relativeLayout.setBackgroundColor(mNightMode ? (Color.parseColor("#454545")) : (Color.parseColor("#ffffff")));

        // These settings are applied before loadVerse below, so the page it loads runs with them.
        WebSettings webSettings = wvContent.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        // The content view has a parent only after setContentView above; that parent is the
        // dialog's sheet container, whose CoordinatorLayout params carry the sheet behaviour.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ReaderPresenter.loadVerse(wvContent, mVerseContent, mNightMode, mFontSize);
        
        // Returning false leaves the long press unconsumed, so the WebView's own long-press
        // handling still runs.
        wvContent.setOnLongClickListener(v -> false);

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }
}
