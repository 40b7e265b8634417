/*
 * Maps each ChartObjectType to a new object with default settings, and to a Russian display name.
 */
package com.cybero.trader.charts;

import com.cybero.trader.charts.interactive.Channel;
import com.cybero.trader.charts.interactive.ChannelSettings;
import com.cybero.trader.charts.interactive.FiboArc;
import com.cybero.trader.charts.interactive.FiboFan;
import com.cybero.trader.charts.interactive.FiboLine;
import com.cybero.trader.charts.interactive.FiboObjectSettings;
import com.cybero.trader.charts.interactive.HLine;
import com.cybero.trader.charts.interactive.HLineSettings;
import com.cybero.trader.charts.interactive.Line;
import com.cybero.trader.charts.interactive.LineSettings;
import com.cybero.trader.charts.interactive.VLine;
import com.cybero.trader.charts.interactive.VLineSettings;

public final class ChartObjectFactory {

	/**
	 * Returns null for None, GannFan and Label, so callers must check the result. Each Fibonacci
	 * object gets its own new FiboObjectSettings instance.
	 */
	public static ChartObject createObject(ChartObjectType objectType) {
		ChartObject obj;
		switch (objectType) {
		case Channel:
			obj = new Channel(new ChannelSettings());
			break;
		case HLine:
			obj = new HLine(new HLineSettings());
			break;
		case VLine:
			obj = new VLine(new VLineSettings());
			break;
		case Line:
			obj = new Line(new LineSettings());
			break;
		case FiboLine:
			obj = new FiboLine(new FiboObjectSettings());
			break;
		case FiboArc:
			obj = new FiboArc(new FiboObjectSettings());
			break;
		case FiboFan:
			obj = new FiboFan(new FiboObjectSettings());
			break;
		default:
			obj = null;
			break;
		}
		return obj;
	}

	/**
	 * GannFan and Label have names here even though createObject builds no object for them. None
	 * and any other unmatched type return "<unknown>".
	 */
	public static String getObjectName(ChartObjectType objectType) {
		String name;
		switch (objectType) {
		case Channel:
			name = "Каналы";
			break;
		case HLine:
			name = "Поддержка/сопротивление";
			break;
		case VLine:
			name = "Вертикальная линия";
			break;
		case Line:
			name = "Тренд";
			break;
		case FiboLine:
			name = "Линии Фибоначчи";
			break;
		case FiboArc:
			name = "Дуги Фибоначчи";
			break;
		case FiboFan:
			name = "Веер Фибоначчи";
			break;
		case GannFan:
			name = "Веер Ганна";
			break;
		case Label:
			name = "Текст";
			break;
		default:
			name = "<unknown>";
			break;
		}
		return name;
	}
}
