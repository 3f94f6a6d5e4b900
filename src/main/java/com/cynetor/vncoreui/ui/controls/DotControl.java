/*
 * Stacks a fixed number of plain colored TextViews vertically, each as wide as this view, with a
 * gap of m_Space between them, scaled by Screen.ddpY. onMeasure splits the given height so that
 * the dots and gaps together fill it. doLayout then places each dot below the previous one, using
 * those measured heights.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.core.BaseView;

public class DotControl extends BaseView
{
	private TextView[] m_Dots;
	private int m_Space;

	public DotControl(Context context, int dots, int space, int backColor, int dotColor)
	{
		super(context);
		
		m_Space = space;

		setBackgroundColor(backColor);
		
		m_Dots = new TextView[dots];
		
		for(int i = 0; i < m_Dots.length; i++)
		{
			TextView dot = new TextView(context);
			dot.setBackgroundColor(dotColor);
			
			addView(dot);
			m_Dots[i] = dot;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int space = Screen.ddpY(m_Space);
		int spaceHeight = space * (m_Dots.length - 1);
		
		// Example: a height of 100, 3 dots and a scaled gap of 5 leave 90 for the dots, so each is
		// 30 tall. Integer division drops any remainder, which stays empty at the bottom.
		int dotsHeight = height - spaceHeight;
		int dotHeight = dotsHeight / m_Dots.length;
		
		for(int i = 0; i < m_Dots.length; i++)
		{
			TextView dot = m_Dots[i];
			dot.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dotHeight, MeasureSpec.EXACTLY));
		}
		
		setMeasuredDimension(width, height);
	}

	@Override
	protected void doLayout(int width, int height)
	{
		int x = 0;
		int y = 0;
		
		int currentY = y;
		
		for(int i = 0; i < m_Dots.length; i++)
		{
			TextView dot = m_Dots[i];
			
			int dW = dot.getMeasuredWidth();
			int dH = dot.getMeasuredHeight();
			
			dot.layout(x, currentY, x + dW, currentY + dH);
			currentY += Screen.ddpY(m_Space) + dH;
		}
	}
}
