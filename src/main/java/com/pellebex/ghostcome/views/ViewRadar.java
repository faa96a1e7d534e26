/*
 * Shows a square radar frame with a rotating sweep image over a blip container. While resumed, it
 * listens for sensitivity, start and stop broadcasts. The scan-frequency setting maps to a sweep
 * period, which is passed through mHandler to setSweepDuration; that method restarts or removes
 * the rotation. resume and pause also resume and pause the blip container.
 */
package com.pellebex.ghostcome.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.R;
import com.pellebex.ghostcome.settings.SensitivitySettings;

public class ViewRadar extends FrameLayout
{

	private GhostRadarApp appDelegate;

	private ImageView sweepImage;
	private ViewBlipContainer blipContainer;
	private static final int HANDLE_SENSITIVITY_CHANGED=0;
	private static final int HANDLE_RADAR_STOP=1;
	public ViewRadar(Context context)
	{
		super(context);
		initUI(context);
	}
	public ViewRadar(Context context, AttributeSet aset)
	{
		super(context,aset);
		initUI(context);
	}

	public ViewRadar(Context context, AttributeSet aset, int defStyle)
	{
		super(context,aset,defStyle);
		initUI(context);
	}

	private void initUI(Context context)
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_radar, this, true);
		sweepImage=(ImageView)findViewById(R.id.sweepImage);
		try
		{
			blipContainer=(ViewBlipContainer)findViewById(R.id.blipContainer);
		}
		catch (Exception e){}
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Both sides become the smaller available size, so 480x800 gives 480x480, and the children
		// are measured exactly to that square.
		int size = Math.min(width,height);
		int sizeMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		
		setMeasuredDimension(size,size);

		super.onMeasure(sizeMeasureSpec,sizeMeasureSpec);
	}
	
	public void resume()
	{
		appDelegate = (GhostRadarApp) getContext().getApplicationContext();
		// One receiver is registered under three filters; the single unregisterReceiver in pause
		// removes all of them.
		appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.SENSITIVITY_CHANGED"));
		appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.RADAR_STARTED"));
		appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.RADAR_STOPPED"));
		readImpedanceSetting();
		blipContainer.resume();
	}
	public void pause()
	{
		try
		{
			appDelegate.unregisterReceiver(mReceiver);
			blipContainer.pause();
		}
		catch (Exception e)
		{}
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HANDLE_SENSITIVITY_CHANGED:
				setSweepDuration((Long) msg.obj);		
				break;
			case HANDLE_RADAR_STOP:
				// A negative duration makes setSweepDuration clear the animation.
				setSweepDuration(-1);
				break;
			default:
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
			
		public void onReceive(Context context, Intent intent)
	    {
			String action = intent.getAction();
			if (action.equals("com.spudpickles.ghostradar.SENSITIVITY_CHANGED") || action.equals("com.spudpickles.ghostradar.RADAR_STARTED"))
			{
				readImpedanceSetting();
			}
			else if (action.equals("com.spudpickles.ghostradar.RADAR_STOPPED"))
			{
				Message msg = Message.obtain(mHandler, HANDLE_RADAR_STOP);		
				msg.sendToTarget();					
			}

	    }
	};

	public void readImpedanceSetting ()
	{
		SensitivitySettings ss = SensitivitySettings.getSingletonObject();
		// A scan frequency below 3.3 gives a 25 s sweep, above 6.6 a 1 s sweep, and otherwise 10
		// s; without settings the default of 5 yields 10 s.
		float imp = ss == null ? 5 : ss.getStoredValueFor(SensitivitySettings.kSettingsScanFreq);
		long sweepTime = 10000;
		if (imp < 3.3)
			sweepTime = 25000;
		else if (imp > 6.6)
			sweepTime = 1000;
		try
		{
			// The period is sent only while the service runs; before resume appDelegate is null
			// and the exception is swallowed.
			if (appDelegate.serviceRunning)
			{
				Message msg = Message.obtain(mHandler, HANDLE_SENSITIVITY_CHANGED, Long.valueOf(sweepTime));		
				msg.sendToTarget();			
			}
		}
		catch (Exception e){}
	}
	
	public void setSweepDuration(long millis)
	{
		try
		{
			// Stops the sweep when asked to, or when the service is not running.
			if (millis < 0 || !appDelegate.serviceRunning)
			{
				sweepImage.setAnimation(null);
				return;
			}
		}
		catch (Exception e)
		{
			return;
		}
		// Full turns around the center of the parent, repeated forever at constant speed.
		RotateAnimation rot = new RotateAnimation(0,360,Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);
		rot.setDuration(millis);
		rot.setRepeatCount(Animation.INFINITE);
		rot.setInterpolator(new LinearInterpolator());
		sweepImage.startAnimation(rot);
	}
}
