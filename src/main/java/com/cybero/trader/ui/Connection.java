/*
 * Drives the login screen. The user picks the demo or real project in a spinner, and credentials
 * saved in the private preferences fill the fields. The connect button splits the chosen server's
 * "host:port" preference and asks the bound MainService to connect. The activity binds to
 * MainService in onResume and unbinds in onPause, installing mHandler as the service's
 * notifyHandler so the service reports progress and results back as numbered messages. A login-ok
 * message sets state, and the later dismiss message sends a stored push token once per project and
 * opens PositionsQuotes. A registration button fetches demo credentials over HTTP on a worker
 * thread and then connects with them.
 */
package com.cybero.trader.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.RegistrationIntentService;
import com.cybero.trader.model.TextMessageDemo;
import com.cybero.trader.model.calls.IGcmTokenSaver;
import com.cybero.trader.model.calls.SaveGcmTokenCall;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Connection extends ActivityEx 
implements IGcmTokenSaver
{
 
 static final int numberLetters = 7;
	
 /**
  * True from bindService until unbindService; it keeps doUnbindService from unbinding twice, since
  * both onPause and onDestroy call it.
  */
 private boolean mIsBound = false;
 /**
  * True only between onResume and onPause; the handler checks it before showing a dialog, so none
  * is shown on a paused screen.
  */
 private boolean mIsRunning = false;
 /**
  * Set by message 3 and cleared by messages 1, 2 and 9. Message 6 navigates only while it is set
  * and clears it first, so one successful login opens the positions screen once.
  */
 private boolean state = false;

 private EditText login;
 private EditText password;
 private Spinner proj_spin;
 private Button connect_button;
 private Button open_real_account;
 private Button register_button;

 /**
  * Credentials loaded when the service connects: a demo pair and a real pair, chosen by
  * setLoginPassword from the spinner position.
  */
 private String login_str;
 private String password_str;
 private String real_login_str;
 private String real_pass_str;
 
 private ImageView imageView;

 private ProgressDialog progressDialog;

 private MainService mBoundService;

 /**
  * Runs on the main thread and receives the service's notifications; msg.what selects the case,
  * and codes without a case are ignored.
  */
 private Handler mHandler = new Handler() {
   	@Override
		public void handleMessage(Message msg) {
   		
  			switch (msg.what) {
     			case 2: // login error
     				state = false;
     				CharSequence error_login = getResources().getString(R.string.error_login);
     				CharSequence error_trial = getResources().getString(R.string.error_trial);
     				CharSequence error_account_blocked = getResources().getString(R.string.error_account_blocked);
     				CharSequence error_invalid_terminal = getResources().getString(R.string.error_invalid_terminal);
     				// state was cleared just above, so the test rests on mBoundService. Error 0
     				// shows nothing. Example: error 4 with lock status 3 shows the trial text, and
     				// error 4 with any other lock status shows the blocked text.
     				if (mBoundService != null && !state) {
     					int error = mBoundService.getError();
     					if (error == 4) {
     						int lockStatus = mBoundService.getLockStatus();
     						if (lockStatus ==3) {
         						Toast.makeText(Connection.this, error_trial, Toast.LENGTH_SHORT).show();
     						}
     						else {
         						Toast.makeText(Connection.this, error_account_blocked, Toast.LENGTH_SHORT).show();
     						}
     					}
     					else if (error == 5) {
     						Toast.makeText(Connection.this, error_invalid_terminal, Toast.LENGTH_SHORT).show();     						
     					}
     					else if (error != 0) { //any other error
	     					Toast.makeText(Connection.this, error_login, Toast.LENGTH_SHORT).show();
     					}
     				}
  					// Each error path dismisses the dialog and drops the reference, so a later
  					// message 6 finds nothing left to dismiss.
  					if (progressDialog != null) {
  						progressDialog.dismiss();
  						progressDialog = null;
  					}
  					break;
	    		case 1: // network connect error
	    			state = false;
    				if (progressDialog != null) {
    					progressDialog.dismiss();
    					progressDialog = null;
    				}
	    			onNetworkConnectError();
	    			break;
	    		case 3: // login ok
  					state = true;
	     			break;
  				case 8: // show progress dialog
	    				// A progress dialog needs a running window, so the request is dropped
	    				// while the activity is paused.
	    				if (mIsRunning) {
	    					progressDialog = new ProgressDialog(Connection.this);
	    					progressDialog.setMessage(getResources().getString(R.string.connectionProgress));
	    					progressDialog.show();	    	   						
	    				}
		     			break;
	    		case 9: // login cancelled
	    			state = false;
	    			break;
       	case 6: // dismiss progress dialog
  				if (progressDialog != null) {
  					progressDialog.dismiss();
  					progressDialog = null;
  				}
       		// Only a preceding login-ok message leads on; a dismiss that follows an error leaves
       		// the user on this screen.
       		if (state) {
       			if (mBoundService != null) {
       				boolean is_demo = mBoundService.isDemo();

       				//отправка gcm токена после авторизации если не был отправлен
	    			SharedPreferences sharedPreferences = 
	    				getSharedPreferences("CybeRoPrefs",Context.MODE_PRIVATE);
	    			String token = sharedPreferences.getString("GCM_TOKEN", null);
	    			if (token != null) {
	    				// The sent flag is kept per project, so the token goes once to the demo
	    				// server and once to the real server; saveGcmTokenCompleted sets the
	    				// matching flag.
	    				String prefName = "sentTokenToReal";
	    				if (is_demo)
	    					prefName = "sentTokenToDemo";
	    				boolean sentToken = sharedPreferences.getBoolean(prefName, false);
	    				//отправка токена на сервер если не был отправлен
	    				if (!sentToken) {
	    					SaveGcmTokenCall call = new SaveGcmTokenCall(Connection.this,token);
	    					// This activity is passed to the call as its IGcmTokenSaver, and
	    					// saveGcmTokenCompleted records whether sending succeeded.
	    					call.execute(mBoundService.getTrader());
	    				}
	    			}
       			}
       			// Cleared before navigating, so a repeated message 6 does not open a second
       			// positions screen.
       			state = false;
         	    Intent intent = new Intent (Connection.this, PositionsQuotes.class);
         	    startActivity(intent);
       		}
       		break;
	    	case 10: // new version available
	    		if (mIsRunning) {
					String new_version = (String)msg.obj;
					onNewVersionAvailable(new_version);
	    		}
	    		break;
	    	case 12: // demo text message
				msg.obj = (String)msg.obj;
				if (msg.obj != null) {
					String text = msg.obj.toString();
					if (text != null) {
						SharedPreferences settings = getSharedPreferences("CybeRoPrefs",Context.MODE_PRIVATE);
						// The text is shown only while the saved Module is the demo project name,
						// which is also the default when no Module has been saved yet.
						String saved_module = settings.getString("Module", getResources().getString(R.string.demo_project_name));
						if(saved_module.equals(getResources().getString(R.string.demo_project_name)))
						{
							TextMessageDemo tmd = new TextMessageDemo(text, Connection.this);
							Toast.makeText(Connection.this, tmd.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
	    		break;
        }
  		}
  	};

  	/**
  	 * Offers to open the wireless settings. The dialog is built on every call but shown only while
  	 * the activity is running.
  	 */
  	public void onNetworkConnectError()
 	{
  		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	    builder.setMessage(getResources().getString(R.string.gotosettings))
  	           .setCancelable(false)
  	           .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
  	               public void onClick(final DialogInterface dialog, final int id) {
  	               startActivity(new Intent("android.settings.WIRELESS_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  	               }
  	           })
  	           .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
  	               public void onClick(final DialogInterface dialog, final int id) {
  	                    dialog.cancel();
  	               }
  	           });
  	    if (mIsRunning) {
  	    	final AlertDialog alert = builder.create();
  	    	alert.show();
  	    }
	}


	/**
	 * On connection, registers the handler with the service, reloads the saved credentials and
	 * puts the spinner on the service's current project.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
      public void onServiceConnected(ComponentName className, IBinder service) {
          // The service runs in our own process, so its IBinder
          // can be cast to a concrete class and accessed directly.
          
    	  mBoundService = ((MainService.LocalBinder)service).getService();
          // Without this, the service's login and progress notifications would not reach this
          // screen.
          mBoundService.notifyHandler = mHandler;
          
          SharedPreferences settings = getSharedPreferences("CybeRoPrefs",Context.MODE_PRIVATE);
          
          login_str = settings.getString("Login", null);
       	  password_str = settings.getString("Password", null);
       	  real_login_str = settings.getString("RealLogin", null);
       	  real_pass_str = settings.getString("RealPassword", null);
        	  
         	if (mBoundService.isDemo()) {
  			// Position 0 is demo and 1 is real. setLoginPassword is also called directly below, so
  			// the fields are filled even when the selection does not change.
  			proj_spin.setSelection(0);
  		}
         	else {
  			proj_spin.setSelection(1);
         	}
          	setLoginPassword();
      }

	public void onServiceDisconnected(ComponentName className) {
          // Only the reference is dropped; mIsBound stays true, so doUnbindService still calls
          // unbindService later.
          mBoundService = null;
      }
  };
  
 
  //----- Overriden
  
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.connection);
      this.customizeActionBar();

	  // Permits network I/O on the main thread, which API 11 and later refuse with
	  // NetworkOnMainThreadException.
	  if (android.os.Build.VERSION.SDK_INT > 9) {
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }
        open_real_account = (Button) findViewById(R.id.btn_open_real_account);
		String open_real_account_btn = getResources().getString(R.string.open_real_account_btn).toString();
        open_real_account.setText(open_real_account_btn);
        open_real_account.setOnClickListener(
                new View.OnClickListener() {
                       public void onClick(View v) {
                    	   // Opens the account-opening page, whose address comes from a string
                    	   // resource, in an outside viewer.
                    	   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_open_real_account)));
                    	   startActivity(browserIntent);
                       }
                } );
      login = (EditText) findViewById(R.id.dialog_connection_username_edit);
      password = (EditText) findViewById(R.id.dialog_connection_password_edit);
      proj_spin = (Spinner) findViewById(R.id.dialog_connection_project_spinner);
      connect_button = (Button) findViewById(R.id.dialog_connection_connect_button);
      register_button = (Button) findViewById(R.id.dialog_register_button);
      imageView = (ImageView) findViewById(R.id.logo);
      if (this.getResources().getConfiguration().locale.getLanguage().equals("ru")) {
      }
      imageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(arg0.getContext(), AboutCompany.class);
				startActivity(browserIntent);
			}
		});

      
       // Position 0 (demo) shows the registration button and position 1 (real) hides it; INVISIBLE
       // keeps its space in the layout. Each selection refills the fields with that project's
       // saved pair.
       proj_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			
			if (arg2 == 0) {
				register_button.setVisibility(View.VISIBLE);
			}
			
			if (arg2 == 1) {
				register_button.setVisibility(View.INVISIBLE);
			}

			setLoginPassword();
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	});
       
       login.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Focus on either field keeps the soft keyboard hidden.
				Connection.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}
	});
       
       password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				Connection.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}
	});

        register_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	// The registration request blocks until the site answers, so it runs on its own
            	// thread; processDemoRegistration hands what it shows to the UI thread.
            	new Thread(new Runnable() {
            		public void run() {
            			processDemoRegistration();
            		}
            	}).start();
            }

        });

        connect_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Connection.this);
        		 String demo_ip = prefs.getString("demo_server_address", getResources().getString(R.string.demo_ip));
        		 String real_ip = prefs.getString("real_server_address", getResources().getString(R.string.real_ip));
        		
        		String addr = null;
        		String project = null;
        		int port = 0;
        		
        		// Item id 0 is the demo project and 1 the real project; each case reads its own
        		// server preference.
        		switch ((int)proj_spin.getSelectedItemId()) {
        			case 0: //demo
        				{
                			String addr_ip = demo_ip;
        					int splitter = addr_ip.lastIndexOf(":");
        					addr = addr_ip.substring(0, splitter);
        					port = Integer.parseInt(addr_ip.substring(splitter + 1, addr_ip.length()));
        					project = getResources().getString(R.string.demo_project_name);
        				}
        				break;
        			case 1: //real
        				{
                			String addr_ip = real_ip;
        					int splitter = addr_ip.lastIndexOf(":");
        					addr = addr_ip.substring(0, splitter);
        					port = Integer.parseInt(addr_ip.substring(splitter + 1, addr_ip.length()));
        					project = getResources().getString(R.string.real_project_name);
        				}
        			break;
        		}
        		
         		SharedPreferences settings = getSharedPreferences("CybeRoPrefs",Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = settings.edit();
        		// Module records the chosen project; the demo-message case and
        		// saveGcmTokenCompleted read it later.
        		editor.putString("Module", project);
        		editor.commit();
        		
 				String loginStr = String.valueOf(login.getText());
 				
 				// Without a bound service, the click does nothing.
 				if (mBoundService != null) {
 					mBoundService.startTryToConnect(project.toString(), addr, port, loginStr, String.valueOf(password.getText()));
 				}
            }
        });
        
        // run service
        
		startService(new Intent(this, RegistrationIntentService.class));
		// Started explicitly because doBindService binds with flags 0, which does not create the
		// service on its own.
		startService(new Intent(this, MainService.class));
	}

	//----- Private
	
	private void processDemoRegistration(){

  		// Runs on a worker thread. It builds a demo login with EmailManager, sends it as the email
  		// in the registration request, fills the fields from the answer's headers on the UI
  		// thread, and then queues a connect to the demo server. The strings are read up front so
  		// the posted runnables can use them.
  		CharSequence reg_cancel = getResources().getString(R.string.dialog_error_registration);
  		CharSequence error_site = getResources().getString(R.string.error_site);
		EmailManager em = EmailManager.createInstance(this);
		String rlogin = em.createDemoLogin();
		em.createDemoPassword();
		HttpClient httpClient = new DefaultHttpClient();
	    // The login is URL-encoded into the query string.
	    String uri = "https://www.broker.example/system/demo-reg.html?email="+Uri.encode(rlogin);
	    HttpGet httpGet = new HttpGet(uri);
	    try {
			// execute blocks this worker thread; the status and headers are read inside the
			// runnable on the UI thread.
			final HttpResponse response = httpClient.execute(httpGet);
			runOnUiThread(new Runnable() {
				public void run() {
			if (response.getStatusLine().getStatusCode() == 200)
			{
				String demo = null;
				String pass = null;
				Header headerdemo = response.getFirstHeader("x-demo");
				if(headerdemo!=null){
					demo = headerdemo.getValue();
				}
				
				Header headerpass = response.getFirstHeader("x-demo-pwd");
				if(headerpass!=null){
					pass = headerpass.getValue();
				}

				// If x-demo is "1", the password comes from x-demo-pwd; any other x-demo value is
				// itself used as the password. Without x-demo, only the site-error toast is shown.
				// Example: x-demo "abc" fills the fields with the login and "abc".
				if(demo!=null){
					if(demo.equals("1"))
					{
						login.setText(rlogin);
						password.setText(pass);
					}
					else
					{
						login.setText(rlogin);
						password.setText(demo);
					}
				}
				else
				{
		  			Toast.makeText(Connection.this, error_site, Toast.LENGTH_SHORT).show();
				}
			    
			}
			else {
	   			Toast.makeText(Connection.this, reg_cancel, Toast.LENGTH_SHORT).show();
			}
				}
			});
		} catch (IOException e) {
			// The failed request is aborted here; the finally block shuts down the client's
			// connections whether the request succeeded or failed.
			httpGet.abort();
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Connection.this, reg_cancel, Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
		    httpClient.getConnectionManager().shutdown();
		}
		
   		// The demo server's address, as the connect button reads it.
   		String addr_ip = PreferenceManager.getDefaultSharedPreferences(this).getString("demo_server_address", getResources().getString(R.string.demo_ip));
		// This step runs after both outcomes above, with the same colon-and-port rule as the
		// connect button.
		int splitter = addr_ip.lastIndexOf(":");
		
		String addr = addr_ip.substring(0, splitter);
		int port = Integer.parseInt(addr_ip.substring(splitter + 1, addr_ip.length()));
		final String project = getResources().getString(R.string.demo_project_name);
		
		// Posted after the answer's handling, so it reads the login and password set there.
		runOnUiThread(new Runnable() {
			public void run() {
			if (mBoundService != null) {
				mBoundService.startTryToConnect(project.toString(), addr, port, String.valueOf(login.getText()), String.valueOf(password.getText()));
			}
			}
		});
	}
	
	private void setLoginPassword()
	{
		   // Position 0 takes the demo pair and any other position takes the real pair. A null
		   // value from preferences clears the field.
		   if (proj_spin.getSelectedItemPosition() == 0) {
		   		login.setText(login_str);
		   		password.setText(password_str);
		   } 
		   else {
		   		login.setText(real_login_str);
		   		password.setText(real_pass_str);
		   }
	}
	
	private void doBindService() {
		// Flags 0 bind only to a service already started; onCreate starts MainService first.
		bindService(new Intent(this, MainService.class), mConnection, 0);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			// The handler is cleared only if it is still this screen's, so a handler another
			// screen installed is left in place.
			if (mBoundService != null && mBoundService.notifyHandler == mHandler)
				mBoundService.notifyHandler = null;
			unbindService(mConnection);
			mIsBound = false;
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        
        mIsRunning = false;
        
        if (progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.cancel();
        }
        
        doUnbindService();
        
        // Finishing on every pause means the screen does not stay in the back stack after
        // navigating to the positions screen.
        super.finish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        doBindService();
        mIsRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
    	doUnbindService();
    	super.onDestroy();
    }

    @Override
	public void saveGcmTokenCompleted(final SaveGcmTokenCall call) {
    	// Only a call with a result and error 0 marks the token as sent; otherwise the next login
    	// tries again.
    	if (call.hasResult() && call.getError() == 0) {
			// Отмечаем, что токен отправлен на сервер, больше не пытаемся отправить
			SharedPreferences sharedPreferences = getSharedPreferences("CybeRoPrefs",Context.MODE_PRIVATE);
			String prefName = "sentTokenToReal";
    		// The flag is chosen from the saved Module, defaulting to demo, matching the flag the
    		// handler checked before sending.
    		String saved_module = sharedPreferences.getString("Module", getResources().getString(R.string.demo_project_name));
    		if(saved_module.equals(getResources().getString(R.string.demo_project_name)))
    			prefName = "sentTokenToDemo";
			SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(prefName, true);
            editor.apply();
    	}
		
	}

    
}
