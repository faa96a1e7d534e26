package com.pellebex.ghostcome.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.R;

import java.lang.reflect.Field;

/**
 * Full-screen word display that fades out over 10 s when a word is spoken, shown only while
 * enabled.
 */
public class ViewWordOverlay extends FrameLayout implements Animation.AnimationListener {
	
	/* Incoming messages */
    private static final int HANDLE_WORD_SPOKEN = 0;    
    private static final int HANDLE_HIDE_OVERLAY = 1;    
    
    /* Views */
    private TextView textWord;

    /**
     * This flag only gates showing the overlay. The word text is updated whether or not the
     * overlay is enabled.
     */
    private boolean enabled= false;
	private GhostRadarApp appDelegate;

	/** Constructor for classes which instantiate this view in Java */
	public ViewWordOverlay(Context context) {
		super(context);
		initUI(context);
	}
	
	/** Constructor used when the view is inflated from layout XML. */
    public ViewWordOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    /** Constructor used when the view is inflated from layout XML with a style. */
    public ViewWordOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }
   
    /** Enable the overlay so that it will show up when a word is spoken */
    public void enable() {
    	enabled = true;
    }
    
    /** Disable the overlay, hide it and clear the word */
    public void disable() {
    	enabled = false;
    	// Hiding here also covers the case where a fade is in progress when the overlay is
    	// disabled.
    	this.setVisibility(View.INVISIBLE);
    	textWord.setText("");
    }
    
    /** Common initialization code */
    private void initUI(Context context) {
    	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_word_overlay, this, true);    	
		textWord = (TextView)findViewById(R.id.word);
    }
    
	/** 
     * Sets up the event listeners that are needed while active.
     */
    public void resume() {
    	appDelegate = (GhostRadarApp) getContext().getApplicationContext();    	
        appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.WORD_SPOKEN"));
    }

    /** 
     * Tears down the event listeners that are not needed while not active.
     */
    public void pause() {
    	try { appDelegate.unregisterReceiver(mReceiver);} catch (Exception e) {}
    }

    /* ************************ */
    /* *** MESSAGE HANDLERS *** */
    /* ************************ */

    /**
     * Handler for messages that update the UI.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            case HANDLE_WORD_SPOKEN:
            	textWord.setText( ((String)msg.obj).toUpperCase() );
            	if (enabled) 
            	{
                    ViewWordOverlay.this.setVisibility(View.VISIBLE);
                	AlphaAnimation aani = new AlphaAnimation(1.0f, 0.0f);
                	aani.setInterpolator(new AccelerateInterpolator());
                	// This matches the 10 s delay of the hide message below, so the view is hidden
                	// as the fade finishes.
                	aani.setDuration(10 * 1000); // animate over 10s
                	aani.setRepeatCount(0);
                	aani.setAnimationListener(ViewWordOverlay.this);
        			ViewWordOverlay.this.startAnimation(aani);
            	}
            	// Send a delayed message to hide the overlay.
            	Message hideMsg = Message.obtain(mHandler, HANDLE_HIDE_OVERLAY);
            	// The hide is posted even when the overlay is disabled, and onAnimationEnd posts
            	// another. Extra INVISIBLE calls have no further effect. A pending hide from an
            	// earlier word is dropped, so it can't cut this fade short.
            	mHandler.removeMessages(HANDLE_HIDE_OVERLAY);
            	mHandler.sendMessageDelayed(hideMsg, 10 * 1000);
                break;

            case HANDLE_HIDE_OVERLAY:
            	ViewWordOverlay.this.setVisibility(View.INVISIBLE);
            	break;
            }
        }

    };


    /**
     * Listen for word spoken event
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
			// There is no action check because this receiver is registered only for WORD_SPOKEN. A
			// missing extra gives -1, and the lookup for "w-1" fails and is swallowed.
			int idToSpeak = intent.getIntExtra("wordID", -1);
			try {
				Class res = R.string.class;
				Field field = res.getDeclaredField("w" + idToSpeak);
				int fid = field.getInt(null);
				String word = getResources().getString(fid);
		        	Message msg = Message.obtain(mHandler, HANDLE_WORD_SPOKEN, word);
		        	msg.sendToTarget();
			} catch (Exception e) {
				// eat failure to find a word
			}
    	}
    };

	@Override
	public void onAnimationEnd(Animation animation) {
    	// The hide is routed through mHandler like the other UI changes, rather than calling
    	// setVisibility directly from the listener.
    	Message msg = Message.obtain(mHandler, HANDLE_HIDE_OVERLAY);
    	mHandler.sendMessage(msg);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// nothing to do
		
	}

}
