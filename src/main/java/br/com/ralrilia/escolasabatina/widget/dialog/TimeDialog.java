/*
 * A reminder dialog built from the dialog_time layout, holding a TimePicker and an on/off switch
 * that are both filled from the constructor's arguments. The dialog itself is the click listener
 * for its OK and Cancel buttons. onClick passes the picked hour and minute, or a cancel, to the
 * OnTimeSetListener. The switch is not part of that call, so a listener reads getActived() from
 * inside onTimeSet while the dialog still holds its views.
 */
package br.com.ralrilia.escolasabatina.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import br.com.ralrilia.escolasabatina.R;

/**
 * Picks the reminder's time and whether it is on. OK reports the time through onTimeSet, with
 * getActived() telling the switch; Cancel reports onTimeCancel.
 */
public class TimeDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hour, int minute);

        void onTimeCancel(TimePicker view);
    }

    private final OnTimeSetListener mListener;
    private final TimePicker mTimePicker;
    private final SwitchCompat mSwitchActived;

    /**
     * The hour and minute go straight into the picker: in 24-hour form, hour runs from 0 to 23.
     * The layout is inflated with no parent and attached with setView. This happens before the
     * buttons are added, since AlertDialog builds its content when it is first shown.
     */
    public TimeDialog(Context context, int theme, OnTimeSetListener listener, int hour, int minute, boolean is24HourView, boolean actived) {
        super(context, theme);
        mListener = listener;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_time, null);
        mTimePicker = view.findViewById(R.id.timePicker);
        mTimePicker.setIs24HourView(is24HourView);
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
        mSwitchActived = view.findViewById(R.id.switchActived);
        mSwitchActived.setChecked(actived);
        setView(view);
        setTitle(R.string.reminder_title);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    public boolean getActived() {
        return mSwitchActived.isChecked();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the two buttons use this listener, so any click other than OK is Cancel. Closing
        // the dialog another way, such as with Back, calls neither method.
        if (which == BUTTON_POSITIVE) {
            mListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute());
        } else {
            mListener.onTimeCancel(mTimePicker);
        }
    }
}
