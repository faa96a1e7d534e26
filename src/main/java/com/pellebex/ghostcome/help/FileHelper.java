/*
 * Loads a text asset into memory line by line, rejoining lines with '\n' so every line, including
 * the last, ends in a newline. The reader is closed afterwards whether reading succeeded or not.
 */
package com.pellebex.ghostcome.help;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileHelper
{
    public static CharSequence readHtml( final Activity activity, final String filename )
    {
        BufferedReader in = null;
        try
        {
            in = new BufferedReader( new InputStreamReader( activity.getAssets()
                                                                    .open( filename ) ) );
            String line;
            StringBuilder buffer = new StringBuilder();
            while( ( line = in.readLine() ) != null )
            {
                buffer.append( line ).append( '\n' );
            }
            return buffer;
        }
        catch( IOException e )
        {
            // A missing or unreadable asset yields an empty string rather than an exception, so a
            // caller such as AboutUs renders a blank page.
            return "";
        }
        finally
        {
            closeStream( in );
        }
    }

    private static void closeStream( final Closeable stream )
    {
        if( stream != null )
        {
            try
            {
                stream.close();
            }
            catch( IOException e )
            {
                // Ignore.
            }
        }
    }
}
