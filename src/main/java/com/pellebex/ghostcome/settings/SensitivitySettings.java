/*
 * Holds the five radar sensitivity values in a private SharedPreferences file and exposes them as
 * one process-wide instance. The Application-taking getSingletonObject must run first; the
 * no-argument getter only returns that instance. Values are stored unscaled and converted on read
 * by getUseValueFor, and every write commits immediately and sends a change broadcast. The three
 * presets write fixed values for all five settings, while advanced mode only records the mode
 * number.
 */
package com.pellebex.ghostcome.settings;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.R;

public class SensitivitySettings
{
    /**
     * Setting ids double as indices into keys, defaults, multipliers, minimums and strings, so
     * those arrays must stay in this order.
     */
    public static final int kSettingsScanFreq = 0;
    public static final int kSettingsDupThreshold = 1;
    public static final int kSettingsRefreshRate = 2;
    public static final int kSettingsSignalTimeout = 3;
    public static final int kSettingsTrackedGhosts = 4;

    public static final String PREFERENCES_SENSITIVITY = "GhostRadarSensitivity";
    public static final String SENSITIVITY_KEY = "sensitivity";

    // Default gives the user medium sensitivity
    public static final int DEFAULT_SENSITIVITY = 1;

    private final GhostRadarApp appDelegate;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor prefEditor;

    /**
     * Preference keys under which each stored value lives, indexed by setting id.
     */
    private final String[] keys = { "ScanKey", "DupKey", "RefreshKey", "TimeoutKey", "ObjectsKey" };
    /**
     * Defaults are in stored units, before scaling, and equal the medium preset.
     */
    private final double[] defaults = { 6.0, 5.0, 8.0, 5.0, 5.0 };
    /**
     * Scale and offset that turn a stored value into a use value; see getUseValueFor.
     */
    private final double[] multipliers = { 5.0, 0.01, 0.2, 1.0, 4.0 };
    private final double[] minimums = { 1.0, 0.01, 0.1, 1.0, 1.0 };
    /**
     * Display names for the settings, in the same index order as keys; the array is empty for an
     * instance built by the no-argument constructor.
     */
    private final String[] strings;

    /**
     * Shared instance, which stays null until the Application-taking getter has run.
     */
    private static SensitivitySettings ref = null;

    private SensitivitySettings()
    {
        strings = new String[] {};
        appDelegate = null;
        preferences = null;
        prefEditor = null;
    }

    private SensitivitySettings( final Application application )
    {
        appDelegate = (GhostRadarApp) application;
        strings = new String[] {
                appDelegate.getResources().getString( R.string.scan_frequency ),
                appDelegate.getResources()
                        .getString( R.string.duplicate_detection_threshold ),
                appDelegate.getResources().getString( R.string.display_impedance ),
                appDelegate.getResources().getString( R.string.signal_timeout ),
                appDelegate.getResources().getString( R.string.signal_capacitance ), };
        preferences =
            appDelegate.getSharedPreferences( PREFERENCES_SENSITIVITY,
                                              Context.MODE_PRIVATE );
        prefEditor = preferences.edit();
    }

    public static synchronized SensitivitySettings getSingletonObject( final Application application )
    {
        if( ref == null )
            ref = new SensitivitySettings( application );
        return ref;
    }

    public static synchronized SensitivitySettings getSingletonObject()
    {
        return ref;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Cloning is refused, so no second instance can be made that way.
        throw new CloneNotSupportedException();  
    }

    private void broadcastChange()
    {
        Intent intent = new Intent( "com.spudpickles.ghostradar.SENSITIVITY_CHANGED" );
        appDelegate.sendBroadcast( intent );
    }

    public float getUseValueFor( int settingId )
    {
        // Use value = stored * multiplier + minimum. For example, the default scan frequency 6.0
        // gives 6 * 5 + 1 = 31, and the default duplicate threshold 5.0 gives 5 * 0.01 + 0.01 =
        // 0.06.
        float ret = preferences.getFloat( keys[settingId], (float) defaults[settingId] );
        ret *= (float) multipliers[settingId];
        return ret + (float) minimums[settingId];
    }

    public float getStoredValueFor( int settingId )
    {
        return preferences.getFloat( keys[settingId], (float) defaults[settingId] );
    }

    public void setStoredValueFor( int settingId, float value )
    {
        prefEditor.putFloat( keys[settingId], value );
        // Commit happens per value, so each call writes to storage and broadcasts, and a preset
        // triggers five broadcasts.
        prefEditor.commit();
        broadcastChange();
    }

    public int getSensitivity()
    {
        return preferences.getInt( SENSITIVITY_KEY, DEFAULT_SENSITIVITY );
    }

    public void setLowSensitivity()
    {
        // The mode number is only queued here. It is written by the commit in the first
        // setStoredValueFor call, which shares the same editor.
        prefEditor.putInt( SENSITIVITY_KEY, 0 );
        setStoredValueFor( kSettingsScanFreq, 1 );
        setStoredValueFor( kSettingsDupThreshold, 10 );
        setStoredValueFor( kSettingsRefreshRate, 10 );
        setStoredValueFor( kSettingsSignalTimeout, 1 );
        setStoredValueFor( kSettingsTrackedGhosts, 10 );
    }

    public void setMediumSensitivity()
    {
        prefEditor.putInt( SENSITIVITY_KEY, 1 );
        setStoredValueFor( kSettingsScanFreq, 6 );
        setStoredValueFor( kSettingsDupThreshold, 5 );
        setStoredValueFor( kSettingsRefreshRate, 8 );
        setStoredValueFor( kSettingsSignalTimeout, 5 );
        setStoredValueFor( kSettingsTrackedGhosts, 5 );
    }

    public void setHighSensitivity()
    {
        prefEditor.putInt( SENSITIVITY_KEY, 2 );
        setStoredValueFor( kSettingsScanFreq, 10 );
        setStoredValueFor( kSettingsDupThreshold, 1 );
        setStoredValueFor( kSettingsRefreshRate, 1 );
        setStoredValueFor( kSettingsSignalTimeout, 10 );
        setStoredValueFor( kSettingsTrackedGhosts, 1 );
    }

    public void setAdvancedSensitivity()
    {
        prefEditor.putInt( SENSITIVITY_KEY, 3 );
        prefEditor.commit();
        broadcastChange();
    }

    /**
     * The getters hand out the internal arrays themselves, so a caller writing into one changes
     * this instance's values.
     */
    public String[] getStrings()
    {
        return strings;
    }

    public String[] getKeys()
    {
        return keys;
    }

    public double[] getDefaults()
    {
        return defaults;
    }

    public double[] getMultipliers()
    {
        return multipliers;
    }

    public double[] getMinimums()
    {
        return minimums;
    }
}
