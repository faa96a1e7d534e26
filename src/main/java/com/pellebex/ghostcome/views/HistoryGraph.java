/*
 * Keeps a rolling history of the app's movement velocity on three axes and draws each axis as a
 * black polyline, all scaled to the combined range of the three. onSizeChanged sizes the ring
 * buffers to one slot per pixel column. refreshDisplay writes the newest sample and recomputes the
 * range, and draw walks each buffer from oldest to newest. getInstanceState and
 * restoreInstanceState carry the buffers across recreation. Restored arrays wait until the next
 * initGraph copies them in, so the restore must come before the size change or clearGraph.
 */
package com.pellebex.ghostcome.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.pellebex.ghostcome.GhostRadarApp;

public class HistoryGraph extends View 
{
	private static final String KEY_INSTANCE_CURRENT="current";
	private static final String KEY_INSTANCE_XDATA="xdata";
	private static final String KEY_INSTANCE_YDATA="ydata";
	private static final String KEY_INSTANCE_ZDATA="zdata";
	/**
	 * Pixels kept free above the maximum and below the minimum; draw maps maxV to y = MARGIN and
	 * minV to y = height - MARGIN.
	 */
	private static final float MARGIN = 2.0f;

	
	/**
	 * Ring index of the newest sample; the oldest sits at current+1 modulo dataPoints.
	 */
	private int current;
	private int maxV;
	private int minV;
	private int myXi;
	private int numOfPts;
	private int pntIdx;
	private float horizInc;
	private int dataPoints;
	private float myX;
	private double myY;
	private float vertSize;
	private int[] vhx;
	private int[] vhy;
	private int[] vhz;
	/**
	 * Arrays from restoreInstanceState, held until initGraph copies them and drops them.
	 */
	private int[] restoredx;
	private int[] restoredy;
	private int[] restoredz;	
	private float[] pts;
	
	private long lastDrawTime;
	private long now;
	private Context context;
	private GhostRadarApp appDelegate;
	private double dh;
	/************************
	 * Constructor Methods
	 ************************/
	private void initHistoryGraph(Context context)
	{
		this.context = context;
		appDelegate = null;
		lastDrawTime=System.currentTimeMillis();
	    current=0;
	    maxV=10;
	    minV=-10;
	    // One pixel per sample, matching initGraph(w), which gives one slot per pixel of width.
	    horizInc=1.0f;
	    dataPoints = 0;
	    vhx = null;
	    vhy = null;
	    vhz = null;
	    restoredx=null;
	    restoredy=null;
	    restoredz=null;
	}

	public HistoryGraph(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initHistoryGraph(context);
	}

	public HistoryGraph(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initHistoryGraph(context);
	}

