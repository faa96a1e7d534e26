/*
 * Turns triples of float ratios into a blip on a unit-square display. addRatio reduces each triple
 * to its largest magnitude, and every third value triggers move. move places the blip, picks a
 * colour bucket and logs that colour into the application's signalArray keyed by the current time.
 * checkForActivity hides the blip again once no move has happened within the configured timeout,
 * given in seconds.
 */
package com.pellebex.ghostcome.business;

import android.content.Context;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.R;
import com.pellebex.ghostcome.settings.SensitivitySettings;

import java.util.ArrayList;
import java.util.List;

public class Ghost {

	private int blipId;
	private GhostRadarApp appDelegate;
	private List<Float> ratios;
	private long dateLastMoved;
	private double x;
	private double y;
	private boolean hidden;
	
	public Ghost(Context c) {
		appDelegate = (GhostRadarApp)c.getApplicationContext();
		ratios = new ArrayList<Float>();
		dateLastMoved = System.currentTimeMillis();
		x = 1;
		y = 1;
		hidden = true;
		// Until the first move the blip sits at (1,1), hidden, with index 3, the same index as the
		// blue bucket.
		blipId = 3;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public boolean isHidden() {
		return hidden;
	}
	
	public int getBlipId() {
		return blipId;
	}

	/**
	 * The list is cleared after each move, so every move uses three fresh values; maxima 0.2, 0.9,
	 * 0.6 give exactly one move.
	 */
	public void addRatio(float ratio1, float ratio2, float ratio3) {
		float ratio = Math.max(Math.abs(ratio1), Math.max(Math.abs(ratio2), Math.abs(ratio3)));
		ratios.add(ratio);
		if (ratios.size() == 3) {
			this.move();
			ratios.clear();
		}
	}
	
	public void checkForActivity() {
		float tos = SensitivitySettings.getSingletonObject().getUseValueFor(SensitivitySettings.kSettingsSignalTimeout);
		long signalTimeout = (long)(1000 * tos);
		if ((System.currentTimeMillis() - dateLastMoved) > signalTimeout) {
			// Only move sets hidden back to false.
			hidden = true;
		}

	}
	
	private void move() {
		dateLastMoved = System.currentTimeMillis();
		// ratios[0] sets the distance from the centre (0.5,0.5) and ratios[1] the angle in turns:
		// 1.0 and 0.25 give r 0.5 and theta π/2, so x 1.0 and y 0.5.
		double r = .5 * ratios.get(0);
		double theta = 2 * Math.PI * ratios.get(1);
		double new_x = 0.5 + (r * Math.sin(theta ));
		double new_y = 0.5 + (r * Math.cos(theta ));
		float colorRatio = 4 * ratios.get(2);
		// Thresholds are strict: 0.6 gives 2.4, yellow, blipId 1, while exactly 0.75 gives 3,
		// which is not above 3, so it is also yellow.
		if (colorRatio > 3) {
			appDelegate.signalArray.put(System.currentTimeMillis(), appDelegate.getResources().getString(R.string.red));
			blipId = 0;
		} else if (colorRatio > 2) {
			appDelegate.signalArray.put(System.currentTimeMillis(), appDelegate.getResources().getString(R.string.yellow));			
			blipId = 1;
		} else if (colorRatio > 1) {
			appDelegate.signalArray.put(System.currentTimeMillis(), appDelegate.getResources().getString(R.string.green));
			blipId = 2;
		} else {
			appDelegate.signalArray.put(System.currentTimeMillis(), appDelegate.getResources().getString(R.string.blue));
			blipId = 3;
		}
		x = new_x;
		y = new_y;
		hidden = false;
	}
}
