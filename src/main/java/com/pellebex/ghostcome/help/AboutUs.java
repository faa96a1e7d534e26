/*
 * Shows an about page: reads the AboutUs.html asset, fills in the app's version name, blanks a
 * second placeholder, then renders the result in a WebView that becomes the whole content view.
 */
package com.pellebex.ghostcome.help;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.pellebex.ghostcome.GhostRadarActivity;

public class AboutUs extends Activity
{
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Stays "?" when the package lookup fails, so the page still loads with a visible
        // placeholder version.
        String versionStr = "?";
        try
        {
            final ComponentName comp = new ComponentName( getApplicationContext(),
                    GhostRadarActivity.class );
            PackageInfo pinfo =
                getApplicationContext().getPackageManager().getPackageInfo( comp.getPackageName(),
                                                                            0 );
            versionStr = pinfo.versionName;
        }
        catch( final PackageManager.NameNotFoundException e )
        {
        }

        String aboutUsHtml = FileHelper.readHtml( this, "AboutUs.html" ).toString();
        // Only the first occurrence of the version token is replaced, while the other token is
        // removed everywhere.
        aboutUsHtml = aboutUsHtml.replaceFirst( "GHOST_RADAR_VERSION", versionStr );
        aboutUsHtml = aboutUsHtml.replaceAll( "THEME_SONG_AMAZON_VISIBILITY", "" );

        WebView webview = new WebView( this );
        webview.loadDataWithBaseURL( "/", aboutUsHtml, "text/html", "UTF-8", "" );
        setContentView( webview );
    }
}
