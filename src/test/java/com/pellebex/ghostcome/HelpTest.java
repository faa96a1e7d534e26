/*
 * Tests the help screens. The main menu's help item must start HelpActivity, whose four tabs carry
 * a label, icon and page activity in order. Each page must load the right HTML, and the theme-song
 * link must play the theme while other schemes do not. pageOf builds a page activity and reads the
 * data last given to loadDataWithBaseURL on the content's first child. asset reads the raw file
 * for comparison.
 */
package com.pellebex.ghostcome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.pellebex.ghostcome.help.AboutUs;
import com.pellebex.ghostcome.help.AppInfo;
import com.pellebex.ghostcome.help.FAQ;
import com.pellebex.ghostcome.help.HelpActivity;
import com.pellebex.ghostcome.help.Legal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HelpTest extends GhostTestBase {

    private static String pageOf(Class<? extends Activity> page) {
        ViewGroup content = Robolectric.buildActivity(page).setup().get().findViewById(android.R.id.content);
        // Expects the WebView to be the first child of the content view, as HtmlPage sets it.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theMenuOpensFourTabsInOrder() {
        GhostRadarActivity main = Robolectric.buildActivity(GhostRadarActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_help);
        // Robolectric records a started activity instead of launching it. The intent is therefore
        // taken here and its activity built by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, opened).setup().get();
        TabHost tabs = help.getTabHost();
        assertEquals(0, tabs.getCurrentTab());
        String[] labels = { "About Us", "Info", "FAQ", "Legal" };
        int[] icons = { R.drawable.ic_tab_aboutus, R.drawable.ic_tab_appinfo, R.drawable.ic_tab_faq, R.drawable.ic_tab_legal };
        Class<?>[] pages = { AboutUs.class, AppInfo.class, FAQ.class, Legal.class };
        for (int i = 0; i < pages.length; i++) {
            tabs.setCurrentTab(i);
            // Two shadows are needed: one to get the current spec, and one to read its indicator
            // and content intent.
            ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabs).getCurrentTabSpec());
            assertEquals(labels[i], tab.getIndicatorLabel());
            // getCreatedFromResId ties the drawable back to the resource it was made from.
            assertEquals(icons[i], shadowOf(tab.getIndicatorIcon()).getCreatedFromResId());
            assertEquals(pages[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void aboutUsShowsTheVersionAndTheThemeSongLink() {
        String page = pageOf(AboutUs.class);
        // The page text is the failure message, so a mismatch prints what was loaded.
        assertTrue(page, page.contains("Version 1.0"));
        assertTrue(page.contains("href=\"grlsong:theme\""));
        // The marker words must not remain in the loaded page.
        assertFalse(page.contains("GHOST_RADAR_VERSION"));
        assertFalse(page.contains("THEME_SONG_AMAZON_VISIBILITY"));
    }

    @Test
    public void eachOtherPageLoadsItsOwnAsset() throws Exception {
        // These pages must load their asset byte for byte.
        assertEquals(asset("AppInfo.html"), pageOf(AppInfo.class));
        assertEquals(asset("FAQ.html"), pageOf(FAQ.class));
        assertEquals(asset("Legal.html"), pageOf(Legal.class));
    }

    @Test
    public void aThemeSongLinkPlaysTheThemeAndOtherSchemesDoNot() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("grlsong:theme"));
        // The link resolves to HelpActivity in single-top mode, so a click reaches the open help
        // screen through onNewIntent.
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(HelpActivity.class.getName(), target.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.launchMode);

        // Gives every source a 1000 ms duration so the shadow player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each player as it is created, so the test can count the players the links
        // start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();

        help.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/theme")));
        // An https link must create no player.
        assertTrue(players.isEmpty());
        help.newIntent(link);
        assertEquals(1, players.size());
        // Exactly one player is made for the theme link, and it is playing.
        assertTrue(players.get(0).isPlaying());
    }
}
