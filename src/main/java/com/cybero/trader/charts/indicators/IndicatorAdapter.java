/*
 * Binds the IndicatorSettings array to rows with one checkbox each and turns checkbox changes into
 * enabling or disabling those settings. Non-embedded indicators share a per-symbol counter in
 * SharedPreferences that caps how many can be on at once; embedded ones have no cap. Enabling
 * settings that supply an activity class opens that activity with the symbol in the "Symbol"
 * extra.
 */
package com.cybero.trader.charts.indicators;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.cybero.trader.R;

public class IndicatorAdapter extends BaseAdapter {

	private IndicatorSettings[] list;
	private Context context = null;
	private String m_Symbol;

	public IndicatorAdapter(final Context context, final IndicatorSettings[] list, final String symbol) {
		this.list = list;
		this.context = context;
		m_Symbol = symbol;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(final int position) {
		if ((position < 0) || (position >= list.length))
			return null;
		return list[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	private View newView(final Context context, final ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.indicatoritem, parent, false);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view;

		if (convertView != null)
			view = convertView;
		else
			view = newView(context, parent);

		final IndicatorSettings settings = list[position];
		final CheckBox cb;
		cb = (CheckBox) view.findViewById(R.id.checkBox);
		cb.setText(settings.toString());
		// The tag is set before setChecked, so a listener left over from a recycled row reads
		// these settings, whose enabled state already matches the box, and none of its branches
		// acts.
		cb.setTag(settings);
		cb.setChecked((settings.getEnabled()));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IndicatorSettings inds = (IndicatorSettings) buttonView.getTag();

				// SETTA IL CONTATORE ON Embedded=False
				final String counterIndicator = "Indicators." + m_Symbol + ".Counter";
				final SharedPreferences settings = context.getSharedPreferences(counterIndicator, Context.MODE_PRIVATE);
				// Starts at 1 when absent, and enabling requires it to be below 4, so from a fresh
				// counter at most three non-embedded indicators can be enabled: the values 1, 2
				// and 3 each pass and raise it, up to 4.
				int m_CounterEmbedded = settings.getInt("CounterEmbedded", 1);
				if (buttonView.isChecked() && !inds.getEmbedded()) {
					if (!inds.getEnabled()) {
						if (m_CounterEmbedded < 4) {
							inds.setEnabled(true);
							m_CounterEmbedded = m_CounterEmbedded + 1;
							final SharedPreferences.Editor editor = settings.edit();
							editor.putInt("CounterEmbedded", m_CounterEmbedded);
							editor.commit();
							if (buttonView.isChecked() && inds.getActivityClass() != null) {
								Intent intent = new Intent(context, inds.getActivityClass());
								intent.putExtra("Symbol", m_Symbol);
								context.startActivity(intent);
							}
						} else {
							// Unchecking here fires this listener again with the box unchecked;
							// the settings are still disabled at that point, so that second pass
							// changes nothing.
							buttonView.setChecked(false);
							Toast.makeText(context, context.getResources().getString(R.string.counterembedded),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (!buttonView.isChecked() && !inds.getEmbedded()) {
					// The counter drops only when the settings were enabled, which keeps it in
					// step with the number enabled.
					if (inds.getEnabled()) {
						inds.setEnabled(false);
						m_CounterEmbedded = m_CounterEmbedded - 1;
						final SharedPreferences.Editor editor = settings.edit();
						editor.putInt("CounterEmbedded", m_CounterEmbedded);
						editor.commit();
					}
				} else if (buttonView.isChecked() && inds.getEmbedded()) {
					if (!inds.getEnabled()) {
						inds.setEnabled(true);
						if (inds.getActivityClass() != null) {
							Intent intent = new Intent(context, inds.getActivityClass());
							intent.putExtra("Symbol", m_Symbol);
							context.startActivity(intent);
						}
					}
				} else if (!buttonView.isChecked() && inds.getEmbedded()) {
					if (inds.getEnabled()) {
						inds.setEnabled(false);
					}
				}
			}
		});

		return view;
	}

}
