/*
 * Shows a screen with two buttons that each open the SelectedDrawObject screen. The only
 * difference is the boolean "GroupDraw" extra they pass: true from the line button and false from
 * the line_fib button.
 */
package com.cybero.trader.charts.interactive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.R;

public class DrawGroupActivity extends ActivityEx {

	private Button line;
	private Button line_fib;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise they find no
		// views.
		setContentView(R.layout.group_interactive_activity);
		customizeActionBar();
        
        line = (Button) findViewById(R.id.line);
        line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			Intent intent = new Intent(DrawGroupActivity.this, SelectedDrawObject.class);
			intent.putExtra("GroupDraw", true);
			startActivity(intent);
			}
		});
        
        line_fib = (Button) findViewById(R.id.line_fib);
        line_fib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			Intent intent = new Intent(DrawGroupActivity.this, SelectedDrawObject.class);
			intent.putExtra("GroupDraw", false);
			startActivity(intent);
			}
		});
        
	}
	
}
