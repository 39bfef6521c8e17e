/*
 * Reads one position when constructed and keeps it. The getters answer from that fix, or from the
 * Prefs coordinates when there is none, so they always return a number. canGetLocation tells the
 * two cases apart, and stopUsingGPS drops the fix so later calls fall back to the defaults.
 */
package br.com.ralrilia.escolasabatina.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.util.TimeZone;

import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Prefs;

/**
 * The device's last known position from the platform's LocationManager (GPS first, then the
 * network). Without a fix, the default place of Prefs is used. The GMT offset is the device's
 * time zone, in whole hours.
 */
public class GPSLocation {

    private final Context mContext;
    private Location location;

    public GPSLocation(Context context) {
        mContext = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    // A provider is tried only while no fix is held and only if it is enabled.
                    // When GPS has no cached fix it returns null, so the network provider is tried
                    // next.
                    if (location == null && manager.isProviderEnabled(provider)) {
                        location = manager.getLastKnownLocation(provider);
                    }
                }
            } catch (SecurityException e) {
                // Thrown when location permission is not granted; the defaults are used then.
                location = null;
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // The default is stored as text and parsed again on every call.
        return location != null ? location.getLatitude() : Double.parseDouble(Prefs.ESLatitude);
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : Double.parseDouble(Prefs.ESLongitude);
    }

    public String getGmtOffSet() {
        int offsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Integer division truncates toward zero, so a zone three hours behind gives "-3" and a
        // +5:30 zone gives "5". The offset includes daylight saving in force at the current time.
        return String.valueOf(offsetMillis / 3600000);
    }

    /** Offers to open the location settings. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext, Constants.DialogStyleDefault)
                .setTitle("Localização")
                .setMessage("A localização não está ativa. Deseja abrir as configurações?")
                .setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void stopUsingGPS() {
        location = null;
    }
}
