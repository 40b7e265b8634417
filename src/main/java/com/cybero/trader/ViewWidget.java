/*
 * Refreshes home-screen widgets with a quote per widget. On each timer run, `run` loops over the
 * given widget ids and reads each widget's symbol from its own preferences file, defaulting to
 * EURUSD. It passes the symbol to `Connect`, which fetches the quote over HTTP and returns the
 * semicolon-separated fields as a list. Field 0 is shown as the name, field 1 as the price, and
 * field 3 as the signed percent change, with a green or red background. The static `m_List` is
 * shared and is replaced for each widget in turn.
 */
package com.cybero.trader;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ViewWidget extends TimerTask 
{
	ComponentName thisWidget; 
	AppWidgetManager appWidgetManager;
	Context context;
 
	/**
	 * Ids of the widgets to update; each id also keys that widget's preferences file and symbol
	 * entry.
	 */
	int [] app;
	
	/**
	 * Holds the fields of the most recent quote only, because each loop pass in `run` assigns it a
	 * new list.
	 */
	static ArrayList<String> m_List;
	
	public ViewWidget(Context _context, AppWidgetManager appWdMng, int[] appWidgetIds) 
	{  
		appWidgetManager = appWdMng;
		context = _context;
		app = appWidgetIds;

		thisWidget = new ComponentName(_context, WidgetProvider.class);
	}

    /**
     * Returns every token from every response line, in order, or an empty list when the status is
     * not 200 or an IOException occurs; each call builds its own client and shuts it down.
     */
    static ArrayList<String> Connect(String param)
	{

		ArrayList<String> Y = new ArrayList<String>();
		Y.clear();

		HttpClient httpclient = new DefaultHttpClient();
		String msgUrl = "http://quotes.example:8209/InstrumentQuote.aspx?symbol="+param;
		HttpGet httpget = new HttpGet(msgUrl);
		HttpResponse httpresponse;
		String read= "";

		try
		{
			httpresponse = httpclient.execute(httpget);

			int stateCode = httpresponse.getStatusLine().getStatusCode();

			if (stateCode == HttpStatus.SC_OK)
			{
				HttpEntity responseEntity = httpresponse.getEntity();

				BufferedReader reader = new BufferedReader(
				   	new InputStreamReader(responseEntity.getContent(),"utf-8"));

				while (!((read = reader.readLine()) == null))
				{

					// StringTokenizer drops empty tokens, so "A;;B" yields two fields, which moves
					// every later field down one index.
					StringTokenizer st = new StringTokenizer(read, ";");

					while (st.hasMoreElements())
					{
						Y.add(st.nextToken().toString());
					}
				}
			}
			
		} 

		catch (IOException e)
		{
			httpget.abort();
			e.printStackTrace();
		}

		finally
		{
			// Runs on success and on failure, so the client's connections are released even when
			// the list comes back empty.
			httpclient.getConnectionManager().shutdown();
		}


		return Y;
	}
	
	  public void run()
	  {
		  String textUpDown;
		  try
		  {
              for (int i=0;i<app.length;i++)
			  {
		 		// For widget id 7 this opens file "Instrument7" and reads key "NameInstr7".
		 		SharedPreferences pref=
							context.  
							getSharedPreferences("Instrument"+app[i], 
							Context.MODE_PRIVATE);

			    String name = pref.getString("NameInstr"+app[i], "EURUSD"); 

			    m_List = new ArrayList<String>();
			    m_List.clear();

			   	m_List=Connect(name);

	          
			    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.main);
			    // An empty list leaves the new views unset, yet they are still pushed to the
			    // widget below.
			    if(!m_List.isEmpty())
			    {	        	
			    	// Field "0.25" gives green and "+0.25%"; "-0.40" gives red and "-0.40%"; "0"
			    	// gives red and "0%", since only values above zero get the plus sign.
			    	if(Double.parseDouble(m_List.get(3))>0)
				    {	
				    	updateViews.setImageViewResource(R.id.bgwidget,R.drawable.green);	
				    	textUpDown = "+";
				    }
			        else
				    {	
				    	updateViews.setImageViewResource(R.id.bgwidget,R.drawable.red);	
				    	textUpDown = "";
				    }
			    	
			    	updateViews.setTextViewText(R.id.textDelta, textUpDown+m_List.get(3)+"%");
				    updateViews.setTextViewText(R.id.textInsrtument,m_List.get(0));
				    updateViews.setTextViewText(R.id.textPrice,m_List.get(1));
			    	 
			    }
			    appWidgetManager.updateAppWidget(app[i], updateViews);
			  }
		  }
		  catch(RuntimeException e)
		  {
			 // The catch sits outside the loop, so an exception for one widget, such as a bad
			 // number in field 3, skips every later widget in this run.
			 e.printStackTrace(); 
		  }
	  }
	}
