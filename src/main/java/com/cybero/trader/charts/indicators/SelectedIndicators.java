/*
 * Offers a dialog with three choices. Each picked choice is added as a string to m_List and shown
 * briefly in a toast.
 */
package com.cybero.trader.charts.indicators;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class SelectedIndicators extends  Activity{

	final String[] m_Indicator = new String[]{"1", "2", "3"};
	private final int IDD = 0;
	public ArrayList<String> m_List = new ArrayList<String>();
	/**
	 * Meant to be set on a view; each click asks the activity to show dialog IDD.
	 */
	public View.OnClickListener btnAddIndicators = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(IDD);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case IDD: {
			// диалог выбора индикатора
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Выбор индикатора");
			// Each pick appends to m_List, so choosing the same item twice stores it twice.
			builder.setItems(m_Indicator, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String temp=String.format("%s", m_Indicator[item]);
					m_List.add(temp);
						Toast.makeText(getApplicationContext(), m_Indicator[item],
								Toast.LENGTH_SHORT).show();
				}
			});

			// Back presses and outside touches do not close the dialog; picking an item does.
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		}

		// Any other id returns null, so no dialog is shown.
		default:
			break;
		}
		return dialog;
	}
	}
