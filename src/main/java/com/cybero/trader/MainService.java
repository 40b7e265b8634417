/*
 * Runs in the background and owns the Data object that holds the trader connection. It creates
 * Data in onCreate and closes and clears it in onDestroy. Activities reach the service through
 * LocalBinder, then call the delegating accessors or getTrader. Events flow out through
 * notifyHandler, which callers assign and which is skipped while null. Status notification 0 is
 * posted on each start and removed on destroy. Notification 1 carries one-off messages. Message
 * type 3 also saves the current module and credentials to the "CybeRoPrefs" preferences.
 */
package com.cybero.trader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.PositionsQuotes;

import java.util.Calendar;
import java.util.Date;

public class MainService extends Service
{
    private NotificationManager mNotificationManager;
    
    /**
     * In-process binder whose getService hands bound clients this service object directly.
     */
    public class LocalBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    /**
     * The same binder instance is returned for every bind.
     */
    private final IBinder myBinder = new LocalBinder();
    /**
     * Cleared in onDestroy; getToolBarData is the only accessor here that checks for null.
     */
    private Data data;
    /**
     * Assigned by clients; messages are dropped while it is null.
     */
    public Handler notifyHandler;
    /**
     * Four public toolbar flags, all starting true.
     */
    public ToolbarProperties toolbar_properties = new ToolbarProperties(true, true, true, true);
    
    
    public com.cybero.trader.model.Instrument find(java.lang.String name)
    {
    	return data.find(name);
    }
    
	public Calendar getCalendarDemo()
	{
		return data.getCalendarDemo();
	}
    
    public Date getDataReg()
    {
    	return data.getDataReg();
    }
    
    /**
     * Returns null unless the app is in demo mode, the demo calendar time is not after the
     * registration date, and fewer than 14 whole days separate them. Otherwise it returns that day
     * count as text.
     */
    public String getDemoDays()
    {
		String str = null;
		
		if(		isDemo()	){

			Calendar calendar = getCalendarDemo();
			Date datt = calendar.getTime();

			Date dat = getDataReg();

			if( ! datt.after(dat) )
			{
				// The long division truncates before the value becomes a double. For example, a
				// gap of 3 days and 20 hours gives 3.
				double dd= ( dat.getTime() - datt.getTime() ) / 86400000;
				if( dd < 14){
	
					int temp = (int) dd;
					str = Integer.toString(temp);
				}
			}
		}
		
		return str;
    }
   
    
    public boolean isDemo()
	{
		SharedPreferences settings =  getSharedPreferences("CybeRoPrefs", 0);

         // With no saved module, the default is the demo name, so a fresh install counts as demo.
         String saved_module = settings.getString("Module", getResources().getString(R.string.demo_project_name));

         if(saved_module.equals( getResources().getString(R.string.demo_project_name) ))
     		return true;

     	return false;
	}

    public void sendIntent(Intent intent)
    {
    	sendBroadcast(intent);
    }
    
