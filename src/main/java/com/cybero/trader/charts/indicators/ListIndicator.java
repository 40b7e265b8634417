/*
 * Activity whose creation step calls the base onCreate and then appends the eleven strings "1"
 * through "11", in ascending order, to a private list that lives as long as the activity.
 */
package com.cybero.trader.charts.indicators;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class ListIndicator extends Activity{
	
	private ArrayList<String> ListIndicators = new ArrayList<String>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		ListIndicators.add("1");
		ListIndicators.add("2");
		ListIndicators.add("3");
		ListIndicators.add("4");
		ListIndicators.add("5");
		ListIndicators.add("6");
		ListIndicators.add("7");
		ListIndicators.add("8");
		ListIndicators.add("9");
		ListIndicators.add("10");
		ListIndicators.add("11");
	}
}
