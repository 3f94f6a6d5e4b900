/*
 * A ViewPager that stops intercepting swipes in landscape, so touches go to its children there; in
 * portrait it behaves like a normal ViewPager.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class GameDayViewPager extends ViewPager
{
	public GameDayViewPager(Context context)
	{
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		int orientation = getResources().getConfiguration().orientation;
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			return(false);
		
		return(super.onInterceptTouchEvent(event));
	}
}
