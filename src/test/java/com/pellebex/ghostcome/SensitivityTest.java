/*
 * Drives the sensitivity screens in Robolectric and checks the state each one leaves in the
 * SensitivitySettings singleton: the profile number and the five stored values. A preset pick in
 * the list screen or the settings list stores a fixed set of values. The advanced choices open the
 * editor, and a slider move there is committed as the advanced profile on pause. The main screen
 * opens the list from its dial and the settings from its menu, and swaps its dial face and
 * animation durations to match the profile, including a change made while paused.
 */
package com.pellebex.ghostcome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pellebex.common.Slider;
import com.pellebex.ghostcome.settings.AdvancedSensitivity;
import com.pellebex.ghostcome.settings.SensitivityList;
import com.pellebex.ghostcome.settings.SensitivitySettings;
import com.pellebex.ghostcome.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SensitivityTest extends GhostTestBase {

    /**
     * Reads indices 0 to 4 into one array so that a whole profile can be compared with a single
     * assertArrayEquals.
     */
    private static float[] stored() {
        float[] values = new float[5];
        for (int i = 0; i < 5; i++) values[i] = SensitivitySettings.getSingletonObject().getStoredValueFor(i);
        return values;
    }

    /**
     * Consumes the next queued started intent, so checks must come in the order the activities
     * were started.
     */
    private static void assertOpened(Activity from, Class<?> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPresetPickStoresItsValuesAndClosesTheList() {
        SensitivityList list = Robolectric.buildActivity(SensitivityList.class).setup().get();
        assertFalse(list.isFinishing());

        // Profile 2 is the high preset; the click stores its five values and finishes the list.
        list.findViewById(R.id.highRB).performClick();
        assertEquals(2, SensitivitySettings.getSingletonObject().getSensitivity());
        assertArrayEquals(new float[] { 10, 1, 1, 10, 1 }, stored(), 0);
        assertTrue(list.isFinishing());
    }

    @Test
    public void theAdvancedButtonOpensTheEditorAndKeepsTheList() {
        SensitivityList list = Robolectric.buildActivity(SensitivityList.class).setup().get();

        // Unlike a preset, this selects profile 3 at once, opens the editor and leaves the list
        // open under it.
        list.findViewById(R.id.advancedRB).performClick();
        assertEquals(3, SensitivitySettings.getSingletonObject().getSensitivity());
        assertOpened(list, AdvancedSensitivity.class);
        assertFalse(list.isFinishing());
    }

    @Test
    public void aSliderMoveThenLeavingStoresTheValuesAsAdvanced() {
        // Starting from medium gives known slider values: slider 2 shows 8 at progress 7, so the
        // label is progress plus one.
        SensitivitySettings.getSingletonObject().setMediumSensitivity();
        ActivityController<AdvancedSensitivity> controller = Robolectric.buildActivity(AdvancedSensitivity.class).setup();
        Slider slider = controller.get().findViewById(R.id.advSlider2);
        TextView value = controller.get().findViewById(R.id.advSetVal2);
        assertEquals("8", value.getText().toString());
        assertEquals(7, slider.getProgress());

        // One right step moves progress to 8 and the label to 9, but the profile stays 1 (medium)
        // until the screen is left.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("9", value.getText().toString());
        assertEquals(1, SensitivitySettings.getSingletonObject().getSensitivity());

        // Pausing commits the edit: profile 3 with the moved value 9 at index 2 and the other four
        // medium values, 6, 5, 5, 5, unchanged.
        controller.pause();
        assertEquals(3, SensitivitySettings.getSingletonObject().getSensitivity());
        assertArrayEquals(new float[] { 6, 5, 9, 5, 5 }, stored(), 0);
    }

    @Test
    public void theSettingsListAppliesAPresetAndOpensTheEditor() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((ListPreference) settings.findPreference("pref_sensitivity")).setValue("0");
        assertEquals(0, SensitivitySettings.getSingletonObject().getSensitivity());
        assertArrayEquals(new float[] { 1, 10, 10, 1, 10 }, stored(), 0);

        // Invokes the preference click handler directly with the advanced-menu preference instead
        // of clicking a view.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("pref_show_advanced_menu"));
        assertOpened(settings, AdvancedSensitivity.class);
    }

    @Test
    public void theMainScreenOpensTheListFromTheDialAndTheSettingsFromTheMenu() {
        GhostRadarActivity activity = Robolectric.buildActivity(GhostRadarActivity.class).setup().get();

        activity.findViewById(R.id.dialTop).performClick();
        assertOpened(activity, SensitivityList.class);
        // The menu click queues a second intent, checked after the dial's intent.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertOpened(activity, SettingsActivity.class);
    }

    @Test
    public void theDialFaceSweepAndThrobFollowTheProfile() {
        ActivityController<GhostRadarActivity> controller = Robolectric.buildActivity(GhostRadarActivity.class).setup();
        View dial = controller.get().findViewById(R.id.dialTop);
        View sweep = controller.get().findViewById(R.id.sweepImage);
        View throb = controller.get().findViewById(R.id.smallRadarImageView);
        SensitivitySettings settings = SensitivitySettings.getSingletonObject();
        // Before any change the dial shows the medium face.
        assertEquals(R.drawable.decor_dial_top_med, shadowOf(dial.getBackground()).getCreatedFromResId());
        // The radar is started before the animation durations are read.
        app.startRadar();

        settings.setHighSensitivity();
        idleFor(100);
        assertEquals(R.drawable.decor_dial_top_high, shadowOf(dial.getBackground()).getCreatedFromResId());
        // High makes the sweep fast (1000 ms) and the throb slow (25000 ms); low reverses both.
        assertEquals(1000, sweep.getAnimation().getDuration());
        assertEquals(25000, throb.getAnimation().getDuration());

        settings.setAdvancedSensitivity();
        idleFor(100);
        assertEquals(R.drawable.decor_dial_top_adv, shadowOf(dial.getBackground()).getCreatedFromResId());

        // The profile is changed while paused, so the low face and durations after resume show
        // that resume re-reads the profile.
        controller.pause();
        settings.setLowSensitivity();
        controller.resume();
        idleFor(100);
        assertEquals(R.drawable.decor_dial_top_low, shadowOf(dial.getBackground()).getCreatedFromResId());
        assertEquals(25000, sweep.getAnimation().getDuration());
        assertEquals(1000, throb.getAnimation().getDuration());
    }
}
