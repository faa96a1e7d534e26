/*
 * Presents the sensitivity mode as a radio group, and onCreate checks the button for the stored
 * mode. Checking low, medium or high applies that preset and closes the screen. Choosing advanced
 * only records the mode, while a click on the advanced button opens AdvancedSensitivity for
 * editing the individual values.
 */
package com.pellebex.ghostcome.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pellebex.ghostcome.R;

public class SensitivityList extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
    private RadioGroup radioGroup;
    /**
     * False while onCreate preselects a button, so that the programmatic check does not finish the
     * activity as soon as it opens.
     */
    private boolean inited;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.sensitivity_list_view );

        radioGroup = (RadioGroup) findViewById( R.id.sensitivityRadioGroup );
        radioGroup.setOnCheckedChangeListener( this );

        RadioButton rb = (RadioButton) findViewById( R.id.advancedRB );
        rb.setOnClickListener( this );

        inited = false;
        SensitivitySettings sensitivitySettings = SensitivitySettings.getSingletonObject();
        // Because the change listener is already registered, this check runs onCheckedChanged,
        // which reapplies the stored preset. A stored value outside 0 to 3 leaves no button
        // checked.
        switch( sensitivitySettings.getSensitivity() )
        {
            case 0:
                radioGroup.check( R.id.lowRB );
                break;

            case 1:
                radioGroup.check( R.id.mediumRB );
                break;

            case 2:
                radioGroup.check( R.id.highRB );
                break;

            case 3:
                radioGroup.check( R.id.advancedRB );
                break;
        }
        inited = true;
    }

    @Override
    public void onCheckedChanged( RadioGroup group, int checkedId )
    {
        SensitivitySettings sensitivitySettings = SensitivitySettings.getSingletonObject();
        switch( checkedId )
        {
            case R.id.lowRB:
                sensitivitySettings.setLowSensitivity();
                if( inited )
                    finish();
                break;

            case R.id.mediumRB:
                sensitivitySettings.setMediumSensitivity();
                if( inited )
                    finish();
                break;

            case R.id.highRB:
                sensitivitySettings.setHighSensitivity();
                if( inited )
                    finish();
                break;

            case R.id.advancedRB:
                sensitivitySettings.setAdvancedSensitivity();
                break;
        }
    }

    @Override
    public void onClick( View v )
    {
        // Opened on every click of the advanced button, including when it was already checked.
        Intent myIntent = new Intent().setClass( this, AdvancedSensitivity.class );
        startActivity( myIntent );
    }
}
