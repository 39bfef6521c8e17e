/*
 * Covers the settings screen, the sunset time, and the daily reminder, from the drawer and from
 * settings. openMain signs a user in, reports a fixed GPS position, and opens MainActivity. Every
 * test calls it first, because the drawer helper, serverSunset and the reminder helpers all read
 * the main and user fields it sets. The expected sunset is fetched straight from the server with
 * the same user, position and offset, and then compared with what the screens show once their own
 * requests return. The reminder is set through the drawer's time dialog. The alarm it schedules is
 * "rung" by broadcasting the alarm's saved intent, and the test then reads the notifications that
 * were posted.
 */
package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.location.LocationManager;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import br.com.ralrilia.escolasabatina.activity.AboutActivity;
import br.com.ralrilia.escolasabatina.activity.MainActivity;
import br.com.ralrilia.escolasabatina.activity.SettingsActivity;
import br.com.ralrilia.escolasabatina.fragment.SunsetFragment;
import br.com.ralrilia.escolasabatina.fragment.TimeDialogFragment;
import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.service.GPSLocation;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Utils;

public class SettingsTest extends AppTest {

    /**
     * Set by openMain and used by serverSunset and the purchase request that it builds.
     */
    private User user;
    private MainActivity main;

    /** Signed in, at a place in Recife that the device's location reports. */
    private void openMain() throws Exception {
        user = signedInUser();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-8.05);
        here.setLongitude(-34.9);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and the fix is simulated before MainActivity is built, so the
        // first location the app reads is this one.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted while starting up, before a test touches the drawer.
        ShadowLooper.idleMainLooper();
    }

    private void drawer(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the selection handler directly with the menu item instead of opening the drawer
        // and tapping. The idle that follows lets any dialog or activity start take effect.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    /** The sunset the server computes for the device's place, as hh:mm. */
    private String serverSunset() throws Exception {
        // GPSLocation reads the position set in openMain, so the latitude, longitude and GMT
        // offset match what the app sends.
        GPSLocation location = new GPSLocation(app);
        String reply = new HttpClientWeb().post("https://ws.publisher.example/apps/escolasabatina/sunset/purchase.json",
                ConvertHelper.sunsetPurchase(String.valueOf(user.getUserId()), String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()), location.getGmtOffSet()));
        // Keeps characters 11 through 15 of the reply's sunset value. For a timestamp written as
        // date, "T", time, that span is hh:mm: "…T17:42:10" gives "17:42".
        return new JSONObject(reply).getString("sunset").substring(11, 16);
    }

    @Test
    public void settingsShowSunsetAndOpenPrivacyTermsAndAbout() throws Exception {
        openMain();
        drawer(R.id.nav_settings);
        // The settings screen is built from the intent the drawer item started, so it gets the
        // same extras the app gives it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView sunset = settings.findViewById(R.id.txtHoraPorDoSol);
        String expected = serverSunset();
        // The screen fills the sunset field only when its request returns, hence the wait.
        waitFor(() -> expected.equals(sunset.getText().toString()));

        settings.findViewById(R.id.btnPrivacy).performClick();
        // Privacy and terms open the same kind of screen and differ only by the TYPE_POLITICS
        // extra. Each assertion consumes one started intent, in click order.
        assertEquals(Constants.TYPE_POLITICS_PRIVACY, shadowOf(app).getNextStartedActivity().getStringExtra(Constants.TYPE_POLITICS));
        settings.findViewById(R.id.btnUserTerms).performClick();
        assertEquals(Constants.TYPE_USER_TERMS, shadowOf(app).getNextStartedActivity().getStringExtra(Constants.TYPE_POLITICS));
        settings.findViewById(R.id.btnAbout).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(app.getString(R.string.about_title), screen.getTitle().toString());
    }

    /** Turns the reminder on at the given time in the drawer's time dialog, and the alarm it sets. */
    private ShadowAlarmManager.ScheduledAlarm setReminder(int hour, int minute) {
        drawer(R.id.nav_alarm);
        // The drawer's alarm item shows this AlertDialog as the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        ((SwitchCompat) dialog.findViewById(R.id.switchActived)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the alarm the positive button scheduled, read from the shadow AlarmManager.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private List<Notification> ringAlarm(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Sends the intent saved in the alarm's PendingIntent as a broadcast, as if the alarm had
        // gone off, without moving the clock.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        ShadowLooper.idleMainLooper();
        // Returns every notification posted so far, so callers must start from a fresh app to read
        // index 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void reminderIsSavedScheduledAndNotifies() throws Exception {
        openMain();
        ShadowAlarmManager.ScheduledAlarm alarm = setReminder(7, 30);

        assertTrue(Utils.readFromPreferences(app, Constants.ALARM_ACTIVED, false));
        // Hour and minute are stored as plain decimal strings without zero padding: 7:30 is saved
        // as "7" and "30".
        assertEquals("7", Utils.readFromPreferences(app, Constants.ALARM_TIME_HOUR, ""));
        assertEquals("30", Utils.readFromPreferences(app, Constants.ALARM_TIME_MINUTE, ""));
        assertEquals("android.media.action.DISPLAY_NOTIFICATION", shadowOf(alarm.operation).getSavedIntent().getAction());

        Notification posted = ringAlarm(alarm).get(0);
        // A content PendingIntent may carry a stack of intents. The last one is the screen that
        // opens, here MainActivity.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntents()[shadowOf(posted.contentIntent).getSavedIntents().length - 1];
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void reminderForATimePastTodayRingsTomorrow() throws Exception {
        openMain();
        // Midnight has always passed today.
        long ahead = setReminder(0, 0).triggerAtTime - System.currentTimeMillis();
        // The trigger must lie after now and at most one day ahead, which is 86,400,000 ms.
        assertTrue(ahead > 0 && ahead <= 24 * 3600_000L);
    }

    @Test
    public void reminderTurnedOffInSettingsPostsNoNotification() throws Exception {
        openMain();
        ShadowAlarmManager.ScheduledAlarm alarm = setReminder(7, 30);
        // A separate settings screen reads the same preferences the drawer dialog wrote.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.scLembrete)).setChecked(false);

        // The alarm already scheduled is broadcast anyway. No notification may follow, because the
        // switch-off alone has to stop it.
        assertTrue(ringAlarm(alarm).isEmpty());
    }

    @Test
    public void reminderDialogCancelledFromTheDrawerLeavesTheReminderOn() throws Exception {
        openMain();
        setReminder(7, 30);
        // A settings screen that was open once stays the reminder's listener.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        // The dialog is reopened after that settings screen was destroyed. Cancelling it must not
        // switch the saved reminder off.
        drawer(R.id.nav_alarm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Utils.readFromPreferences(app, Constants.ALARM_ACTIVED, false));
    }

    @Test
    public void settingsSwitchOpensTheReminderDialog() throws Exception {
        openMain();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.scLembrete)).setChecked(true);
        ShadowLooper.idleMainLooper();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.timePicker) != null);
    }

    @Test
    public void sunsetDialogAndScreenShowTheServersSunsetWithoutWaitingForIt() throws Exception {
        openMain();
        String expected = serverSunset();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sunset));
        // Runs the pending transaction at once, so the dialog fragment's view exists before its
        // sunset request can return.
        main.getSupportFragmentManager().executePendingTransactions();
        TextView sunset = ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragmentSunset"))
                .getView().findViewById(R.id.text_sunset);
        // The view is built before the answer comes.
        assertNotEquals(expected, sunset.getText().toString());
        waitFor(() -> expected.equals(sunset.getText().toString()));

        SunsetFragment screen = new SunsetFragment();
        Bundle args = new Bundle();
        args.putLong("IdUser", user.getUserId());
        screen.setArguments(args);
        // SunsetFragment is added through the platform fragment manager, not the support one. The
        // user ID travels as the IdUser long argument.
        main.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        TextView time = screen.getView().findViewById(R.id.text_sunset);
        assertNotEquals(expected, time.getText().toString());
        waitFor(() -> expected.equals(time.getText().toString()));
    }

    @Test
    public void reminderDialogRestoredAfterTheProcessDiedStillCloses() throws Exception {
        openMain();
        // What the system rebuilds: the fragment alone, without the listener its opener gave it.
        java.lang.reflect.Field listener = TimeDialogFragment.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        listener.set(null, null);
        // A fresh fragment with no listener given, shown the way the system would restore it.
        new TimeDialogFragment().show(main.getSupportFragmentManager(), "TimeDialogFragment");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button must still close the dialog when there is no listener.
        assertFalse(dialog.isShowing());
    }
}
