package com.pellebex.ghostcome;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pellebex.ghostcome.settings.SensitivitySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app in Robolectric: presses Start, runs until blips show and a word has come, then
 * saves the screen as target/screen.png and prints the word. Run it with
 * mvn -q test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /**
     * Each step sleeps and advances the main looper by the same amount, so looper time keeps pace
     * with real time.
     */
    private static final long STEP_MILLIS = 50;

    @Test
    public void run() throws Exception {
        // Animations are drawn as the real View draws them, at the time of the screenshot.
        ShadowView.setUseRealViewAnimations(true);
        GhostRadarApp app = (GhostRadarApp) RuntimeEnvironment.getApplication();
        GhostRadarActivity activity = Robolectric.buildActivity(GhostRadarActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        activity.findViewById(R.id.ButtonMain1Port).performClick();

        // Blips come from Movement's timer, on real time; the main looper keeps pace with it.
        Set<Integer> blipColours = new HashSet<>();
        // Each blip's colour is taken from its centre pixel; the screen is searched for those
        // exact values.
        for (Bitmap blip : app.blips) blipColours.add(blip.getPixel(blip.getWidth() / 2, blip.getHeight() / 2));
        // The search gives up after two minutes of real time and goes on with the shot it has.
        long end = System.currentTimeMillis() + 120000;
        Bitmap shot = draw(screen);
        while (!shows(shot, blipColours, activity.findViewById(R.id.blipContainer)) && System.currentTimeMillis() < end) {
            // Ten steps of 50 ms, so the screen is drawn again every half second.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(STEP_MILLIS);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            }
            shot = draw(screen);
        }

        // Words come on the main looper's time, at the scan frequency.
        TextView word = activity.findViewById(R.id.WordOverlay).findViewById(R.id.word);
        float scanSeconds = SensitivitySettings.getSingletonObject().getUseValueFor(SensitivitySettings.kSettingsScanFreq);
        // No time limit: it loops until a word shows, advancing a tenth of the scan interval each
        // time, e.g. 5 s gives 500 ms steps.
        while (word.getText().length() == 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (100 * scanSeconds)));
        }

        shot = draw(screen);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Stops the scan chain so no more words are posted after the shot.
        app.stopRadar();
        System.out.println("The radar heard: " + word.getText() + " (screen saved as target/screen.png)");
    }

    private static Bitmap draw(View screen) {
        // Always drawn at 480 x 800, whatever display the test runs on.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether a pixel of a blip's colour shows within the area of the given view. */
    private static boolean shows(Bitmap shot, Set<Integer> colours, View area) {
        int[] at = new int[2];
        area.getLocationInWindow(at);
        // The area must lie inside the 480 x 800 shot, since getPixel throws for points outside
        // it.
        for (int x = at[0]; x < at[0] + area.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + area.getHeight(); y++) {
                if (colours.contains(shot.getPixel(x, y))) return true;
            }
        }
        return false;
    }
}
