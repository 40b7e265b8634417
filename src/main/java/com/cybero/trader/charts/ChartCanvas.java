/*
 * Keeps an off-screen ARGB bitmap with its Canvas and maps bar indices to x coordinates inside a
 * viewport. Bars are counted leftward from the viewport's right edge, with a width set by the zoom
 * level. setSize must come before setMargins, which derives the visible bar count from the current
 * width and bar width.
 */
package com.cybero.trader.charts;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.HashMap;

public class ChartCanvas {
	/**
	 * Bar widths for zoom levels 0 to 10.
	 */
	int[] widths = new int[] { 1, 1, 2, 3, 4, 6, 8, 12, 16, 24, 32 };
	private Bitmap m_Bitmap;
	private Canvas m_Graphics;
	private Rect m_Viewport;
	private int m_Width;
	private int m_Height;
	private int m_Zoom;
	private int m_BarWidth;
	private int m_BarCount;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> m_GridX;

	ChartCanvas() {
		m_Viewport = new Rect();
		m_GridX = new HashMap<Integer, String>();
		setZoom(6); // m_BarWidth <- 8
	}

	void clear() {
		m_GridX.clear();
	}

	void setMargins(int leftMargin, int rightMargin) {
		m_Viewport.left = leftMargin;
		m_Viewport.right = m_Width - rightMargin;
		if (m_Viewport.width() < 0)
			m_Viewport.right = leftMargin;
		// E.g. width 400, margins 10 and 50, bar width 8: the viewport spans 10..350 and holds
		// 340/8+1 = 43 bars. Changing the zoom leaves this count stale until setMargins runs
		// again.
		m_BarCount = m_Viewport.width() / m_BarWidth + 1;
	}

	void drawUnscaled(Canvas g, int x, int y) {
		if (m_Bitmap != null)
			g.drawBitmap(m_Bitmap, x, y, null);
	}

	Canvas getGraphics() {
		return m_Graphics;
	}

	Rect getViewport() {
		return m_Viewport;
	}

	int getHeight() {
		return m_Height;
	}

	int getWidth() {
		return m_Width;
	}

	void setSize(int width, int height) {
		if (width != m_Width || height != m_Height) {
			if (m_Bitmap != null) {
				if (m_Graphics != null) {
					m_Graphics = null;
				}
				m_Bitmap.recycle();
				m_Bitmap = null;
			}
			// A zero or negative size leaves no bitmap, so drawUnscaled draws nothing and
			// getGraphics returns null.
			if (height > 0 && width > 0) {
				m_Bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				m_Graphics = new Canvas(m_Bitmap);
			}
			m_Width = width;
			m_Height = height;
		}
	}

	int getZoom() {
		return m_Zoom;
	}

	void setZoom(int value) {
		m_Zoom = value;
		if (m_Zoom < 0)
			m_Zoom = 0;
		if (m_Zoom > 10)
			m_Zoom = 10;
		m_BarWidth = widths[m_Zoom];
	}

	int getBarWidth() {
		return m_BarWidth;
	}

	int MapX(int index) {
		return m_Viewport.right - m_BarWidth * index;
	}

	int getIndexAt(int x) {
		// Inverse of MapX, rounded to the nearest bar: with right edge 350 and width 8, x 330
		// gives (20+4)/8 = 3.
		return (m_Viewport.right - x + m_BarWidth / 2) / m_BarWidth;
	}

	int getBarCount() {
		return m_BarCount;
	}

}
