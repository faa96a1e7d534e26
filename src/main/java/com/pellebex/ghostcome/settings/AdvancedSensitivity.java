/*
 * Lets the user tune the five sensitivity values by hand, with one slider and one label per value.
 * onCreate reads the stored values from the shared SensitivitySettings instance into vals, whose
 * indices 0 to 4 match the setting constants, and positions each slider and label from them.
 * Slider moves update vals and the matching label only. Nothing is persisted until onPause, which
 * switches the mode to advanced and writes all five values back.
 */
package com.pellebex.ghostcome.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pellebex.common.Slider;
import com.pellebex.ghostcome.R;

public class AdvancedSensitivity extends Activity implements Slider.OnPositionChangedListener
{
    /**
     * Working copy of the five stored values, rounded to whole numbers; it is the only state
     * written back on pause.
     */
    private int vals[];
    private Slider slider0;
    private Slider slider1;
    private Slider slider2;
    private Slider slider3;
    private Slider slider4;
    private TextView val0;
    private TextView val1;
    private TextView val2;
    private TextView val3;
    private TextView val4;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView( R.layout.advanced_sensitivity );

        // Requires the singleton to have been created with the Application beforehand, since the
        // no-argument getter returns null until then.
        SensitivitySettings sensitivitySettings = SensitivitySettings.getSingletonObject();
        // Math.round turns a stored float into an int, e.g. 5.0 becomes 5 and 0.5 becomes 1, so
        // fractional stored values are lost once onPause writes them back.
        vals = new int[] { Math.round( sensitivitySettings.getStoredValueFor( SensitivitySettings.kSettingsScanFreq ) ),
                Math.round( sensitivitySettings.getStoredValueFor( SensitivitySettings.kSettingsDupThreshold ) ),
                Math.round( sensitivitySettings.getStoredValueFor( SensitivitySettings.kSettingsRefreshRate ) ),
                Math.round( sensitivitySettings.getStoredValueFor( SensitivitySettings.kSettingsSignalTimeout ) ),
                Math.round( sensitivitySettings.getStoredValueFor( SensitivitySettings.kSettingsTrackedGhosts ) ) };

        val0 = (TextView) findViewById( R.id.advSetVal0 );
        val0.setText( "" + vals[0] );

        val1 = (TextView) findViewById( R.id.advSetVal1 );
        val1.setText( "" + vals[1] );

        val2 = (TextView) findViewById( R.id.advSetVal2 );
        val2.setText( "" + vals[2] );

        val3 = (TextView) findViewById( R.id.advSetVal3 );
        val3.setText( "" + vals[3] );

        val4 = (TextView) findViewById( R.id.advSetVal4 );
        val4.setText( "" + vals[4] );

        slider0 = (Slider) findViewById( R.id.advSlider0 );
        slider0.setPosition( vals[0] );
        // The listener is registered after the position is set, so the initial positioning cannot
        // reach onPositionChanged.
        slider0.setOnPositionChangedListener( this );

        slider1 = (Slider) findViewById( R.id.advSlider1 );
        slider1.setPosition( vals[1] );
        slider1.setOnPositionChangedListener( this );

        slider2 = (Slider) findViewById( R.id.advSlider2 );
        slider2.setPosition( vals[2] );
        slider2.setOnPositionChangedListener( this );

        slider3 = (Slider) findViewById( R.id.advSlider3 );
        slider3.setPosition( vals[3] );
        slider3.setOnPositionChangedListener( this );

        slider4 = (Slider) findViewById( R.id.advSlider4 );
        slider4.setPosition( vals[4] );
        slider4.setOnPositionChangedListener( this );
    }

    protected void onPause()
    {
        final SensitivitySettings sensitivitySettings = SensitivitySettings.getSingletonObject();
        // Mode 3 is recorded first. Each following setStoredValueFor commits and broadcasts on its
        // own, so one pause sends six change broadcasts.
        sensitivitySettings.setAdvancedSensitivity();
        sensitivitySettings.setStoredValueFor( SensitivitySettings.kSettingsScanFreq, vals[0] );
        sensitivitySettings.setStoredValueFor( SensitivitySettings.kSettingsDupThreshold, vals[1] );
        sensitivitySettings.setStoredValueFor( SensitivitySettings.kSettingsRefreshRate, vals[2] );
        sensitivitySettings.setStoredValueFor( SensitivitySettings.kSettingsSignalTimeout, vals[3] );
        sensitivitySettings.setStoredValueFor( SensitivitySettings.kSettingsTrackedGhosts, vals[4] );

        super.onPause();
    }

    public void onPositionChanged( final Slider slider,
                                   final int oldPosition,
                                   final int newPosition )
    {
        // Sliders are matched by identity against the five fields; any other slider is ignored.
        if( slider == slider0 )
        {
            vals[0] = newPosition;
            val0.setText( "" + newPosition );
        }
        else if( slider == slider1 )
        {
            vals[1] = newPosition;
            val1.setText( "" + newPosition );
        }
        else if( slider == slider2 )
        {
            vals[2] = newPosition;
            val2.setText( "" + newPosition );
        }
        else if( slider == slider3 )
        {
            vals[3] = newPosition;
            val3.setText( "" + newPosition );
        }
        else if( slider == slider4 )
        {
            vals[4] = newPosition;
            val4.setText( "" + newPosition );
        }
    }

    /**
     * Nothing happens when a drag ends, since values are already kept live in onPositionChanged.
     */
    public void onPositionChangeCompleted()
    {
    }
}
