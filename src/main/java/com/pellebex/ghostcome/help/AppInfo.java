/*
 * A help tab that loads the AppInfo.html asset through HtmlPage.
 */
package com.pellebex.ghostcome.help;

public class AppInfo extends HtmlPage
{
    public AppInfo()
    {
        super( "AppInfo.html" );
    }
}
