/*
 * Drives GhostRadarActivity and the shared app under Robolectric. It covers start and stop, blips,
 * the vox refresh, console switching, the warm-up lights, the history graph at rest and
 * recreation. Work on the main looper, such as scans, refreshes and animations, advances only when
 * idleFor moves the paused clock. Movement's timer runs on real time, so tests wait for it with
 * waitRealTime. GhostTestBase rebinds the singletons before each test and stops the radar after
 * it.
 */
package com.pellebex.ghostcome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellebex.ghostcome.business.Movement;
import com.pellebex.ghostcome.views.HistoryGraph;
import com.pellebex.ghostcome.views.ViewWarmupIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class MainScreenTest extends GhostTestBase {

    private ActivityController<GhostRadarActivity> launch() {
        return Robolectric.buildActivity(GhostRadarActivity.class).setup();
    }

    @Test
    public void startAndStopSetTheFieldsBroadcastAndRunTheSweep() {
        GhostRadarActivity activity = launch().get();
        Button button = activity.findViewById(R.id.ButtonMain1Port);
        View sweep = activity.findViewById(R.id.sweepImage);
        assertEquals("Start", button.getText().toString());

        long before = System.currentTimeMillis();
        button.performClick();
        // Lets posted work run so the label and the animations settle.
        idleFor(100);
        assertTrue(app.serviceRunning);
        assertTrue(app.radarStartDate >= before && app.radarStartDate <= System.currentTimeMillis());
        assertEquals("Stop", button.getText().toString());
        assertEquals(10000, sweep.getAnimation().getDuration());
        assertNotNull(activity.findViewById(R.id.smallRadarImageView).getAnimation());

        button.performClick();
        idleFor(100);
        assertFalse(app.serviceRunning);
        assertEquals("Start", button.getText().toString());
        assertNull(sweep.getAnimation());
        assertNull(activity.findViewById(R.id.smallRadarImageView).getAnimation());
        // Broadcasts are recorded in order: the first is the start and the last is the stop.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.spudpickles.ghostradar.RADAR_STARTED", sent.get(0).getAction());
        assertEquals("com.spudpickles.ghostradar.RADAR_STOPPED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void quickMovementsBringBlips() throws Exception {
        launch().get().findViewById(R.id.ButtonMain1Port).performClick();

        // Blips depend on real movement samples, so up to 120 s of real time is allowed.
        assertTrue(waitRealTime(120000, () -> !app.signalArray.isEmpty()));
        List<String> colours = Arrays.asList(app.getString(R.string.red), app.getString(R.string.yellow),
                app.getString(R.string.green), app.getString(R.string.blue));
        assertTrue(colours.containsAll(app.signalArray.values()));
        assertEquals(4, app.blips.length);
        for (int i = 0; i < 4; i++) assertNotNull(app.blips[i]);
    }

    @Test
    public void voxRefreshMovesTheReadoutsAndTheTicker() throws Exception {
        GhostRadarActivity activity = launch().get();
        activity.findViewById(R.id.ButtonMain1Port).performClick();
        activity.findViewById(R.id.ButtonMain3Port).performClick();
        TextView x = activity.findViewById(R.id.xRaw);
        TextView ticker = activity.findViewById(R.id.textualMessage);
        // Waits for Movement to produce a nonzero x before advancing the clock.
        assertTrue(waitRealTime(5000, () -> app.movement.x != 0));

        idleFor(1800);
        assertNotEquals(app.getString(R.string.zeros), x.getText().toString());
        String first = ticker.getText().toString();
        // The ticker shifts one character per refresh. The text first shown is empty_textual
        // without its first character, followed by one new character at the end.
        assertEquals(app.getString(R.string.empty_textual).substring(1), first.substring(0, first.length() - 1));
        idleFor(1800);
        // After another 1800 ms it has shifted again: the first text without its first character
        // is the start of the new text.
        assertEquals(first.substring(1), ticker.getText().toString().substring(0, first.length() - 1));
    }

    @Test
    public void radarAndVoxButtonsSwitchConsolesAndGateTheOverlay() {
        GhostRadarActivity activity = launch().get();
        ViewSwitcher consoles = activity.findViewById(R.id.ConsoleSwitcher);
        View overlay = activity.findViewById(R.id.WordOverlay);
        TextView overlayWord = overlay.findViewById(R.id.word);
        assertEquals(R.id.ViewRadar, consoles.getCurrentView().getId());

        activity.findViewById(R.id.ButtonMain3Port).performClick();
        // A word spoken while vox shows must not make the overlay visible.
        app.wordSpoken(3);
        idleFor(100);
        assertEquals(R.id.ViewVox, consoles.getCurrentView().getId());
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        activity.findViewById(R.id.ButtonMain2Port).performClick();
        app.wordSpoken(4);
        idleFor(100);
        assertEquals(R.id.ViewRadar, consoles.getCurrentView().getId());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay shows the word in upper case, as shownWord builds it.
        assertEquals(shownWord(4), overlayWord.getText().toString());
        idleFor(10000);
        // After 10 s on the clock, the overlay has hidden again.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void warmupLightsCountTheMinutesSinceStart() {
        ActivityController<GhostRadarActivity> controller = launch();
        GhostRadarActivity activity = controller.get();
        ViewWarmupIndicator lights = activity.findViewById(R.id.WarmupIndicatorPort);
        activity.findViewById(R.id.ButtonMain1Port).performClick();
        idleFor(100);

        // The lights rest while the screen is paused and are checked again after it resumes.
        controller.pause();
        // Backdates the start by 31 minutes while the screen is paused.
        app.radarStartDate = System.currentTimeMillis() - 31 * 60000L;
        idleFor(10000);
        // No light changes while paused, even after 10 s on the clock.
        assertEquals(0, lights.getNumLightsOn());
        controller.resume();
        idleFor(5000);
        // 5 s after the resume, the lights reflect the 31 minutes.
        assertEquals(3, lights.getNumLightsOn());

        // Each pair is {minutes since start, lights on}. Only these sample points are checked, not
        // the exact thresholds.
        int[][] minutesToLights = { { 4, 0 }, { 6, 1 }, { 14, 2 }, { 31, 3 } };
        for (int[] pair : minutesToLights) {
            app.radarStartDate = System.currentTimeMillis() - pair[0] * 60000L;
            idleFor(5000);
            assertEquals(pair[0] + " min", pair[1], lights.getNumLightsOn());
        }
        activity.findViewById(R.id.ButtonMain1Port).performClick();
        idleFor(100);
        // Stopping the radar turns every light off.
        assertEquals(0, lights.getNumLightsOn());
    }

    @Test
    public void historyGraphDrawsAFlatTraceAtRest() throws Exception {
        HistoryGraph graph = new HistoryGraph(app);
        graph.layout(0, 0, 40, 20);
        Field timer = Movement.class.getDeclaredField("numberStreamTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(app.movement)).cancel();
        Thread.sleep(100);
        // At rest every sample is the same, so the graph's range is empty.
        app.movement.vx = app.movement.vy = app.movement.vz = 0;
        graph.refreshDisplay();

        List<float[]> traces = new ArrayList<>();
        // This Canvas records each drawLines call instead of drawing it.
        graph.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] pts, Paint paint) {
                traces.add(pts.clone());
            }
        });
        // A flat trace must still give three line sets with only finite coordinates.
        assertEquals(3, traces.size());
        for (float[] pts : traces)
            for (float p : pts) assertTrue(Float.isFinite(p));
    }

    @Test
    public void voxStateSurvivesRecreation() {
        ActivityController<GhostRadarActivity> controller = launch();
        // The word reaches the vox console before recreation.
        app.wordSpoken(7);
        idleFor(100);

        // recreate runs onSaveInstanceState and onRestoreInstanceState, so the word must survive
        // in the saved Bundle.
        controller.recreate();
        TextView word = controller.get().findViewById(R.id.ViewVox).findViewById(R.id.word);
        assertEquals(shownWord(7), word.getText().toString());
    }
}
