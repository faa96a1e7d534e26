/*
 * Shows the preference screen from the settings XML and keeps the sensitivity presets in step with
 * it. While the activity exists, it listens to the default shared preferences. When
 * pref_sensitivity changes, it applies the matching low, medium or high preset through
 * SensitivitySettings. A tap on the advanced-menu preference opens AdvancedSensitivity instead of
 * going to the default handling.
 */
package com.pellebex.ghostcome.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.pellebex.ghostcome.R;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Load the preferences from an XML resource
        addPreferencesFromResource( R.xml.settings );

        // Set up a listener whenever a key changes
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( this );
        // Registered here and removed in onDestroy, so changes are only seen while this activity
        // exists.
        settings.registerOnSharedPreferenceChangeListener( this );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unregister the listener whenever a key changes
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( this );
        settings.unregisterOnSharedPreferenceChangeListener( this );
    }

    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
    {
        if( key.equals( "pref_sensitivity" ) )
        {
            // The list preference stores its choice as a string; "1", medium, is used when the key
            // is absent.
            int sensitivity = Integer.valueOf( sharedPreferences.getString( "pref_sensitivity",
                                                                            "1" ) );
            // Only 0, 1 and 2 are handled; any other number changes nothing, so advanced mode is
            // never set from here.
            switch( sensitivity )
            {
                case 0:
                    // Any exception from applying the preset, such as one raised when the
                    // singleton has not been created, is discarded, and the preference change
                    // still stands.
                    try
                    {
                        SensitivitySettings.getSingletonObject().setLowSensitivity();
                    }
                    catch( Exception e )
                    {
                    }
                    break;

                case 1:
                    try
                    {
                        SensitivitySettings.getSingletonObject().setMediumSensitivity();
                    }
                    catch( Exception e )
                    {
                    }
                    break;

                case 2:
                    try
                    {
                        SensitivitySettings.getSingletonObject().setHighSensitivity();
                    }
                    catch( Exception e )
                    {
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference )
    {
        if( preference.getKey().equals( "pref_show_advanced_menu" ) )
        {
            Intent myIntent = new Intent( SettingsActivity.this, AdvancedSensitivity.class );
            startActivity( myIntent );
            // Returning true marks the click as handled, so the framework does no further
            // processing of it.
            return true;
        }
        else
        {
            return super.onPreferenceTreeClick( preferenceScreen, preference );
        }
    }
}
