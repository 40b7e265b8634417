/*
 * Base for chart object settings. The final load and save wrap a SharedPreferences file and key in
 * a ParamsReader or ParamsWriter and call the subclass hooks onLoad and onSave, which do nothing
 * by default. save commits the editor only after onSave returns.
 */
package com.cybero.trader.charts.interactive;

import android.content.SharedPreferences;

import com.cybero.trader.charts.indicators.ParamsReader;
import com.cybero.trader.charts.indicators.ParamsWriter;

public abstract class ChartObjectSettings 
{
	protected void onLoad(ParamsReader reader)
    {
    }

    protected void onSave(ParamsWriter reader)
    {
    }

    public final void load(SharedPreferences sp, String key)
    {
        ParamsReader reader = new ParamsReader(sp, key);
        onLoad(reader);
    }

    public final void save(SharedPreferences sp, String key)
    {
    	SharedPreferences.Editor editor = sp.edit();
    	ParamsWriter writer = new ParamsWriter(editor, key);
        onSave(writer);
        editor.commit();
    }
}
