/*
 * A help tab that loads the FAQ.html asset through HtmlPage.
 */
package com.pellebex.ghostcome.help;

public class FAQ extends HtmlPage
{
    public FAQ()
    {
        super( "FAQ.html" );
    }
}
