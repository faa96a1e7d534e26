/*
 * Builds the main screen, wires its buttons to the shared GhostRadarApp and to the console
 * switcher, and passes pause and resume on to each child view. Start/Stop toggles the radar
 * through the app, then relabels itself from app.serviceRunning. Radar and Vox show switcher child
 * 0 or 1 and enable or disable the word overlay to match. While the screen is resumed, a Handler
 * loop refreshes the vox readouts at the refresh-rate setting. The vox console's state is carried
 * across recreation in the saved Bundle.
 */
package com.pellebex.ghostcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.pellebex.ghostcome.help.HelpActivity;
import com.pellebex.ghostcome.settings.SensitivityList;
import com.pellebex.ghostcome.settings.SensitivitySettings;
import com.pellebex.ghostcome.settings.SettingsActivity;
import com.pellebex.ghostcome.views.ViewRadar;
import com.pellebex.ghostcome.views.ViewSensitivityDial;
import com.pellebex.ghostcome.views.ViewSpeaker;
import com.pellebex.ghostcome.views.ViewVox;
import com.pellebex.ghostcome.views.ViewWarmupIndicator;
import com.pellebex.ghostcome.views.ViewWordOverlay;

/**
 * The main screen: radar and vox consoles, the dial, speaker and warm-up lights, and the
 * Start/Stop, Radar and Vox buttons.
 */
public class GhostRadarActivity extends Activity
{
    /**
     * The save and restore steps must use this same key.
     */
    private static final String KEY_INSTANCE_VOX = "vox";

    private GhostRadarApp appDelegate;
    private ViewSwitcher consoleSwitcher;
    private ViewRadar viewRadar;
    private ViewVox viewVox;
    private ViewSensitivityDial sensitivityDial;
    private ViewSpeaker speaker;
    private ViewWarmupIndicator warmupIndicator;
    private ViewWordOverlay wordOverlay;
    private Button startStopButton;

    /**
     * The handler is created on the thread that builds the activity, the main thread, so
     * refreshTask may touch views.
     */
    private final Handler refreshHandler = new Handler();
    private final Runnable refreshTask = new Runnable()
    {
        // Each run posts the next one, so a single post keeps the loop alive until onPause removes
        // the pending callback.
        public void run()
        {
            viewVox.refreshReadouts();
            scheduleRefresh();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.main );
        // This cast throws ClassCastException unless the running application is a GhostRadarApp.
        appDelegate = (GhostRadarApp) getApplication();

        consoleSwitcher = (ViewSwitcher) findViewById( R.id.ConsoleSwitcher );
        viewRadar = (ViewRadar) findViewById( R.id.ViewRadar );
        viewVox = (ViewVox) findViewById( R.id.ViewVox );
        sensitivityDial = (ViewSensitivityDial) findViewById( R.id.SensitivityDialPort );
        speaker = (ViewSpeaker) findViewById( R.id.SpeakerPort );
        warmupIndicator = (ViewWarmupIndicator) findViewById( R.id.WarmupIndicatorPort );
        wordOverlay = (ViewWordOverlay) findViewById( R.id.WordOverlay );
        startStopButton = (Button) findViewById( R.id.ButtonMain1Port );

        startStopButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                if( appDelegate.serviceRunning )
                    appDelegate.stopRadar();
                else
                    appDelegate.startRadar();
                // startRadar and stopRadar set the flag before they return, so the label read here
                // reflects the new state.
                showStartStop();
            }
        } );
        findViewById( R.id.ButtonMain2Port ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                showRadar();
            }
        } );
        findViewById( R.id.ButtonMain3Port ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                // Index 1 is the vox console, as MainScreenTest checks by view id. Words spoken
                // while it shows leave the overlay invisible.
                consoleSwitcher.setDisplayedChild( 1 );
                wordOverlay.disable();
            }
        } );
        sensitivityDial.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                startActivity( new Intent( GhostRadarActivity.this, SensitivityList.class ) );
            }
        } );

        // The screen opens in the same state that the Radar button sets.
        showRadar();
    }

    private void showRadar()
    {
        consoleSwitcher.setDisplayedChild( 0 );
        wordOverlay.enable();
    }

    private void showStartStop()
    {
        startStopButton.setText( appDelegate.serviceRunning ? R.string.stop_radar : R.string.start_radar );
    }

    /**
     * The refresh rate is read again at each step, so a new setting applies from the next refresh.
     */
    private void scheduleRefresh()
    {
        float seconds = SensitivitySettings.getSingletonObject()
                .getUseValueFor( SensitivitySettings.kSettingsRefreshRate );
        // A setting of 1.5 s posts with a 1500 ms delay. The cast drops any fraction of a
        // millisecond.
        refreshHandler.postDelayed( refreshTask, (long) ( 1000 * seconds ) );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        viewRadar.resume();
        viewVox.resume();
        sensitivityDial.resume();
        speaker.resume();
        warmupIndicator.resume();
        wordOverlay.resume();
        // The flag lives in the application and outlives this activity, so the label is read again
        // on every resume.
        showStartStop();
        // onPause removes this post, so repeated resumes never stack refresh loops.
        scheduleRefresh();
    }

    @Override
    protected void onPause()
    {
        // The refresh is cancelled first, so no refresh reaches viewVox after it has paused.
        refreshHandler.removeCallbacks( refreshTask );
        viewRadar.pause();
        viewVox.pause();
        sensitivityDial.pause();
        speaker.pause();
        warmupIndicator.pause();
        wordOverlay.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putBundle( KEY_INSTANCE_VOX, viewVox.getInstanceState() );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
        // The framework calls this only with saved state, so the bundle is non-null. getBundle
        // returns null if the key is absent.
        viewVox.restoreInstanceState( savedInstanceState.getBundle( KEY_INSTANCE_VOX ) );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.main_menu, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case R.id.menu_settings:
                startActivity( new Intent( this, SettingsActivity.class ) );
                return true;

            case R.id.menu_help:
                startActivity( new Intent( this, HelpActivity.class ) );
                return true;
        }
        // Any other item falls back to the framework's default handling.
        return super.onOptionsItemSelected( item );
    }
}
