/*
 * Holds the process-wide state the views read, and runs the word scan. onCreate binds the settings
 * and event store, decodes the four blip bitmaps and creates Movement. The activity calls
 * startRadar and stopRadar, which set serviceRunning and radarStartDate and broadcast the change.
 * While the radar runs, scanTask picks a random word index every scan-frequency seconds and passes
 * it to wordSpoken. wordSpoken broadcasts the index and saves a GhostEvent stamped with the run's
 * start date and the current settings.
 */
package com.pellebex.ghostcome;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.pellebex.ghostcome.business.Movement;
import com.pellebex.ghostcome.business.SpeachListener;
import com.pellebex.ghostcome.events.GhostDatabase;
import com.pellebex.ghostcome.events.GhostEvent;
import com.pellebex.ghostcome.settings.SensitivitySettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Holds what the views read, runs the radar and hears the words that a run picks up.
 */
public class GhostRadarApp extends Application implements SpeachListener
{
    /** Number of word strings, R.string.w0 to R.string.w2129. */
    private static final int WORD_COUNT = 2130;

    /**
     * Set only by startRadar and stopRadar. The main screen reads it to choose both the button's
     * action and its label.
     */
    public boolean serviceRunning;
    /**
     * Milliseconds since the epoch at the latest start. Every event that wordSpoken saves carries
     * it, which is how the store groups a run.
     */
    public long radarStartDate;
    public Movement movement;
    /** Blip images by Ghost.getBlipId(): red, yellow, green, blue. */
    public Bitmap[] blips;
    /**
     * MainScreenTest expects its values to be the colour names red, yellow, green and blue.
     */
    public Map<Long, String> signalArray;

    /**
     * Application.onCreate runs on the main thread, so scans and their broadcasts happen there.
     */
    private final Handler scanHandler = new Handler();
    private final Random wordStream = new Random();

    private final Runnable scanTask = new Runnable()
    {
        public void run()
        {
            // nextInt(2130) yields 0 to 2129, so every index names an existing word string.
            wordSpoken( wordStream.nextInt( WORD_COUNT ) );
            // The task reschedules itself; stopRadar's removeCallbacks ends the chain.
            scheduleScan();
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Binds the settings and event store to this application before any other code here reads
        // them.
        SensitivitySettings.getSingletonObject( this );
        GhostDatabase.defaultGhostStore( this );
        blips = new Bitmap[] { BitmapFactory.decodeResource( getResources(), R.drawable.led_red ),
                BitmapFactory.decodeResource( getResources(), R.drawable.led_yellow ),
                BitmapFactory.decodeResource( getResources(), R.drawable.led_green ),
                BitmapFactory.decodeResource( getResources(), R.drawable.led_blue ) };
        signalArray = new HashMap<Long, String>();
        // Last, since its timer reads the settings at once.
        movement = new Movement( this );
    }

    public void startRadar()
    {
        serviceRunning = true;
        radarStartDate = System.currentTimeMillis();
        sendBroadcast( new Intent( "com.spudpickles.ghostradar.RADAR_STARTED" ) );
        // The first word arrives one scan interval after the start, not at once.
        scheduleScan();
    }

    public void stopRadar()
    {
        serviceRunning = false;
        // Drops the pending scan so no word follows the stop. Events that were already saved
        // remain.
        scanHandler.removeCallbacks( scanTask );
        sendBroadcast( new Intent( "com.spudpickles.ghostradar.RADAR_STOPPED" ) );
    }

    /**
     * The scan frequency is read again at each step, so a new setting applies from the next word.
     */
    private void scheduleScan()
    {
        float seconds = SensitivitySettings.getSingletonObject()
                .getUseValueFor( SensitivitySettings.kSettingsScanFreq );
        scanHandler.postDelayed( scanTask, (long) ( 1000 * seconds ) );
    }

    /**
     * Tests also call this directly to inject a word. The broadcast carries the index as the extra
     * "wordID".
     */
    public void wordSpoken( int wordIndex )
    {
        Intent intent = new Intent( "com.spudpickles.ghostradar.WORD_SPOKEN" );
        intent.putExtra( "wordID", wordIndex );
        sendBroadcast( intent );

        SensitivitySettings settings = SensitivitySettings.getSingletonObject();
        GhostEvent event = new GhostEvent();
        event.setEventId( wordIndex );
        event.setRadarStartDate( radarStartDate );
        event.setScanFreq( settings.getUseValueFor( SensitivitySettings.kSettingsScanFreq ) );
        event.setDupThreshold( settings.getUseValueFor( SensitivitySettings.kSettingsDupThreshold ) );
        // The refresh-rate setting is stored as the event's display value.
        event.setDisplayImp( settings.getUseValueFor( SensitivitySettings.kSettingsRefreshRate ) );
        event.setSignalTimeout( settings.getUseValueFor( SensitivitySettings.kSettingsSignalTimeout ) );
        // The tracked-ghosts setting is stored as signalCapacitance.
        event.setSignalCapacitance( settings.getUseValueFor( SensitivitySettings.kSettingsTrackedGhosts ) );
        GhostDatabase.defaultGhostStore().saveEvent( event );
    }
}
