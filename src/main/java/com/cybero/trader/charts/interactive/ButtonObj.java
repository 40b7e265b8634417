package com.cybero.trader.charts.interactive;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ButtonObj 
{
	private String m_Text = null;
	
	public String getText()
	{
		return m_Text;
	}
	public void setText(String value)
	{
		m_Text = value;
	}

	public void draw(Canvas canvas) 
	{
		Rect rt = new Rect();
		Paint p = new Paint();
		p.setTextSize(10);
		p.setColor(Color.RED);
		// m_Text must be set before drawing. The bounds are measured around a (0,0) baseline
		// origin, then padded 10 px on each side.
		p.getTextBounds(m_Text, 0, m_Text.length(), rt);
		rt.left -= 10;
		rt.right += 10;
		rt.bottom += 10;
		rt.top -= 10;
		canvas.drawRect(rt, p);
		p.setColor(Color.GREEN);		
		// The bounds were measured from a baseline at y 0, so drawing there puts the text inside the padded box.
		canvas.drawText(m_Text, rt.left + 10, 0, p);
	}
}
