/*
 * Converts between the SeekBar's zero-based progress and a 1-based position, and reports changes
 * to one optional listener. The slider registers itself as its own change listener, so every
 * progress change passes through onProgressChanged and keeps position in step with the bar. Only
 * changes flagged fromUser reach onPositionChanged, and onPositionChangeCompleted follows when a
 * touch ends.
 */
package com.pellebex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Horizontal slider with positions 1 to 10. The framework SeekBar draws the track and thumb and
 * handles the drags and taps; its progress 0..9 is the position less one.
 */
public class Slider extends SeekBar implements SeekBar.OnSeekBarChangeListener
{
    private static final int MIN_POSITION = 1;
    private static final int MAX_POSITION = 10;

    public interface OnPositionChangedListener
    {
        public void onPositionChanged( Slider slider, int oldPosition, int newPosition );

        public void onPositionChangeCompleted();
    }

    private OnPositionChangedListener positionListener;
    private int position = MIN_POSITION;

    public Slider( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        // The maximum is the span between the ends, 10 - 1 = 9, which gives ten steps.
        setMax( MAX_POSITION - MIN_POSITION );
        setOnSeekBarChangeListener( this );
    }

    public void setPosition( int position )
    {
        this.position = position;
        // The SeekBar reports a change made here with fromUser false, so the listener does not
        // hear it.
        setProgress( position - MIN_POSITION );
    }

    public void setOnPositionChangedListener( OnPositionChangedListener listener )
    {
        positionListener = listener;
    }

    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        int oldPosition = position;
        // This runs on programmatic changes too, so position follows the bar even when no listener
        // is called.
        position = progress + MIN_POSITION;
        if( fromUser && positionListener != null )
            positionListener.onPositionChanged( this, oldPosition, position );
    }

    public void onStartTrackingTouch( SeekBar seekBar )
    {
    }

    public void onStopTrackingTouch( SeekBar seekBar )
    {
        if( positionListener != null )
            positionListener.onPositionChangeCompleted();
    }
}
