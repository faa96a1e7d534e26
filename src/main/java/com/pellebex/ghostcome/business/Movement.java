/*
 * Produces a stream of pseudo-movement from a private timer that feeds random floats to move every
 * 50 ms. move folds digits of their formatted text into a position and steps three counters by one
 * on each call. Every 62 calls it recomputes chained acceleration values and their running peaks.
 * When those accelerations are not near zero and enough seconds have passed since the last
 * broadcast, a broadcast is sent while the app's service is running. The public fields are written
 * from the timer thread.
 */
package com.pellebex.ghostcome.business;

import android.content.Intent;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.settings.SensitivitySettings;

import java.text.NumberFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Movement {

	private GhostRadarApp appDelegate;
	public float x;
	public float y;
	public float z;
	public float vx;
	public float vy;
	public float vz;
	public float ax;
	public float ay;
	public float az;
	public float maxAX;
	public float maxAY;
	public float maxAZ;
	public long quickDate;
	private int tick;
	private float tickVX;
	private float tickVY;
	private float tickVZ;
	/**
	 * tick must exceed this before a window closes, so each window spans 62 calls, about 3.1 s at
	 * the 50 ms rate.
	 */
	private static int TICK_FREQUENCY = 60;
	private NumberFormat nf;
	
	public Movement(GhostRadarApp d) {
		appDelegate = d;
		quickDate = System.currentTimeMillis();
		nf = NumberFormat.getInstance();
		// Raising the minimum fraction digits to 10 also raises the maximum, so 0.5 formats as
		// 0.5000000000 where the separator is one character.
		nf.setMinimumFractionDigits(10);
		x = 0;
		y = 0;
		z = 0;
		vx = 0;
		vy = 0;
		vz = 0;
		ax = 0;
		ay = 0;
		az = 0;
		maxAX = 0;
		maxAY = 0;
		maxAZ = 0;
		tick = 0;
		tickVX = 0;
		tickVY = 0;
		tickVZ = 0;

		numberStreamTimer = new Timer();
		// Field initializers run before the constructor body, so the null initializer declared
		// below does not undo this assignment.
		numberStreamTimer.scheduleAtFixedRate(new NumberStreamTask(), 50, 50);
	
	}
	
	private Timer numberStreamTimer = null;
    private Random numberStream = new Random();

	
	public void move(float aX, float aY, float aZ) {
		String sx = nf.format(aX);
		String sy = nf.format(aY);
		String sz = nf.format(aZ);
		int s_offset = 4;
		
		float newx;
		float newy;
		float newz;
		
		try {
			// For a value below 1, dropping four characters keeps the fraction digits from the
			// third onward: 0.5000000000 leaves 00000000, which parses as 0. Each stored
			// coordinate ends up as that number minus the old coordinate.
			newx = x - Float.parseFloat(sx.substring(s_offset));
			newy = y - Float.parseFloat(sy.substring(s_offset));
			newz = z - Float.parseFloat(sz.substring(s_offset));
		} catch (OutOfMemoryError me){
			newx = -z;
			newy = -x;
			newz = -y;
		}
		x = -newx;
		y = -newy;
		z = -newz;
		// Each counter moves by exactly one per call, up or down depending on how two of the new
		// coordinates compare.
		if (newx < newy) {
			vz = vz - 1;
		} else {
			vz = vz + 1;
		}
		if (newy < newz) {
			vx = vx - 1;
		} else {
			vx = vx + 1;
		}
		if (newz < newx) {
			vy = vy - 1;
		} else {
			vy = vy + 1;
		}
		if (tick++ > TICK_FREQUENCY) {
		    // Order matters: ax uses az from the previous window, ay uses the new ax and az uses
		    // the new ay. Each term scales the counter change over the window by π·e/60.
		    ax = (float) (((Math.PI * Math.E * (tickVX - vx)) / TICK_FREQUENCY) + (az/(Math.E * Math.E)));
		    ay = (float) (((Math.PI * Math.E * (tickVY - vy)) / TICK_FREQUENCY) + (ax/(Math.E * Math.E)));
		    az = (float) (((Math.PI * Math.E * (tickVZ - vz)) / TICK_FREQUENCY) + (ay/(Math.E * Math.E)));
		    tickVX = vx;
		    tickVY = vy;
		    tickVZ = vz;    
			tick = 0;
			// Peaks only grow, holding the largest magnitude seen since construction.
			maxAX = Math.max(Math.abs(maxAX), Math.abs(ax));
			maxAY = Math.max(Math.abs(maxAY), Math.abs(ay));
			maxAZ = Math.max(Math.abs(maxAZ), Math.abs(az));
		}
		if ((Math.abs(ax)+Math.abs(ay)+Math.abs(az)) > .01) {
			float threshold = SensitivitySettings.getSingletonObject().getUseValueFor(SensitivitySettings.kSettingsDupThreshold);
			// threshold is in seconds: 2.5 means a broadcast at most once per 2500 ms.
			if (!((System.currentTimeMillis() - quickDate) < (1000 * threshold))){
				broadcastMovement();			
				quickDate = System.currentTimeMillis();
			}
		}
	}
	
	private void broadcastMovement() {
		if (appDelegate.serviceRunning) {
			Intent intent = new Intent("com.spudpickles.ghostradar.QUICK_MOVEMENT");
			appDelegate.sendBroadcast(intent);
		}
	}
	
    //Random number task
    private class NumberStreamTask extends TimerTask {
        @Override
        public void run() {
        	// nextFloat returns values in [0,1).
        	move(numberStream.nextFloat(),numberStream.nextFloat(),numberStream.nextFloat());        	
        }
    }
}
