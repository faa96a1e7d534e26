package com.pellebex.ghostcome.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.R;

/**
 * Three lights that count warm-up time since the radar started, rechecked every 5 s through a
 * self-rescheduling handler message.
 */
public class ViewWarmupIndicator extends LinearLayout {
	
	/* Incoming messages */
    private static final int HANDLE_UPDATE = 0;
    
    /* Views */
    private ImageView imgLight1;
    private ImageView imgLight2;
    private ImageView imgLight3;
    private int numLightsOn;
    private GhostRadarApp appDelegate;
    
	/** Constructor for classes which instantiate this view in Java */
	public ViewWarmupIndicator(Context context) {
		super(context);
		initUI(context);
	}
	
	/** Constructor used when the view is inflated from layout XML. */
    public ViewWarmupIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    /** Common initialization code */
    private void initUI(Context context) {
    	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_warmup_indicator, this, true);    	
		
		imgLight1 = (ImageView)findViewById(R.id.light1);
		imgLight2 = (ImageView)findViewById(R.id.light2);
		imgLight3 = (ImageView)findViewById(R.id.light3);
		
		this.setNumLightsOn(0);
    }
    
	public int getNumLightsOn() {
		return numLightsOn;
	}

	public void setNumLightsOn(int numLightsOn) {
		this.numLightsOn = numLightsOn;
		imgLight1.setImageResource(numLightsOn > 0 ? R.drawable.decor_yellow_light : R.drawable.decor_off_light);
		imgLight2.setImageResource(numLightsOn > 1 ? R.drawable.decor_orange_light : R.drawable.decor_off_light);
		imgLight3.setImageResource(numLightsOn > 2 ? R.drawable.decor_red_light : R.drawable.decor_off_light);
		// Removing any pending update first keeps a single timer chain. Without it, each call
		// would add another 5 s loop.
		mHandler.removeMessages(HANDLE_UPDATE); // new sched anyway
		Message msg = Message.obtain(mHandler, HANDLE_UPDATE);
		// HANDLE_UPDATE calls back into this method, which reposts itself, so polling continues
		// until RADAR_STOPPED or pause removes the message.
		mHandler.sendMessageDelayed(msg, 5 * 1000); // 5s update period
	}

	/** 
     * Sets up the event listeners that are needed while active.
     */
    public void resume() {
    	appDelegate = (GhostRadarApp) getContext().getApplicationContext();
        appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.RADAR_STARTED"));
        appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.RADAR_STOPPED"));
        setNumLightsOn(numLightsOn);
    }

    /** 
     * Tears down the event listeners that are not needed while not active.
     */
    public void pause() {
    	try { appDelegate.unregisterReceiver(mReceiver);} catch (Exception e) {}
    	mHandler.removeMessages(HANDLE_UPDATE);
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
            
            case HANDLE_UPDATE:
            	// The application is fetched fresh here because the appDelegate field is null
            	// until resume is called.
            	GhostRadarApp appDelegate = (GhostRadarApp) getContext().getApplicationContext();
            	if (!appDelegate.serviceRunning) {
            		setNumLightsOn(0);
            	} else {
            		long millisecs = System.currentTimeMillis() - appDelegate.radarStartDate;
                	// Elapsed time maps to lights: under 5 min none, under 13 min one, under 30
                	// min two, and from 30 min on all three.
                	if (millisecs < 5 * 60 * 1000) {
                		setNumLightsOn(0);
                	} else if (millisecs < 13 * 60 * 1000) {
                		setNumLightsOn(1);
                	} else if (millisecs < 30 * 60 * 1000) {
                		setNumLightsOn(2);
                	} else {
                		setNumLightsOn(3);
                	}
            	}
                break;

            }
        }

    };
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	/**
    	 * Reset the lights when the radar starts or stops
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (action.equals("com.spudpickles.ghostradar.RADAR_STARTED")) {
    			setNumLightsOn(0);
    		} else if (action.equals("com.spudpickles.ghostradar.RADAR_STOPPED")) {
    			setNumLightsOn(0);
    			// This must follow setNumLightsOn, which has just scheduled a new update. Removing
    			// afterwards stops the polling chain.
    			mHandler.removeMessages(HANDLE_UPDATE);
    		}
    	}
    };

}
