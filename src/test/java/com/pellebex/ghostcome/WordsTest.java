/*
 * Checks the radar's word scan: a press of the main button starts a session, and after one scan
 * interval one GhostEvent is saved. The event carries the five in-use settings values, its word is
 * shown in the vox view and the overlay, and the speaker icon is lit. A second press stops further
 * events and unlights the speaker. Further tests show the scan interval is read again at each step
 * and that indices 0 to 2129 give distinct all-letter words.
 */
package com.pellebex.ghostcome;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.pellebex.ghostcome.events.GhostDatabase;
import com.pellebex.ghostcome.events.GhostEvent;
import com.pellebex.ghostcome.settings.SensitivitySettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

public class WordsTest extends GhostTestBase {

    @Test
    public void aScanStepShowsTheWordAndSavesItsEvent() {
        GhostRadarActivity activity = Robolectric.buildActivity(GhostRadarActivity.class).setup().get();
        SensitivitySettings settings = SensitivitySettings.getSingletonObject();
        activity.findViewById(R.id.ButtonMain1Port).performClick();
        // The scan frequency is in seconds, so multiplying by 1000 waits exactly one step in
        // milliseconds.
        idleFor((long) (1000 * settings.getUseValueFor(SensitivitySettings.kSettingsScanFreq)));

        GhostDatabase store = GhostDatabase.defaultGhostStore();
        long[][] sessions = store.radarStartDates();
        assertEquals(1, sessions.length);
        // The one session row pairs the start date with 1, matching the single event saved.
        assertArrayEquals(new long[] { app.radarStartDate, 1 }, sessions[0]);
        GhostEvent event = store.eventsForStartDate(app.radarStartDate).get(0);
        // Field order matches settings indices 0 to 4, so each value is checked against
        // getUseValueFor at the same index.
        float[] used = { event.getScanFreq(), event.getDupThreshold(), event.getDisplayImp(),
                event.getSignalTimeout(), event.getSignalCapacitance() };
        for (int i = 0; i < used.length; i++) assertEquals(settings.getUseValueFor(i), used[i], 0);

        String word = shownWord(event.getEventId());
        TextView voxWord = activity.findViewById(R.id.ViewVox).findViewById(R.id.word);
        View overlay = activity.findViewById(R.id.WordOverlay);
        assertEquals(word, voxWord.getText().toString());
        assertEquals(word, ((TextView) overlay.findViewById(R.id.word)).getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SpeakerLit).getVisibility());

        // The second press stops the scan; two idle minutes later there is still one event and the
        // speaker is off.
        activity.findViewById(R.id.ButtonMain1Port).performClick();
        idleFor(120000);
        assertEquals(1, store.eventsForStartDate(app.radarStartDate).size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.SpeakerLit).getVisibility());
    }

    @Test
    public void theScanFrequencyIsReadAgainAtEachStep() {
        SensitivitySettings settings = SensitivitySettings.getSingletonObject();
        settings.setLowSensitivity();   // 6 s between words
        app.startRadar();
        idleFor(6000);
        settings.setHighSensitivity();  // 51 s, from the step after the one already waiting
        idleFor(6000);
        // Trace: the first word comes at 6 s, and the step already waiting fires at 12 s, giving
        // two events. The next step uses 51 s, so it lands at 63 s: none at 62 s, the third at 63
        // s.
        assertEquals(2, GhostDatabase.defaultGhostStore().eventsForStartDate(app.radarStartDate).size());
        idleFor(50000);
        assertEquals(2, GhostDatabase.defaultGhostStore().eventsForStartDate(app.radarStartDate).size());
        idleFor(1000);
        assertEquals(3, GhostDatabase.defaultGhostStore().eventsForStartDate(app.radarStartDate).size());
    }

    @Test
    public void everyIndexHasADistinctWordOfLetters() {
        Set<String> words = new HashSet<>();
        // Every index from 0 to 2129 must give a word of capital letters, and the set size proves
        // no two are equal.
        for (int i = 0; i < 2130; i++) {
            String word = shownWord(i);
            assertTrue(word, word.matches("[A-Z]+"));
            words.add(word);
        }
        assertEquals(2130, words.size());
        // getIdentifier returns 0 when no resource has that name, so no string w2130 exists after
        // the last index.
        assertEquals(0, app.getResources().getIdentifier("w2130", "string", app.getPackageName()));
    }
}
