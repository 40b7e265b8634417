/*
 * Builds a list screen from one of two fixed ranges of ChartObjectType values, chosen by the
 * boolean extra "GroupDraw". When the extra is true it shows ordinals 1 to 4 under the linedraw
 * title; otherwise it shows ordinals 5 to 7 under the fibodraw title. Names and types go into two
 * parallel lists, so a row's position indexes both. Without intent extras, no adapter is set and
 * the title is left unchanged.
 */
package com.cybero.trader.charts.interactive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.R;
import com.cybero.trader.charts.ChartActivity;
import com.cybero.trader.charts.ChartObjectFactory;
import com.cybero.trader.charts.ChartObjectType;

import java.util.ArrayList;

/**
 * Lists one group of chart object types. Tapping one stores its ordinal under "NumberObjectType"
 * in "CybeRoPrefs" and opens ChartActivity.
 */
public class SelectedDrawObject extends ActivityEx {
	
	private ListView m_List;
	private boolean m_State;
	/**
	 * Display names, index-aligned with co.
	 */
	private ArrayList<String> al = new ArrayList<String>();
	/**
	 * Types behind each row of al, read by the click handler.
	 */
	private ArrayList<ChartObjectType> co = new ArrayList<ChartObjectType>();

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.select_interactive_droup);
        customizeActionBar();
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	m_State = extras.getBoolean("GroupDraw");
        	m_List = (ListView) findViewById(R.id.list_interactive_group);
        	if(m_State){
        		// Both lists are cleared together so their indexes stay aligned.
        		al.clear();
        		co.clear();
        		// Indexes into values() by ordinal, so reordering ChartObjectType changes which
        		// entries appear here.
        		for (int x = 1; x < 5; x++)
        		{
        			al.add(ChartObjectFactory.getObjectName(ChartObjectType.values()[x]));
        			co.add(ChartObjectType.values()[x]);
        		}
        		setTitle(R.string.linedraw); 	
        	}else{
        		al.clear();
        		co.clear();
        		for (int x = 5; x < 8; x++)
        		{
        			al.add(ChartObjectFactory.getObjectName(ChartObjectType.values()[x]));
        			co.add(ChartObjectType.values()[x]);
        		}
        		setTitle(R.string.fibodraw); 
        	}
        	
        	m_groupsAdapter = new GroupDraw();
        	m_List.setAdapter(m_groupsAdapter);
        }
	}
	
	
	private ListAdapter m_groupsAdapter;
	
public class GroupDraw extends BaseAdapter{

		@Override
		public int getCount() {
			return al.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from al and co directly, so nothing here relies on getItem.
			return null;
		}


        public long getItemId(int position) {
                return position;
        }
        
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given, and inflates draw_item_row only for new
			// rows.
			if (convertView == null)
                convertView = (LayoutInflater.from(SelectedDrawObject.this)).inflate(R.layout.draw_item_row, null);
			
			TextView lv = (TextView) convertView.findViewById(R.id.draw_item_text);
			lv.setText(al.get(position));
			// A new listener is set on every bind and captures this position, so a recycled row
			// opens the type it now shows.
			lv.setOnClickListener(
					new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SelectedDrawObject.this, ChartActivity.class);
					SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("NumberObjectType", co.get(position).ordinal());
					// commit writes synchronously, so the ordinal is stored before ChartActivity
					// starts.
					editor.commit();
					SelectedDrawObject.this.startActivity(intent);
					
				}
			});
			return convertView;
		}
		
	}
}
