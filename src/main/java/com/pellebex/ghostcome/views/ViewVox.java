/*
 * Shows live sensor readouts while the radar service runs: a spoken word, three axis numbers, a
 * scrolling strip of characters, a decaying level-bar image, a history graph and a throbbing small
 * radar icon. resume() registers mReceiver for five broadcasts. Word, sensitivity and stop events
 * are forwarded as Messages to mHandler, while movement events only raise the level index. The
 * owner must call refreshReadouts() repeatedly to redraw the values read from the application
 * object's movement fields. resume() sets appDelegate, so the methods that use it either check for
 * null or catch the failure when it runs before resume().
 */
package com.pellebex.ghostcome.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.R;
import com.pellebex.ghostcome.business.Movement;
import com.pellebex.ghostcome.settings.SensitivitySettings;

import java.lang.reflect.Field;
import java.text.NumberFormat;

public class ViewVox extends LinearLayout {
	
	/* Incoming messages */
    private static final int HANDLE_WORD_SPOKEN = 0;    
    /**
     * Message codes share one number space with HANDLE_WORD_SPOKEN, so each value must stay
     * distinct for the switch in mHandler.
     */
    private static final int HANDLE_SENSITIVITY_CHANGED = 1;
    private static final int HANDLE_RADAR_STOP = 2;

    /* restored instance state values */
    private static final String KEY_INSTANCE_WORD = "word";
    private static final String KEY_INSTANCE_LETTERS = "letters";
    private static final String KEY_INSTANCE_HISTORY = "history";
    
    /* Views */
    private TextView textWord;
    private ImageView levelImageView;
    private int[] images;
    /**
     * Index into images, kept within 0..6. Movement broadcasts raise it and refreshReadouts lowers
     * it.
     */
    private int currentImageIdx;
    /**
     * Both the rise in mReceiver and the decay in refreshReadouts check and reset this one
     * timestamp, so together they change the level at most once per interval.
     */
    private long lastRefresh;   // time of last level indicator change in millisecs
    private HistoryGraph historyGraph;
    private TextView xRaw;
    private TextView yRaw;
    private TextView zRaw;
    private TextView textualMessage;
    private ImageView smallRadar;
    
    /* internal state */
	private NumberFormat nf;
	private String xString;
	private String yString;
	private String zString;
	/**
	 * Starts as the layout's text, and each refresh drops its first character and appends one, so
	 * its length never changes.
	 */
	private String textualString;
	/**
	 * The characters that the largest acceleration ratio is mapped onto, from the first for zero
	 * up to the last for a full ratio.
	 */
	private String letterBasket;
	
	private GhostRadarApp appDelegate;

	/** Constructor for classes which instantiate this view in Java */
	public ViewVox(Context context) {
		super(context);
		initUI(context);
	}
	
	/** Constructor used when the view is inflated from layout XML. */
    public ViewVox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    /** Common initialization code */
    private void initUI(Context context) {
    	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_vox, this, true);    	
		
		textWord = (TextView)findViewById(R.id.word);
		textWord.setText("");
		lastRefresh = System.currentTimeMillis();
		currentImageIdx = 0;
		
		images = new int[] {R.drawable.decor1bars,
							R.drawable.decor2bars,
							R.drawable.decor3bars, 
							R.drawable.decor4bars, 
				        	R.drawable.decor5bars,
				        	R.drawable.decor6bars,
				        	R.drawable.decor7bars
							};		
		
    	nf = NumberFormat.getIntegerInstance();
    	nf.setGroupingUsed(false);
    	xRaw = (TextView) findViewById(R.id.xRaw);
    	yRaw = (TextView) findViewById(R.id.yRaw);
    	zRaw = (TextView) findViewById(R.id.zRaw);
    	textualMessage = (TextView) findViewById(R.id.textualMessage);
    	levelImageView = (ImageView) findViewById(R.id.levelImageView);
    	smallRadar = (ImageView) findViewById(R.id.smallRadarImageView);
    	
    	// The cast requires the layout text to be a plain String; a styled CharSequence would
    	// throw ClassCastException here.
    	xString = (String) xRaw.getText();
        yString = (String) yRaw.getText();
        zString = (String) zRaw.getText();
        textualString = (String) textualMessage.getText();
        
        letterBasket = getResources().getString(R.string.letterbasket);
        