	@Override
	public IBinder onBind(Intent intent) 
	{
		System.out.println("Service binded.");
		return myBinder;
	}
	
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		System.out.println("Service unBinded.");
		return super.onUnbind(intent);
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		data = new Data("0.0.0.0", this);
	}
	

	public class ToolbarProperties {
		public ToolbarProperties(boolean billName_state, boolean balance_state, boolean funds_state, boolean profit_state) {
			billName = billName_state;
			balance = balance_state;
			funds = funds_state;
			profit = profit_state;
		}
		public boolean billName;
		public boolean balance;
		public boolean funds;
		public boolean profit;
	}



	/**
	 * Uses id 0, the same id as setOngoingNotificationStatus, so each one replaces the other.
	 */
	private void showOngoingNotification(boolean state)
	{
		if(!state)
		{
			mNotificationManager.cancel(0);
		}
		else
		{
			Intent notificationIntent = new Intent(this, PositionsQuotes.class );  
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
			  notificationIntent,  
			    0);  
			  
			NotificationCompat.Builder builder = new NotificationCompat.Builder( getApplicationContext() );  
			  
			Notification ongoingNotification;
			builder.setSmallIcon( R.drawable.line_chart );  
			builder.setTicker( getString(R.string.app_name) );  
			builder.setWhen( System.currentTimeMillis() );  
			builder.setContentTitle( getString(R.string.app_name) );  
			builder.setContentText( null );  
			builder.setContentIntent( contentIntent );
	        builder.setOngoing( true );  
	        
	        ongoingNotification = builder.build();
	        
	        mNotificationManager.notify( 0, ongoingNotification );
		}
	}
	
	/**
	 * Reposts the ongoing id 0 notification with an "on-line" or "off-line" text.
	 */
	public void setOngoingNotificationStatus(boolean online)
	{
		String s = online ? "on-line" : "off-line";
		
		Intent notificationIntent = new Intent(this, PositionsQuotes.class );
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,  0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder( getApplicationContext() );
		Notification ongoingNotification;
		
		builder.setSmallIcon( R.drawable.line_chart );  
		builder.setTicker( getString(R.string.app_name) );  
		builder.setWhen( System.currentTimeMillis() );  
		builder.setContentTitle( getString(R.string.app_name) );  
		builder.setContentText( s );  
		builder.setContentIntent( contentIntent );
        builder.setOngoing( true );
		
        ongoingNotification = builder.build();
        mNotificationManager.notify( 0, ongoingNotification );
	}
	
	
	/**
	 * Auto-cancelling message on id 1. It shares that id with sendCRMNotification, so the newest
	 * message replaces any earlier one.
	 */
	public void sendNotification(String text)
	{
		Intent notificationIntent = new Intent(this, PositionsQuotes.class );  
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
		  notificationIntent,  
		    0);  
		  
		NotificationCompat.Builder builder = new NotificationCompat.Builder( getApplicationContext() );  
		  
		Notification n;
		builder.setSmallIcon( R.drawable.line_chart );  
		builder.setTicker( getString(R.string.app_name) );  
		builder.setWhen( System.currentTimeMillis() );  
		builder.setContentTitle( getString(R.string.app_name) );  
		builder.setContentText( text );  
		builder.setContentIntent( contentIntent );
        
        n = builder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify( 1, n );
	}
	


	/**
	 * The message is rendered as HTML and passed to GcmMessageActivity as "pushmessage".
	 * FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent.
	 */
	public void sendCRMNotification(String message)
	{
		Intent intent = new Intent(this, GcmMessageActivity.class);

		intent.putExtra("pushmessage", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder  =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.line_chart)
						.setContentTitle(getString(R.string.app_name))
						.setTicker(getString(R.string.app_name))
						.setContentText( Html.fromHtml( message) )
						.setAutoCancel(true)
						.setWhen( System.currentTimeMillis() )
						.setSound(alarmSound)
						.setContentIntent(pendingIntent);

		Notification n = builder.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify( 1, n );
	}



	@Override
	public void onStart(Intent intent, int startId)
	{
	    super.onStart(intent, startId);
	    Log.d(getClass().getSimpleName(), "onStart()");
	    
	    // Each startService call reposts the ongoing notification.
	    showOngoingNotification( true );
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// After this, the delegating methods other than getToolBarData would dereference null.
		data.closeConnection();
		data = null;
		System.out.println("Service destroyed ");
		
		showOngoingNotification( false );
		// Also removes any pending message notification.
		mNotificationManager.cancel(1);
	}



	
	public void sendEmptyMessage(int type)
	{
		// remember module and credentials of the current connection
		if( type == 3 )
		{
			SharedPreferences settings = getSharedPreferences( "CybeRoPrefs", 0 );
			SharedPreferences.Editor editor = settings.edit();
			
		    editor.putString("Module", data.getModuleName());

			// Demo and real modules store credentials under separate keys. Any other module name
			// saves only "Module".
			if( data.getModuleName().compareTo(getResources().getString(R.string.demo_project_name)) == 0 )
			{
				editor.putString("Login", data.getLogin());
			    editor.putString("Password", data.getPassword());
			}
			else
			    if( data.getModuleName().compareTo(getResources().getString(R.string.real_project_name)) == 0 )
			    {
			    	editor.putString("RealLogin", data.getLogin());
			        editor.putString("RealPassword", data.getPassword());
			    }
	

		    // commit writes synchronously before the handler is notified.
		    editor.commit();
		}
		
		if( notifyHandler != null )
			notifyHandler.sendEmptyMessage(type);
	}
		
	public void sendMessage(Message msg)
	{
		if( notifyHandler != null )
			notifyHandler.sendMessage(msg);
		
	}
	
	public void startTryToConnect(String moduleName, String addr, int port,  String login, String password)
	{
		TraderApp app = (TraderApp)getApplication();
		// The login is recorded in the application even when the check below rejects it.
		app.setCurrentLogin(login);
			
		if( login == null || login.length() == 0 || password == null || password.length() == 0 )
			return;

		// Any existing connection is closed first, so only the newest attempt stays open.
		data.closeConnection();
		data.BeginConnection(moduleName, "Application=trader3", addr, port, login, password);
	}

	public String getAddr(){ return data.getAddr(); }

	public int getError(){ return data.getError(); }

	public int getLockStatus(){ return data.getLockStatus(); }

	public boolean getConnect(){	return data.getConnect(); }

	public void closeConnection() { data.closeConnection(); }

	public void stopConnection()
    {
        data.closeConnection();
    }
	
	public ToolBarData getToolBarData()
	{
		return data==null ? null : data.getToolBarData();
	}

	public Data getTrader() { return data; }
	
}
