package com.pellebex.ghostcome.help;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TabHost;

import com.pellebex.ghostcome.R;

/**
 * Hosts About Us, Info, FAQ and Legal as tabs. Tab order follows the addTab calls, so index 0 is
 * About Us.
 */
public class HelpActivity extends TabActivity
{
    private MediaPlayer mp;

    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.help );

        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost(); // The activity TabHost
        TabHost.TabSpec spec; // Reusable TabSpec for each tab
        Intent intent; // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass( this, AboutUs.class );

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec( "aboutus" )
                .setIndicator( "About Us", res.getDrawable( R.drawable.ic_tab_aboutus ) )
                .setContent( intent );
        tabHost.addTab( spec );

        // Do the same for the other tabs
        intent = new Intent().setClass( this, AppInfo.class );
        spec = tabHost.newTabSpec( "appinfo" )
                .setIndicator( "Info", res.getDrawable( R.drawable.ic_tab_appinfo ) )
                .setContent( intent );
        tabHost.addTab( spec );

        intent = new Intent().setClass( this, FAQ.class );
        spec = tabHost.newTabSpec( "faq" )
                .setIndicator( "FAQ", res.getDrawable( R.drawable.ic_tab_faq ) )
                .setContent( intent );
        tabHost.addTab( spec );

        intent = new Intent().setClass( this, Legal.class );
        spec = tabHost.newTabSpec( "legal" )
                .setIndicator( "Legal", res.getDrawable( R.drawable.ic_tab_legal ) )
                .setContent( intent );
        tabHost.addTab( spec );

        // Opens on About Us regardless of which tab was last shown.
        tabHost.setCurrentTab( 0 );
    }

    /**
     * Handles a "grlsong" link delivered back to this activity by playing the bundled theme. Any
     * other scheme, or no data, is ignored.
     */
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );

        Uri uri = intent.getData();

        // getScheme() is null for a relative URI, which would throw here.
        if( uri != null && uri.getScheme().equals( "grlsong" ) )
        {
            // create() returns null if the resource cannot be prepared, hence the check.
            mp = MediaPlayer.create( getApplicationContext(), R.raw.theme );
            if( mp != null )
            {
                mp.start();
                // Releases the player once playback ends. The mp field still refers to the
                // released player afterwards.
                mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion( final MediaPlayer mp )
                    {
                        mp.release();
                    }
                } );
            }
        }
    }
}
