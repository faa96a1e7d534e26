/*
 * A help tab that loads the Legal.html asset through HtmlPage.
 */
package com.pellebex.ghostcome.help;

public class Legal extends HtmlPage
{
    public Legal()
    {
        super( "Legal.html" );
    }
}
