package br.com.ralrilia.escolasabatina.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.widget.dialog.TimeDialog;

public class TimeDialogFragment extends DialogFragment
        implements  TimeDialog.OnTimeSetListener {

    public static String TAG = "DateDialogFragment";
    private TimeDialog mTimeDialog;

    /**
     * These fields are static, so every instance shares them. Each newInstance call replaces the
     * previous listener, time and state; closing the dialog lets go of the listener. The dialog
     * itself is built in the activity that hosts it.
     */
    static TimeDialogFragmentListener mListener;
    static boolean mActived;
    static int mHour = 0;
    static int mMinute = 0;

    public interface TimeDialogFragmentListener {
        void updateChangedTime(boolean actived, int hourOfDay, int minute);
        void cancel();
    }

    public TimeDialogFragment() {
    }

    public static TimeDialogFragment newInstance(Context context, TimeDialogFragmentListener listener, int hour, int minute, boolean actived) {
        TimeDialogFragment frag = new TimeDialogFragment();
        mListener = listener;
        mActived = actived;
        mHour = hour;
        mMinute = minute;

        Bundle args = new Bundle();
        args.putString("title", "Set Time");
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Follows the device's 12/24-hour setting. The time and state come from the static fields,
        // so a recreated dialog shows the last values, in the activity that now hosts it.
        mTimeDialog = new TimeDialog(
                getActivity(),
                R.style.DialogStyle,
                this,
                mHour,
                mMinute,
                DateFormat.is24HourFormat(getActivity()),
                mActived);

        return mTimeDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Kept so the next dialog opens at the chosen time.
        mHour = hour;
        mMinute = minute;
        // Sends the dialog's current activated state, not the value passed to newInstance. A
        // dialog restored after the process was killed has no listener to tell.
        if (mListener != null) mListener.updateChangedTime(mTimeDialog.getActived(), hour, minute);
    }

    @Override
    public void onTimeCancel(TimePicker view) {
        if (mListener != null) mListener.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Kept across a rotation, for the dialog that replaces this one.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) mListener = null;
    }
}
