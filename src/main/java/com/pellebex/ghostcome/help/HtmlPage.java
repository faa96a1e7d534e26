package com.pellebex.ghostcome.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A help tab that shows one asset page in a WebView, read as AboutUs reads its own.
 */
public class HtmlPage extends Activity
{
    private final String assetName;

    /**
     * Each subclass passes the name of the asset page it shows.
     */
    protected HtmlPage( final String assetName )
    {
        this.assetName = assetName;
    }

    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        WebView webview = new WebView( this );
        // Passed as a string with base URL "/", so relative links in the page resolve from there;
        // the history URL is empty.
        webview.loadDataWithBaseURL( "/", FileHelper.readHtml( this, assetName ).toString(),
                                     "text/html", "UTF-8", "" );
        setContentView( webview );
    }
}
