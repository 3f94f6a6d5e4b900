/*
 * Draws a small camera tag: a black rounded rectangle with a blue edge, filled when selected and
 * outlined otherwise, with white text inside. The label is either the fixed text given to the
 * constructor or, when none was given, "Cam" plus the camera number, renewed by setCamera. The
 * size comes from the text width and a scaled text height. onSizeChanged builds the rectangle that
 * onDraw needs before it draws anything.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.utils.Font;

public class GameCameraControl extends View
{
	protected int m_Camera = -1;
	protected boolean m_Selected = false;
	private Paint m_BackPaint;
	private Paint m_TextPaint;
	private Paint m_RectPaint;
	private RectF m_Rect = null;
	private String m_Text;
	// True when no text was passed in, so the label follows the camera number.
	private boolean m_NumberedText;
	private float m_Rounding;
	/**
	 * Starts as 18 in unscaled units and is replaced by its Screen.ddpY value in create, so create
	 * must run only once.
	 */
	private int m_TextHeight = 18;

	public GameCameraControl(Context context)
	{
		super(context);
		
		create();
	}
	
	public GameCameraControl(Context context, String text)
	{
		super(context);
		m_Text = text;
		create();
	}
	
	protected void create()
	{
		m_NumberedText = (m_Text == null) || (m_Text.length() < 1);
		// Text
		m_TextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_TextPaint.setColor(0xFFFFFFFF);
		m_TextHeight = Screen.ddpY(m_TextHeight);
		m_TextPaint.setTextSize(m_TextHeight);
		m_TextPaint.setTypeface(Font.create(20));
		
		// Back
		m_BackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_BackPaint.setColor(0xFF000000);
		
		// Edge
		m_RectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_RectPaint.setColor(0xFF0180B3);
		// Math.max keeps the edge at least 1 pixel wide at low densities.
		m_RectPaint.setStrokeWidth(Math.max(1, Screen.ddpY(2)));
		m_RectPaint.setStyle(Paint.Style.STROKE);

		// m_Camera starts at -1, so this always takes effect and gives a "Cam1" label when no text
		// was passed in. A later setCamera renumbers that label.
		setCamera(1);
		// m_Selected starts false, so this call switches the edge paint to FILL, and new controls
		// start out selected.
		setSelected(true);
	}
	
	public int getCamera()
	{
		return(m_Camera);
	}
	
	public void setCamera(int value)
	{
		if(m_Camera != value)
		{
			m_Camera = value;
			
			if(m_NumberedText)
				m_Text = String.format("Cam%d", m_Camera); 
			
			invalidate();
		}
	}
	
	public boolean getSelected()
	{
		return(m_Selected);
	}
	
	@Override
	public void setSelected(boolean value)
	{
		if(m_Selected != value)
		{
			m_Selected = value;
			m_RectPaint.setStyle(m_Selected ? Paint.Style.FILL : Paint.Style.STROKE);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Ignores the parent's specs. The width is the text width plus one text height of padding,
		// half on each side, and the height is 1.5 text heights. Example: text 60 px wide at a
		// text height of 20 gives 80 by 30.
		setMeasuredDimension((int)m_TextPaint.measureText(m_Text) + m_TextHeight, (m_TextHeight * 3) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(m_Rect != null)
		{
			canvas.drawRect(m_Rect, m_BackPaint);
			canvas.drawRoundRect(m_Rect, m_Rounding, m_Rounding, m_RectPaint);
			// The text starts half a text height from the left edge, with its baseline half a text
			// height above the bottom.
			canvas.drawText(m_Text, m_TextHeight / 2, m_Rect.bottom - (m_TextHeight / 2), m_TextPaint);
		}
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        m_Rect = new RectF(0, 0, w, h);
        // The corner radius is a tenth of the larger side, using integer division; for example, 80
        // by 30 gives 8.
        m_Rounding = Math.max(w / 10, h / 10);
    }
}
