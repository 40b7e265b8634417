/*
 * Holds a visibility flag and paints a fixed filled rectangle onto a canvas it is given.
 */
package com.cybero.trader.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public final class PanelSelectObject
{
      private boolean m_Visible;

      public PanelSelectObject()
      {
      }

      public boolean getVisible()
      {
    	  return m_Visible;
      }

      public void setVisible(boolean value)
      {
    	  m_Visible = value;
      }

     /**
      * Paints whether or not the flag is set; the rectangle spans pixels 50 to 250 across and 50
      * to 150 down.
      */
     public void onPaint(Canvas canvas)
      {
        Rect rt = new Rect();
        rt.left = 50;
        rt.right = 250;
        rt.top = 50;
        rt.bottom = 150;
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        canvas.drawRect(rt, p);
      }
}
