/*
 * Fills its whole bounds with a grid of identical solid rectangles, one every dash-plus-gap step
 * across and down. The color is held both in m_DashColor and in the shared Paint, so it has to
 * change through setDashColor. The size setters only store numbers, which the next onDraw reads.
 * The create helpers build the view and add it to a parent in one step.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class DashControl extends View
{
	protected Paint m_DashPaint = new Paint();
	protected int m_DashColor;
	protected int m_DashWidth;
	protected int m_DashHeight;
	protected int m_GapWidth;
	protected int m_GapHeight;
	
	public DashControl(Context context)
	{
		super(context);
		
		// FILL makes each dash a solid block rather than an outline. The six-argument constructor
		// chains here first, so it gets this style too.
		m_DashPaint.setStyle(Paint.Style.FILL);
	}
	
	public DashControl(Context context, int dashColor, int dashWidth, int dashHeight, int gapWidth, int gapHeight)
	{
		this(context);
		
		setDashColor(dashColor);
		setDashWidth(dashWidth);
		setDashHeight(dashHeight);
		setGapWidth(gapWidth);
		setGapHeight(gapHeight);
	}
	
	/**
	 * Square dashes and square gaps: dashSize serves as both width and height, and gapSize does
	 * the same for the gaps.
	 */
	public static DashControl create(ViewGroup parent, int dashColor, int dashSize, int gapSize)
	{
		DashControl dashControl = new DashControl(parent.getContext(), dashColor, dashSize, dashSize, gapSize, gapSize);
		parent.addView(dashControl);
		
		return dashControl;
	}
	
	public static DashControl create(ViewGroup parent, int dashColor, int dashWidth, int dashHeight, int gapWidth, int gapHeight)
	{
		DashControl dashControl = new DashControl(parent.getContext(), dashColor, dashWidth, dashHeight, gapWidth, gapHeight);
		parent.addView(dashControl);
		
		return dashControl;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// This is the step between dash origins. Example: a dash of 4 and a gap of 2 give a step
		// of 6, so dashes start at x = 0, 6, 12 and so on, and the last one may be clipped at the
		// view edge.
		int xOffset = m_DashWidth + m_GapWidth;
		int yOffset = m_DashHeight + m_GapHeight;
		
		// A zero or negative step would keep the loops from advancing, so nothing is drawn in that
		// case.
		if((xOffset > 0) && (yOffset > 0))
		{
			for(int x = 0; x < getWidth(); x += xOffset)
			{
				for(int y = 0; y < getHeight(); y += yOffset)
				{
					canvas.drawRect(x, y, x + m_DashWidth, y + m_DashHeight, m_DashPaint);
				}
			}
		}
	}
	
	public int getDashColor()
	{
		return m_DashColor;
	}

	public void setDashColor(int value)
	{
		m_DashColor = value;
		m_DashPaint.setColor(m_DashColor);
	}
	
	public int getDashWidth()
	{
		return m_DashWidth;
	}

	/**
	 * The size setters don't invalidate, so a new value only shows on the next redraw.
	 */
	public void setDashWidth(int value)
	{
		m_DashWidth = value;
	}
	
	public int getDashHeight()
	{
		return m_DashHeight;
	}

	public void setDashHeight(int value)
	{
		m_DashHeight = value;
	}
	
	public int getGapWidth()
	{
		return m_GapWidth;
	}

	public void setGapWidth(int value)
	{
		m_GapWidth = value;
	}
	
	public int getGapHeight()
	{
		return m_GapHeight;
	}

	public void setGapHeight(int value)
	{
		m_GapHeight = value;
	}
}