	public HistoryGraph(Context context)
	{
		super(context);
		initHistoryGraph(context);
	}
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Reconfigure canvas size to screen size
		initGraph(w);
	}
	/************************
	 * Public Methods
	 ************************/	
	
	public void clearGraph()
	{
		// Reallocates zero-filled buffers of the same size; any pending restored arrays are copied
		// in, and current is kept.
		initGraph(dataPoints);
	}
	private void initGraph(int points)
	{
		dataPoints = points;
		vhx = new int[dataPoints];
	    vhy = new int[dataPoints];
	    vhz = new int[dataPoints];
	    // A restored or earlier index can point past a smaller buffer, so it restarts at slot 0.
	    if (current >= dataPoints)
	    	current = 0;
	    
	    if (restoredx != null)
	    {
		    // Copies only as many samples as both lengths allow; for example, 480 saved samples
		    // put into 320 slots keep the first 320.
		    for (int i=0; i < dataPoints && i < restoredx.length; i++)
		    {
		    	vhx[i] = restoredx[i];
		    	vhy[i] = restoredy[i];
		    	vhz[i] = restoredz[i];
		    }
		    restoredx=null;
		    restoredy=null;
		    restoredz=null;
	    }	    
	}
	public Bundle getInstanceState()
	{
		Bundle outState = new Bundle();
		outState.putInt(KEY_INSTANCE_CURRENT, current);
		outState.putIntArray(KEY_INSTANCE_XDATA, vhx);
		outState.putIntArray(KEY_INSTANCE_YDATA, vhy);
		outState.putIntArray(KEY_INSTANCE_ZDATA, vhz);
		return outState;
	}
	
	public void restoreInstanceState (Bundle savedState)
	{
		current = savedState.getInt(KEY_INSTANCE_CURRENT);
	    restoredx = savedState.getIntArray(KEY_INSTANCE_XDATA);
	    restoredy = savedState.getIntArray(KEY_INSTANCE_YDATA);
	    restoredz = savedState.getIntArray(KEY_INSTANCE_ZDATA);
	}
	
	public void refreshDisplay()
	{
		now = System.currentTimeMillis();
		// Skips updates before the buffers exist, and allows at most one update per millisecond.
		if (dataPoints == 0 || now-lastDrawTime < 1)
			return;
		lastDrawTime = now;
		if (appDelegate == null)
	    	appDelegate = (GhostRadarApp) context.getApplicationContext();
		
		// Advancing before writing leaves current on the newest sample, which overwrites the
		// oldest.
		current = (current+1) % dataPoints;
		// Casting to int drops the fraction, so 2.9 is stored as 2.
		vhx[current]=(int)appDelegate.movement.vx;
	    vhy[current]=(int)appDelegate.movement.vy;
	    vhz[current]=(int)appDelegate.movement.vz;
	    
	    // is max or min changing?
	    maxV = Math.max(Math.max(max_array(vhx,dataPoints),max_array(vhy,dataPoints)),max_array(vhz,dataPoints));
	    // Together with maxV, the range covers every slot, so zeros in slots not yet written count
	    // too.
	    minV = Math.min(Math.min(min_array(vhx,dataPoints),min_array(vhy,dataPoints)),min_array(vhz,dataPoints));
		invalidate();
	}

	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);

		if (dataPoints < 1)
			return;
		
		dh = getHeight()-MARGIN*2;
		
		// When every sample is equal the span is 0; a span of 1 then draws the flat line at the top.
		vertSize = Math.max(1, (float)maxV - minV);
		// drawLines takes four floats per segment, so N points give N-1 segments, and each
		// interior point is written twice, as the end of one segment and the start of the next.
		// For dataPoints=3 this is 2 floats for the first point, 4 for the middle one and 2 for
		// the last, filling all 8.
		numOfPts = (dataPoints -1) * 4;
		pts = new float[numOfPts];

		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3.0f);
		pntIdx=0;
	    
		myX = 0;
		myXi=0;
		// The oldest sample is drawn at x=0. With maxV=10, minV=-10 and height 102, dh is 98 and a
		// value of 0 lands at (10/20)*98+2 = 51.
		myY = ((maxV - vhx[(current+1)%dataPoints])/vertSize) * dh + MARGIN;
		pts[pntIdx++] = myX;
		pts[pntIdx++] = (float)myY;
		
		// Index of the next-oldest sample; the loop reduces it modulo dataPoints before each use.
		int i = current+2;
	    
	    while (myXi < dataPoints-1)
		{
	    	i %= dataPoints;
		    myXi++;
		    myX = myXi*horizInc;
		    myY = ((maxV - vhx[i])/vertSize) * dh + MARGIN;
		    pts[pntIdx++] = myX;
		    pts[pntIdx++] = (float)myY;
		    // The last point is not duplicated, which keeps the write index inside the array.
		    if (pntIdx < numOfPts)
		    {
			    pts[pntIdx++] = myX;
			    pts[pntIdx++] = (float)myY;
		    }
		    i++;
		} 
		canvas.drawLines(pts, paint);
		// The same pts array is reused for the y and z curves, since each curve fills it
		// completely.
		pntIdx=0;

		myX = 0;
		myXi=0;
		myY = ((maxV - vhy[(current+1)%dataPoints])/vertSize) * dh + MARGIN;
		pts[pntIdx++] = myX;
		pts[pntIdx++] = (float)myY;

		i = current+2;
		
	    while (myXi < dataPoints-1)
		{
	    	i %= dataPoints;
		    myXi++;
		    myX = myXi*horizInc;
		    myY = ((maxV - vhy[i])/vertSize) * dh + MARGIN;
		    pts[pntIdx++] = myX;
		    pts[pntIdx++] = (float)myY;
		    if (pntIdx < numOfPts)
		    {
			    pts[pntIdx++] = myX;
			    pts[pntIdx++] = (float)myY;
		    }
		    i++;
		} 

		canvas.drawLines(pts, paint);
		pntIdx=0;

		myX = 0;
		myXi=0;
		myY = ((maxV - vhz[(current+1)%dataPoints])/vertSize) * dh + MARGIN;
		pts[pntIdx++] = myX;
		pts[pntIdx++] = (float)myY;
		
		i = current+2;		
	    while (myXi < dataPoints-1)
		{
	    	i %= dataPoints;
		    myXi++;
		    myX = myXi*horizInc;
		    myY = ((maxV - vhz[i])/vertSize) * dh + MARGIN;
		    pts[pntIdx++] = myX;
		    pts[pntIdx++] = (float)myY;
		    if (pntIdx < numOfPts)
		    {
		 	    pts[pntIdx++] = myX;
			    pts[pntIdx++] = (float)myY;
		    }
		    i++;
		} 
		canvas.drawLines(pts, paint);
		
	}
	
    private int max_array(int[] a,int num_elements)
    {
    	// Expects num_elements of at least 1, since a[0] seeds the result.
    	int max = a[0];
    	for (int i = 1; i< num_elements;i++)
    	{
    		if (a[i]>max)
    			max = a[i];
    	}
    	return max;
    }
    private int min_array(int[] a,int num_elements)
    {
    	int min = a[0];
    	for (int i = 1; i< num_elements;i++)
    	{
    		if (a[i]<min)
    			min = a[i];
    	}
    	return min;
    }
}
