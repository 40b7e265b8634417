/*
 * Shows the company description screen and a link to the company website. The description is
 * assembled from string resources, and its layout depends on the device language at creation time.
 * A click on the link opens a browser on one of two sites, chosen by the device language at the
 * moment of the click.
 */
package com.cybero.trader.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.R;

public class AboutCompany extends ActivityEx {
    
	 private TextView about_company;
	 private String text_company;
	 private TextView company_link;

     
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about_company);
        
        customizeActionBar();
        
        about_company = (TextView)findViewById(R.id.about_company);
        
        String text = getResources().getString(R.string.about_company);
        
        String text1 = getResources().getString(R.string.about_company1);

        String text2 = getResources().getString(R.string.about_company2);

        String text3 = getResources().getString(R.string.about_company3);
        
        String address = getResources().getString(R.string.addres_company);
        
        String contact = getResources().getString(R.string.contact_company);
        
        String current_lang = getResources().getConfiguration().locale.getLanguage();
        
        // For a Russian-language locale only the main paragraph, address and contact are shown.
        // Every other language also gets the three extra paragraphs. Paragraphs start with a
        // three-space indent, except text1 and text2, which are appended without it.
        if(current_lang.equals("ru")){
        	text_company ="   " + text + "\n"
        			+"   " + address + "\n"
        	+"   " +contact;
        } else {
            text_company ="   " + text + "\n"
            		+ text1 + "\n"
            		+text2 + "\n"
                    +"   " + text3 + "\n"
                    +"   " + address + "\n"
                    +"   " + contact;
        }
      
        about_company.setTextSize(16);
        about_company.setText(text_company);
        
        company_link = (TextView)findViewById(R.id.company_link);
        // The visible link text is the same for every language, while the address actually opened
        // on click differs by locale.
        String text_link = "   " +"http://www.broker-home.example";
        company_link.setTextColor(Color.BLUE);
        company_link.setTextSize(20);
        company_link.setText(text_link);
        company_link.setOnClickListener(new View.OnClickListener(){
        	 
            @Override
            public void onClick(View v) {
            // The language is read again on each click rather than reused from onCreate, so a
            // locale change after the screen was built still picks the matching site.
            String current_lang = getResources().getConfiguration().locale.getLanguage();
            	if(current_lang.equals("ru")){
            		 final String url = "http://www.broker-home.example/";
                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                     startActivity(intent);
            	} else {
            		final String url = "http://www.broker-global.example/";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
            	}
               
               
            }
        }); 
     
	 }
 
}