        // findViewById returns null when the id is absent, and a cast to the wrong type throws and
        // is swallowed; either way historyGraph stays null.
        try {
        	historyGraph = (HistoryGraph) findViewById(R.id.historyGraph);
        } catch (Exception e) {
        	// sweep under the rug if graph can't be found
        }
    }
    
	/**
	 * Returns a bundle containing the state of the UI which can be restored
	 * later by calling restoreInstanceState			
	 */
	public Bundle getInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putCharSequence(KEY_INSTANCE_WORD, textWord.getText());
		bundle.putString(KEY_INSTANCE_LETTERS, textualString);
		bundle.putBundle(KEY_INSTANCE_HISTORY, historyGraph.getInstanceState());
		return bundle;
	}

	/**
	 * Restores the last known UI state previously obtained from getInstanceState().
	 */
	public void restoreInstanceState(Bundle bundle) {
		textWord.setText(bundle.getCharSequence(KEY_INSTANCE_WORD));
		// The restored strip shows up only on the next refreshReadouts call, which pushes it to
		// textualMessage.
		textualString = bundle.getString(KEY_INSTANCE_LETTERS);
		historyGraph.restoreInstanceState(bundle.getBundle(KEY_INSTANCE_HISTORY));
	}
		  
    /** 
     * Tears down the event listeners that are not needed while not active.
     */
    public void pause() {
    	try { appDelegate.unregisterReceiver(mReceiver);} catch (Exception e) {}
    }

    /** 
     * Sets up the event listeners that are needed while active.
     */
    public void resume() {
    	// appDelegate is first assigned here, so the other methods depend on resume() having run.
    	appDelegate = (GhostRadarApp) getContext().getApplicationContext();    	
        // The same receiver is registered once per action, and the single unregisterReceiver call
        // in pause() removes all five registrations.
        appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.WORD_SPOKEN"));
        appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.QUICK_MOVEMENT"));
        appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.SENSITIVITY_CHANGED"));
        appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.RADAR_STARTED"));
        appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.RADAR_STOPPED"));
        // Restarts the throb animation to match the current setting, but only when the service is
        // already running.
        readThrobSetting();
    }

    /** 
     * Refresh the readouts. 
     */
    public void refreshReadouts() {

       	try {
       		if (appDelegate.serviceRunning) {
		    	// update history graph
		    	historyGraph.refreshDisplay();
		    	
		    	// update 3-axis readout
            	xString = nf.format(Math.abs(appDelegate.movement.x));
        		yString = nf.format(Math.abs(appDelegate.movement.y));
				zString = nf.format(Math.abs(appDelegate.movement.z));

				// Each axis is taken as a fraction of its maximum. For example, ax 3 with maxAX 6
				// gives 0.5, and a negative value gives the same fraction.
				float ax = Math.abs(appDelegate.movement.ax / appDelegate.movement.maxAX);
				float ay = Math.abs(appDelegate.movement.ay / appDelegate.movement.maxAY);
				float az = Math.abs(appDelegate.movement.az / appDelegate.movement.maxAZ);
				float max = Math.max(ax, Math.max(ay, az));
				// With a 11-character basket and max 0.5, (11 - 1) * 0.5 = 5 selects the sixth
				// character. A max above 1 goes past the end, so substring throws and the catch
				// skips the whole refresh.
				int idx = (int) ((letterBasket.length() - 1) * max); // maps largest ratio to an index into letterBasket
				String ch = "-";
				// idx is negative only when letterBasket is empty, since length - 1 is then -1. In
				// that case a dash is appended instead.
				if (idx >= 0) ch = letterBasket.substring(idx, idx+1);
				// Shifts the strip left by one character so it scrolls, e.g. "abcd" plus "x"
				// becomes "bcdx".
				textualString = textualString.substring(1) + ch;
		    	
		    	// update level indicator image
				long now = System.currentTimeMillis();
		    	// Once roughly 1.618 s have passed since the last level change, the bar drops one
		    	// step.
		    	if (now - lastRefresh > 1.61803399 * 1000) {
		    		lastRefresh = now;
	            	// let the level decay over time
	            	currentImageIdx--;
		    	}
	        	// Stops the decay at the lowest image, so that images[currentImageIdx] never
	        	// indexes below zero.
	        	if (currentImageIdx < 0) currentImageIdx = 0;
	        	levelImageView.setImageResource(images[currentImageIdx]);
	        	
	        	xRaw.setText(xString);
	        	yRaw.setText(yString);
	        	zRaw.setText(zString);
	        	textualMessage.setText(textualString);
       		}
        } catch (Exception e) {
        	// swallow exceptions if can't render
        }

    }
     
    /**
     * Read throb setting
     */
    public void readThrobSetting() {
    	SensitivitySettings settings = SensitivitySettings.getSingletonObject();
    	// This default is used when no settings object exists. It falls in the middle band and
    	// gives the 10 s period.
    	float sensitivityValue = 5.0f;
    	if (settings == null) {
    		// allow this - either not started or being destroyed
    	} else {
        	sensitivityValue = settings.getStoredValueFor(SensitivitySettings.kSettingsScanFreq);
    	}
    	
    	// pick the throb period from the scan frequency setting
    	long throbDuration = 10000;
    	// A value below 3.3 throbs every 1 s, one above 6.6 every 25 s, and anything between keeps
    	// 10 s.
    	if (sensitivityValue < 3.3) {
    		throbDuration = 1*1000;
    	} else if (sensitivityValue > 6.6) {
    		throbDuration = 25*1000;
    	}
   
    	try {
    		if (appDelegate != null && appDelegate.serviceRunning) {
            	// The duration is posted to mHandler, so setThrobDuration runs on the thread that
            	// created the handler rather than on the caller's.
            	Message msg = Message.obtain(mHandler, HANDLE_SENSITIVITY_CHANGED, Long.valueOf(throbDuration));
            	msg.sendToTarget();
        	}
    	} catch (Exception e) {
    		// swallow since not a big deal
    	}
    }

	/**
	 * Set throb duration to something. If negative, throb is disabled.
	 */
	public void setThrobDuration(long duration) {
		try {
			// turn off if duration is negative or radar off
			if (duration < 0 || !appDelegate.serviceRunning) {
				// Clears any animation attached to the icon so the throb stops. A negative
				// duration, such as the -1 from HANDLE_RADAR_STOP, takes this path.
				smallRadar.setAnimation(null);
				return;
			}
		} 
		catch (Exception e) {
			return;		// eat because not serious
		}
    	
    	// The icon fades from opaque to transparent over the given duration, faster toward the
    	// end, and repeats without limit until it is cleared.
    	AlphaAnimation aani = new AlphaAnimation(1.0f, 0.0f);
    	aani.setInterpolator(new AccelerateInterpolator());
    	aani.setDuration(duration);
    	aani.setRepeatCount(Animation.INFINITE);
		smallRadar.startAnimation(aani);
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
            	// msg.obj carries the resolved word string from mReceiver.
            	textWord.setText( ((String)msg.obj).toUpperCase() );
                break;

            case HANDLE_SENSITIVITY_CHANGED:
            	setThrobDuration((Long)msg.obj);
            	break;
            	
            case HANDLE_RADAR_STOP:
            	setThrobDuration(-1);
            	// Besides stopping the throb, a radar stop empties the history graph.
            	historyGraph.clearGraph();
            	break;
            }
        }

    };

    /**
     * Listen for word spoken, movement, sensitivity and radar start/stop events
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (action.equals("com.spudpickles.ghostradar.WORD_SPOKEN")) {
    			// Without the extra, -1 produces the field name "w-1". The reflective lookup fails
    			// on it and the catch drops the event.
    			int idToSpeak = intent.getIntExtra("wordID", -1);
    			try {
    				Class res = R.string.class;
    				// The word resource is found by name, so wordID 12 reads the field
    				// R.string.w12 and loads that string.
    				Field field = res.getDeclaredField("w" + idToSpeak);
    				int fid = field.getInt(null);
    				String word = getResources().getString(fid);
                	Message msg = Message.obtain(mHandler, HANDLE_WORD_SPOKEN, word);
                	msg.sendToTarget();
    			} catch (Exception e) {
    				// eat failure to find a word
    			}
    			
    			
    		} else if (action.equals("com.spudpickles.ghostradar.QUICK_MOVEMENT")) {
    			try {
    				// A movement counts only when the service is running and at least one axis
    				// ratio reaches 0.1 in magnitude. Otherwise the event is ignored.
    				if (!appDelegate.serviceRunning) return;
        			Movement m = appDelegate.movement;
        			float aX = m.ax / m.maxAX;
        			float aY = m.ay / m.maxAY;
        			float aZ = m.az / m.maxAZ;
        			if (Math.abs(aX) < .1 && Math.abs(aY) < .1 && Math.abs(aZ) < .1) return;
    			}
    			catch (Exception e) {return;}
    			// 6 is the last index of images, so the level never rises past the top image.
    			if (currentImageIdx < 6) {
    				long now = System.currentTimeMillis();
    				// Shares lastRefresh with the decay in refreshReadouts, so a rise also
    				// postpones the next decay step.
    				if (now - lastRefresh > 1.61803399 * 1000) {
    					lastRefresh = now;
        				currentImageIdx++;
    				}
    			}	
    		} else if  (action.equals("com.spudpickles.ghostradar.SENSITIVITY_CHANGED")
    				 || action.equals("com.spudpickles.ghostradar.RADAR_STARTED")) {
    			readThrobSetting();
    		} else if  (action.equals("com.spudpickles.ghostradar.RADAR_STOPPED")) {
            	// Stopping is done on the handler's thread, where the throb is cleared and the
            	// graph emptied.
            	Message msg = Message.obtain(mHandler, HANDLE_RADAR_STOP);
            	msg.sendToTarget();
    		}
    	}
    };

}
