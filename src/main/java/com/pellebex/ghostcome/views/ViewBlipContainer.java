/*
 * Draws a circular radar area of moving ghost blips. A quick-movement broadcast turns the current
 * acceleration into per-axis ratios and hands them to the ghosts in turn. A Handler task ticks
 * every ghost once a second and redraws, and onDraw paints the visible ghosts into an offscreen
 * bitmap clipped to a circle. resume sets appDelegate and starts the timer, so it is needed before
 * drawing or receiving; pause stops both.
 */
package com.pellebex.ghostcome.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.business.Ghost;
import com.pellebex.ghostcome.business.Movement;
import com.pellebex.ghostcome.settings.SensitivitySettings;

import java.util.ArrayList;
import java.util.List;

public class ViewBlipContainer extends View
{
	private static final String TAG = "BlipContainer";
	private GhostRadarApp appDelegate;
	private int width;
	private int height;
	private Bitmap containerBitmap;
	private Canvas containerCanvas;
	private Paint paint;
	private int maxGhosts;
	private Path clip_path;
	private static final double CLIP_RATIO = 0.9;
	
	private Context context;
	
	private List<Ghost> ghostList;
	private int ghostCount;
	
	public ViewBlipContainer(Context context)
	{
		super(context);
		this.context=context;
		init();
	}
	public ViewBlipContainer(Context context, AttributeSet aset)
	{
		super(context, aset);
		this.context=context;
		init();
	}
	
	public ViewBlipContainer(Context context,AttributeSet aset, int defStyle)
	{
		super(context, aset, defStyle);
		this.context=context;
		init();
	}

	private void init()
	{
		paint=new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		SensitivitySettings ss = SensitivitySettings.getSingletonObject();
		// The number of ghost objects comes from the tracked-ghosts setting; with no settings
		// object the list stays empty.
		maxGhosts=ss == null ? 0 : (int)ss.getUseValueFor(SensitivitySettings.kSettingsTrackedGhosts);
		ghostCount=0;
		ghostList = new ArrayList<Ghost>();
		for (int i=0; i< maxGhosts; i++)
		{
			Ghost ghost = new Ghost(context);
			ghostList.add(ghost);
		}
	}

	public void resume()
	{
		appDelegate = (GhostRadarApp) context.getApplicationContext();
		appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.QUICK_MOVEMENT"));
        // Removing first keeps repeated resume calls from running two timer chains.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
	}
	public void pause()
	{
		// Exceptions are ignored, for example unregistering a receiver that was never registered.
		try
		{
			appDelegate.unregisterReceiver(mReceiver);
            mHandler.removeCallbacks(mUpdateTimeTask);
		}
		catch (Exception e) {}
	}
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		width=w;
		height=h;
		containerBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		containerCanvas=new Canvas(containerBitmap);
		
		int adjusted_width = (int)(w*CLIP_RATIO);
		int adjusted_height = (int)(h*CLIP_RATIO);
		// The radius is half of the smaller side at 90%: a 400x300 view gives 360x270 and a radius
		// of 135, centered at (200,150).
		int radius = Math.min(adjusted_width,adjusted_height)/2;
		clip_path = new Path();
		clip_path.addCircle(w/2, h/2, radius, Path.Direction.CCW);
	}
	@Override
	protected void onDraw(Canvas accelCanvas)
	{
		try
		{
			// Clipping the persistent canvas again with the same circle leaves the clip unchanged;
			// the black fill then clears the last frame's blips inside it.
			containerCanvas.clipPath(clip_path);
			containerCanvas.drawRect(0, 0, width, height, paint);
			// draw blips
			for (Ghost ghost : ghostList)
			{
				// A ghost's x and y are fractions of the view size, scaled to pixels for the
				// blip's top-left corner.
				if (!ghost.isHidden())
					containerCanvas.drawBitmap(appDelegate.blips[ghost.getBlipId()],(float)(ghost.getX()*width),(float)(ghost.getY()*height), null);
			}
			accelCanvas.drawBitmap(containerBitmap, 0, 0, null);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception drawing blip container", e);
		}
	}
	private Runnable mUpdateTimeTask = new Runnable()
	{
	    public void run()
	    {
	    	for (Ghost ghost : ghostList)
			{
	    		ghost.checkForActivity();
			}
	    	invalidate();
	    	// Reposts itself, so the task runs every second until pause removes it.
	    	mHandler.postDelayed(this, 1000);
	    }
	};
	private Handler mHandler = new Handler();

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{		
		public void onReceive(Context context, Intent intent)
	    {
			String action = intent.getAction();
			if ("com.spudpickles.ghostradar.QUICK_MOVEMENT".equals(action))
			{
				Movement movement = ((GhostRadarApp)context.getApplicationContext()).movement;
				float rx = movement.ax / movement.maxAX;
				float ry = movement.ay / movement.maxAY;
				float rz = movement.az / movement.maxAZ;

				// Readings under a tenth of the maximum on all three axes are ignored.
				if (Math.abs(rx) < 0.1 && Math.abs(ry) < 0.1 && Math.abs(rz) < 0.1)
					return;
				// Round-robin: each strong reading goes to the next ghost, and the index wraps to
				// 0 after maxGhosts.
				ghostList.get(ghostCount++).addRatio(rx, ry, rz);
				if (ghostCount>=maxGhosts)
					ghostCount=0;
			}
	    }
	};

}
