/*
 * Schedules a reminder notification from a time picker and keeps its settings in preferences.
 * showDialogStartTime opens TimeDialogFragment, whose listener either saves the chosen hour and
 * minute, arms an alarm through setAlarmNotification and notifies CustomCenterListener, or only
 * clears the active flag. The context from the first getInstance call is kept for all later calls,
 * and it must be an AppCompatActivity for the dialog to open.
 */
package br.com.ralrilia.escolasabatina.presenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralrilia.escolasabatina.activity.MainApplication;
import br.com.ralrilia.escolasabatina.fragment.TimeDialogFragment;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.util.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class MainPresenter {

    private Context context;
    private static MainPresenter mInstance;
    private User mUser;

    /**
     * Returns the one shared instance. Only the first call's context is used, and later arguments
     * are ignored.
     */
    public static synchronized MainPresenter getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new MainPresenter(context);
        }
        return mInstance;
    }

    /**
     * mUser is read from the session once here and is never refreshed.
     */
    public MainPresenter(Context context) {
        this.context = context;
        mUser = SessionManager.getInstance(context).getCurrentUser();
    }

    /**
     * actived, hourOfDay and minute preset the dialog, and the listener below receives the user's
     * choice.
     */
    public void showDialogStartTime(boolean actived, int hourOfDay, int minute) {
        FragmentManager fm = ((AppCompatActivity)this.context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
       TimeDialogFragment.newInstance(this.context, new TimeDialogFragment.TimeDialogFragmentListener() {
            @Override
            public void updateChangedTime(boolean actived, int hour, int minute) {
                if (actived) {
                    Utils.saveToPreference(context, "ALARM_ACTIVED", true);
                    Utils.saveToPreference(context, "ALARM_TIME_HOUR", String.valueOf(hour));
                    Utils.saveToPreference(context, "ALARM_TIME_MINUTE", String.valueOf(minute));
                    setAlarmNotification(hour, minute);
                    CustomCenterListener.getInstance().alarmChanged();
                    // %02d pads both fields, so hour 7 and minute 5 show as 07:05.
                    Toast.makeText(context, "Lembrete ativado para " + (String.format("%02d", hour))
                            +":"+ String.format("%02d", minute) +" hs.", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the flag changes here. The stored hour and minute stay, and no alarm is
                    // cancelled.
                    Utils.saveToPreference(context, "ALARM_ACTIVED", false);
                }
            }
            @Override
            public void cancel() {
                CustomCenterListener.getInstance().alarmCanceled();
            }
        }, hourOfDay, minute, actived).show(ft, "TimeDialogFragment");
    }

    private void setAlarmNotification(int hour, int minute) {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The fixed request code 100 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
        // time, so AlarmManager replaces the earlier alarm instead of adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Builds today's date at the chosen time. For example, at 20:00 a choice of 21:00 fires
        // today, while a choice of 07:30 moves to tomorrow.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        // A time already past today rings tomorrow.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_MONTH, 1);

        // Fires once at wall-clock time and wakes the device; nothing here schedules a repeat.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
    }

    /**
     * Sends a screen-view hit named screenName. The stored context must be the MainApplication for
     * the cast to succeed.
     */
    private void setGATracker(String screenName) {
        MainApplication application = ((MainApplication) this.context);
        Tracker t = application.getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
