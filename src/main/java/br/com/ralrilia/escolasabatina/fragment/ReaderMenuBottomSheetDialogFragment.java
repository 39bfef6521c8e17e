/*
 * Shows a bottom sheet of text actions for the reader: six highlight colours, strikethrough,
 * underline, search, copy, remove, and either share or paste. newInstance stores the share flag in
 * the arguments and onCreate reads it back. onCreateView uses the flag to pick one of two layouts
 * and wires each button to a listener that forwards to the CustomCenterListener singleton. It also
 * swaps icons and background when the night-mode preference is on. Cancelling the dialog clears
 * the static ReaderActivity.bottomSheetDialogFragment reference.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.activity.ReaderActivity;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.util.Prefs;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class ReaderMenuBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Selects the share layout over the paste layout; stays false when no arguments were set, as
     * with the plain constructor.
     */
    private Boolean mShare = false;

    private Prefs mPrefs;

    /**
     * The flag is kept in the arguments so it survives recreation; a null share fails on unboxing
     * in putBoolean.
     */
    public static ReaderMenuBottomSheetDialogFragment newInstance(Boolean share) {

        ReaderMenuBottomSheetDialogFragment fragment = new ReaderMenuBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("doShare", share);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reaching the hidden state calls dismiss(), so swiping the sheet down closes the fragment;
     * slide offsets are ignored.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShare = getArguments().getBoolean("doShare", false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;

        // A new Prefs is built on each view creation. The night-mode key and default match
        // ReaderBottomSheetDialogFragment, so both sheets follow one setting.
        mPrefs = new Prefs(getContext());
        Boolean mNightMode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false);

        // Both layouts must define every view id looked up below, because the results are used
        // without null checks; a missing id throws at setOnClickListener.
        if (mShare) {
            v = inflater.inflate(R.layout.fragment_menu_bottom_sheet_reader_share, container, false);
            ImageView reader_share = v.findViewById(R.id.reader_share);
            reader_share.setOnClickListener(mShareButtonListener);
            if (mNightMode) {
                // requireNonNull throws if the fragment has no activity; while onCreateView runs
                // it is attached.
                reader_share.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.ic_share_night_24dp));
            }

        } else {
            v = inflater.inflate(R.layout.fragment_menu_bottom_sheet_reader, container, false);

            ImageView reader_paste = v.findViewById(R.id.reader_paste);
            reader_paste.setOnClickListener(mPasteButtonListener);
            if (mNightMode) {
                reader_paste.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.ic_icon_content_paste_night));
            }
        }

        // These eleven buttons are looked up in either layout and get the same listeners.
        ImageView reader_blue = v.findViewById(R.id.reader_blue);
        ImageView reader_green = v.findViewById(R.id.reader_green);
        ImageView reader_pink = v.findViewById(R.id.reader_pink);
        ImageView reader_red = v.findViewById(R.id.reader_red);
        ImageView reader_yellow = v.findViewById(R.id.reader_yellow);
        ImageView reader_orange = v.findViewById(R.id.reader_orange);
        ImageView reader_traced = v.findViewById(R.id.reader_traced);
        ImageView reader_underlined = v.findViewById(R.id.reader_underlined);
        ImageView reader_google = v.findViewById(R.id.reader_google);
        ImageView reader_copy = v.findViewById(R.id.reader_copy);
        ImageView reader_remove = v.findViewById(R.id.reader_remove);

        reader_blue.setOnClickListener(mBlueButtonListener);
        reader_green.setOnClickListener(mGreenButtonListener);
        reader_pink.setOnClickListener(mPinkButtonListener);
        reader_red.setOnClickListener(mRedButtonListener);
        reader_yellow.setOnClickListener(mYellowButtonListener);
        reader_orange.setOnClickListener(mOrangeButtonListener);
        reader_traced.setOnClickListener(mStrikethroughButtonListener);
        reader_underlined.setOnClickListener(mUnderlineButtonListener);
        reader_google.setOnClickListener(mSearchButtonListener);
        reader_copy.setOnClickListener(mCopyButtonListener);
        reader_remove.setOnClickListener(mRemoveButtonListener);

        // Night mode changes the background and the icons of the five action buttons; the six
        // colour buttons keep their drawables.
        if (mNightMode) {
            RelativeLayout bottom_sheet_reader = v.findViewById(R.id.bottom_sheet_reader);
            bottom_sheet_reader.setBackgroundColor(getResources().getColor(R.color.nightmode_color));

            reader_traced.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.ic_format_strikethrough_night));
            reader_underlined.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.ic_format_underlined_night));
            reader_google.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.ic_icon_google_pb_night));
            reader_copy.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.ic_icon_content_copy_night));
            reader_remove.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.ic_highlight_off_night));
        }

        return v;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Clears the activity's static reference to this sheet before the default cancel handling
        // runs.
        ReaderActivity.bottomSheetDialogFragment = null;
        super.onCancel(dialog);
    }

    /**
     * Each listener calls CustomCenterListener.getInstance() at click time, not when the field is
     * built, and ignores the clicked view.
     */
    private View.OnClickListener mBlueButtonListener = v -> CustomCenterListener.getInstance().blueColorSelected();
    private View.OnClickListener mGreenButtonListener = v -> CustomCenterListener.getInstance().greenColorSelected();
    private View.OnClickListener mPinkButtonListener = v -> CustomCenterListener.getInstance().pinkColorSelected();
    private View.OnClickListener mRedButtonListener = v -> CustomCenterListener.getInstance().redColorSelected();
    private View.OnClickListener mYellowButtonListener = v -> CustomCenterListener.getInstance().yellowColorSelected();
    private View.OnClickListener mOrangeButtonListener = v -> CustomCenterListener.getInstance().orangeColorSelected();
    private View.OnClickListener mStrikethroughButtonListener = v -> CustomCenterListener.getInstance().strikethroughSelected();
    private View.OnClickListener mUnderlineButtonListener = v -> CustomCenterListener.getInstance().underlineSelected();
    private View.OnClickListener mSearchButtonListener = v -> CustomCenterListener.getInstance().searchSelected();
    private View.OnClickListener mCopyButtonListener = v -> CustomCenterListener.getInstance().copySelected();
    /**
     * The paste and share listeners are each attached only in their own layout, so just one of
     * them is live at a time.
     */
    private View.OnClickListener mPasteButtonListener = v -> CustomCenterListener.getInstance().pasteSelected();
    private View.OnClickListener mShareButtonListener = v -> CustomCenterListener.getInstance().shareSelected();
    private View.OnClickListener mRemoveButtonListener = v -> CustomCenterListener.getInstance().removeSelected();

}
