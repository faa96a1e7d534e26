/*
 * Lights a speaker overlay for each word-spoken broadcast and then fades it out. The receiver
 * posts HANDLE_WORD_SPOKEN to mHandler, which shows the overlay, runs a 10 s fade and schedules a
 * hide 13 s later. The end of the fade also posts a hide. Listening starts in resume and stops in
 * pause.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pellebex.ghostcome.GhostRadarApp;
import com.pellebex.ghostcome.R;

public class ViewSpeaker extends FrameLayout implements Animation.AnimationListener
{
	private ImageView imgLit;

	private GhostRadarApp appDelegate;
	private static final int HANDLE_WORD_SPOKEN=0;
	private static final int HANDLE_HIDE_OVERLAY=1;

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HANDLE_WORD_SPOKEN:
				imgLit.setVisibility(View.VISIBLE);
				AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeAnimation.setInterpolator(new AccelerateInterpolator());
				// Fades from fully opaque to transparent over 10 s, speeding up towards the end.
				fadeAnimation.setDuration(10000);
				fadeAnimation.setRepeatCount(0);
				fadeAnimation.setAnimationListener(ViewSpeaker.this);
				imgLit.startAnimation(fadeAnimation);
				// just in case something goes wrong.  restore the view after 13 seconds
				Message msg2 = Message.obtain(mHandler, HANDLE_HIDE_OVERLAY);
				// A pending hide from an earlier word is dropped, so it can't cut this fade short.
				mHandler.removeMessages(HANDLE_HIDE_OVERLAY);
				mHandler.sendMessageDelayed(msg2,13000);
				break;
			case HANDLE_HIDE_OVERLAY:
				// Hiding after the fade keeps the overlay from showing again at full opacity once
				// the animation is cleared.
				imgLit.setVisibility(View.INVISIBLE);
				break;
			default:
			}
		}
	};
	
	
	public ViewSpeaker(Context context)
	{
		super(context);
		initUI(context);
	}
	public ViewSpeaker(Context context, AttributeSet aset)
	{
		super(context,aset);
		initUI(context);
	}
	
	public ViewSpeaker(Context context, AttributeSet aset, int defStyle)
	{
		super(context,aset,defStyle);
		initUI(context);
	}
	
	private void initUI(Context context)
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_speaker, this, true);
		imgLit=(ImageView)findViewById(R.id.SpeakerLit);
	}
	
	public void resume()
	{
		appDelegate = (GhostRadarApp) getContext().getApplicationContext();
		appDelegate.registerReceiver(mReceiver, new IntentFilter("com.spudpickles.ghostradar.WORD_SPOKEN"));
	}
	
	public void pause()
	{
		try
		{
			appDelegate.unregisterReceiver(mReceiver);
		}
		catch (Exception e) {}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
	    {
			// Each broadcast restarts the fade from full brightness, even partway through a fade.
			Message msg = Message.obtain(mHandler, HANDLE_WORD_SPOKEN);		
			msg.sendToTarget();			
	    }
	};

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Ending the fade hides the overlay at once; the 13 s backup message still fires later and
		// hides it again.
		Message msg = Message.obtain(mHandler, HANDLE_HIDE_OVERLAY);
		mHandler.sendMessage(msg);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
