/*
 * Shows a dial button whose top image reflects the current sensitivity level. Clicks on the button
 * go to a listener stored through setOnClickListener, with this dial passed as the source view.
 * While resumed, sensitivity-change broadcasts post a message to mHandler, which reloads the
 * image.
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
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.R;
import com.pellebex.ghostcome.settings.SensitivitySettings;

public class ViewSensitivityDial extends FrameLayout implements View.OnClickListener
{

	private Button dialTop;
	private OnClickListener clickListener = null;
	private GhostRadarApp appDelegate;
	
	private static final int HANDLE_SENSITIVITY_CHANGE=0;
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HANDLE_SENSITIVITY_CHANGE:
				setDialImage();		
				break;
			default:
			}
		}
	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
	    {
			// Each broadcast only queues a refresh; the image update runs in handleMessage.
			Message msg = Message.obtain(mHandler, HANDLE_SENSITIVITY_CHANGE);
			mHandler.sendMessage(msg);
	    }
	};

	
	public ViewSensitivityDial(Context context)
	{
		super(context);
		initUI(context);
	}
	public ViewSensitivityDial(Context context, AttributeSet aset)
	{
		super(context,aset);
		initUI(context);
	}

	public ViewSensitivityDial(Context context, AttributeSet aset, int defStyle)
	{
		super(context,aset,defStyle);
		initUI(context);
	}

	/**
	 * Overrides the View method to store the listener instead of attaching it to the frame,
	 * because clicks arrive from dialTop and onClick relays them.
	 */
	@Override
	public void setOnClickListener (OnClickListener clickListener)
	{
		this.clickListener=clickListener;
	}
	
	private void initUI(Context context)
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_dial, this, true);
		dialTop=(Button)findViewById(R.id.dialTop);
		dialTop.setOnClickListener(this);
		// The constructors already show the stored level, and resume refreshes it again.
		setDialImage();
	}
	
	public void onClick(View v)
	{
		if (clickListener!=null)
			clickListener.onClick(this);
	}
	
	public void resume()
	{
		appDelegate = (GhostRadarApp) getContext().getApplicationContext();
		appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.SENSITIVITY_CHANGED"));
		setDialImage();
	}

	public void pause()
	{
		try
		{
			appDelegate.unregisterReceiver(mReceiver);
		}
		catch (Exception e){}
	}
	
	private void setDialImage()
	{
		int resId = 0;
		SensitivitySettings ss = SensitivitySettings.getSingletonObject();
		// Without a settings object the current image is kept.
		if (ss == null)
			return;
		int sensitivity = ss.getSensitivity();
		switch (sensitivity)
		{
		case 0:
			resId = R.drawable.decor_dial_top_low;
			break;
		case 2:
			resId = R.drawable.decor_dial_top_high;
			break;
		case 3:
			resId = R.drawable.decor_dial_top_adv;
			break;
		case 1:
			resId = R.drawable.decor_dial_top_med;
			break;		
		}
		// Levels 0 to 3 map to low, medium, high and advanced; any other value leaves resId at 0,
		// which removes the background.
		dialTop.setBackgroundResource(resId);
	}
}
