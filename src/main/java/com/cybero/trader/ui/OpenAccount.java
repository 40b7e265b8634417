/*
 * Collects surname, first name, phone, email and three pictures, then submits them as an XML form
 * and as an email with the pictures attached. Text fields go to the "CybeRoPrefs" preferences in
 * onPause and come back in onCreate. onActivityResult stores each picture's content URI under
 * t1–t3, used to redraw the buttons, and its file path under path1–path3, which the send handler
 * attaches. MainService is started in onCreate, bound in onResume and unbound in onDestroy, and
 * sending needs it bound. Send probes the network on a worker thread, then validates, runs
 * SetRealCall with the service's trader data and opens the email intent on the UI thread.
 */
package com.cybero.trader.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.Data;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.calls.SetRealCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class OpenAccount extends ActivityEx  {

	 /**
	  * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
	  * of the three slots (button, tN key, pathN key) receives the chosen picture.
	  */
	 private static final int SELECT_PICTURE1 = 1;
	 private static final int SELECT_PICTURE2 = 2;
	 private static final int SELECT_PICTURE3 = 3;
	 
	 private ImageButton ib1;
	 private ImageButton ib2;
	 private ImageButton ib3;
	 
	 
	 /**
	  * Set from the picked image's resolved file path in onActivityResult; the send handler reads
	  * the paths from preferences rather than from these fields.
	  */
	 private String path1;
	 private String path2;
	 private String path3;
	 
	 private EditText m_name_edit;
	 private EditText m_familt_edit;
	 private EditText m_numer_edit;
	 private EditText m_mail_edit;
	 /**
	  * Filled on each send click: FIO is "surname name", and text is the XML that createXml builds
	  * from these values.
	  */
	 private String FIO;
	 private String number;
	 private String mail;
	 private StringBuilder text;
	 
	 private Button m_send;
	 
	 /**
	  * Set by mConnection when the bind completes and cleared on disconnect; a null value makes
	  * the send handler report a connection error.
	  */
	 private MainService mBoundService;

	 private SetRealCall src;
	 
	 
	@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.open_account);
    customizeActionBar();
    
    
    // Mode 0 is the private mode; the same "CybeRoPrefs" file is read and written by onPause,
    // onActivityResult and the send handler.
    final SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
    
    
    //Наблюдаем за кнопками выбора файла
    ib1 =(ImageButton)findViewById(R.id.ButtonView1);
    // t1 holds the content URI string stored by onActivityResult for slot 1. If it is missing, or
    // the URI can no longer be opened or decoded, the button shows the camera placeholder instead.
    String t1 = settings.getString("t1", null);
    if(t1 !=null)
    {
    
    String text = t1.toString();
    
    if (readBitmap(Uri.parse(text))!=null)
    {
    
    	ib1.setImageBitmap(readBitmap(Uri.parse(text)));
    	ib1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    
    } else
    {
    	
    	ib1.setImageResource(R.drawable.camera);
    	ib1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }
    
    
    } else
    {
    	
    	ib1.setImageResource(R.drawable.camera);
    	ib1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	
    }
    
    // Opens a picker for any image type; the result comes back to onActivityResult tagged with
    // SELECT_PICTURE1.
    ib1.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
         
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), OpenAccount.SELECT_PICTURE1);   
          
        }
    });
    
    
    // Slot 2 repeats slot 1's restore-and-pick steps with key t2 and request code SELECT_PICTURE2.
    ib2 =(ImageButton)findViewById(R.id.ButtonView2);
    String t2 = settings.getString("t2", null);
    if(t2 !=null)
    {
    
    String text = t2.toString();
        
    if (readBitmap(Uri.parse(text))!=null)
    {
    
    	ib2.setImageBitmap(readBitmap(Uri.parse(text)));
    	ib2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    
    } else
    {
    	
    	ib2.setImageResource(R.drawable.camera);
    	ib2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }
    
    
    } else
    {
    	
    	ib2.setImageResource(R.drawable.camera);
    	ib2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	
    }
    
    ib2.setOnClickListener(new View.OnClickListener() {
    
        @Override
        public void onClick(View v) {
        		
              Intent photoPickerIntent = new Intent();
              photoPickerIntent.setType("image/*");
              photoPickerIntent.setAction(Intent.ACTION_PICK);
              startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), OpenAccount.SELECT_PICTURE2);
            
        }
    });
    
    
    // Slot 3 does the same with key t3 and SELECT_PICTURE3.
    ib3 =(ImageButton)findViewById(R.id.ButtonView3);
    String t3 = settings.getString("t3", null);
    if(t3 !=null)
    {
    
    String text = t3.toString();
        
    
    if (readBitmap(Uri.parse(text))!=null)
    {  
    	ib3.setImageBitmap(readBitmap(Uri.parse(text)));
    	ib3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	
    
    } else
    {
    	
    	ib3.setImageResource(R.drawable.camera);
    	ib3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }
    
    
    } else
    {
    	
    	ib3.setImageResource(R.drawable.camera);
    	ib3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	
    }
    
    ib3.setOnClickListener(new View.OnClickListener() {
    
        @Override
        public void onClick(View v) {
        	Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), OpenAccount.SELECT_PICTURE3);
            
             
        }
    });
    
  
     
 	
    
    
    //Наблюдаем за полями ввода
    
    m_name_edit = (EditText) findViewById(R.id.editName);
 	m_familt_edit = (EditText) findViewById(R.id.editFamily);
 	m_numer_edit =(EditText) findViewById(R.id.editPhone);
 	m_mail_edit = (EditText) findViewById(R.id.editMail);


	String call_button_text = getResources().getString(R.string.text_call_btn).toString();
			
	m_send = (Button) findViewById (R.id.send_open_account);

	
	// Each field is restored only if onPause saved a value for it; a missing key leaves the
	// layout's default text.
	String saved_string_name_edit = settings.getString("m_name_edit", null);
    if(saved_string_name_edit !=null){
     
        	m_name_edit.setText(saved_string_name_edit);

    }
    
    String saved_string_familt_edit = settings.getString("m_familt_edit", null);
    if(saved_string_familt_edit !=null){
       
       	m_familt_edit.setText(saved_string_familt_edit);

    }
    
    
    String saved_string_numer_edit = settings.getString("m_numer_edit", null);
    if(saved_string_numer_edit !=null){
    	
       	m_numer_edit.setText(saved_string_numer_edit);

    }

    
    String saved_string_mail_edit = settings.getString("m_mail_edit", null);
    if(saved_string_mail_edit !=null){
  
    	m_mail_edit.setText(saved_string_mail_edit);

    }
    
    // On API levels above 5 this overwrites the mail value restored above with the result of
    // EmailManager.createDemoLogin, so a saved address is replaced on those devices.
    if(Build.VERSION.SDK_INT > 5 )
    {

    	EmailManager em = EmailManager.createInstance(this);
    	String rlogin = em.createDemoLogin();
    	m_mail_edit.setText(rlogin);
    }

    // Starting the service here matters because doBindService binds with flags 0, which does not
    // create the service; without a running service the bind does not connect and mBoundService
    // stays null.
    startService(new Intent(this, MainService.class));
    
    
    m_send.setOnClickListener(new View.OnClickListener()
    {
    	@Override
    	public void onClick(View v)
    	{
    		
    		CharSequence open_account_ok = getResources().getString(R.string.open_account_ok);
    		CharSequence open_account_cancel = getResources().getString(R.string.open_account_cancel);
    		CharSequence err_connection_da = getResources().getString(R.string.err_connection_da);
    		       		
    		
    		
    		if (m_name_edit.getText().toString()!=null && m_familt_edit.getText().toString()!=null && m_numer_edit.getText().toString()!=null && m_mail_edit.getText().toString()!=null)
    		{
    			// For surname "Smith" and name "Anna", FIO becomes "Smith Anna"; the XML is
    			// rebuilt on every click from the current field values.
    			FIO = m_familt_edit.getText().toString()+" "+m_name_edit.getText().toString();
            	number = m_numer_edit.getText().toString();
            	mail = m_mail_edit.getText().toString();
   
            	
            	text = createXml(FIO,mail,number);
    		}
    		
    		// The probe blocks until the site answers, so it runs on its own thread and the rest
    		// goes on on the UI thread. An unbound service counts as no connection.
    		new Thread(new Runnable() {
    			public void run() {
    		// Runs on the worker thread; only the boolean result crosses back to the UI thread,
    		// where the views and mBoundService are read.
    		final boolean online = getConnect();
    		runOnUiThread(new Runnable() {
    			public void run() {
    		if (online && mBoundService != null)
    		{
    			
    			// Name and phone must be non-empty (number and the phone field hold the same text
    			// here); surname and mail may be empty and still pass.
    			if (text == null || number.length() == 0 || m_name_edit.getText().length()==0 || m_numer_edit.getText().length()==0 )
            	 {
            	
            	    Toast.makeText(OpenAccount.this, open_account_cancel , Toast.LENGTH_SHORT).show(); 	
            	 
            	 } else {
        		
    	            // ACTION_SEND_MULTIPLE is used because three attachments go into EXTRA_STREAM
    	            // below.
    	            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    	            String subject = "";
    	            String extra_text = "";
    	            String mail ="";
    	        
    	            
    	            String locale = getResources().getConfiguration().locale.getLanguage();
    					
    					// The Russian locale builds a longer body, with text1 and text2 before and
    					// text6 after the surname, name and phone lines; other locales send only
    					// the text3–text5 lines. The recipient is text8 either way.
    					if(locale.equals("ru")) // определяем используемый язык
    					{
    							 subject = getResources().getString(R.string.subject).toString();
    				    		 extra_text = getResources().getString(R.string.text1).toString()+'\n'+getResources().getString(R.string.text2).toString()+'\n'+getResources().getString(R.string.text3).toString()+m_familt_edit.getText().toString()+'\n'
    				    			 				   +getResources().getString(R.string.text4).toString()+m_name_edit.getText().toString()+'\n'
    				    			 				   +getResources().getString(R.string.text5).toString()+m_numer_edit.getText().toString()+'\n'
    				    			 				   +getResources().getString(R.string.text6).toString()+m_familt_edit.getText().toString()+".";
    				    		 
    				    		 mail = getResources().getString(R.string.text8).toString();
    	
    					}else // если иностранная локаль, то исключаем из списка рег. документы
    					{
    							 subject = getResources().getString(R.string.subject).toString();
    				    		 extra_text = '\n'
    		    			 				   +getResources().getString(R.string.text3).toString()+m_familt_edit.getText().toString()+'\n'
    		    			 				   +getResources().getString(R.string.text4).toString()+m_name_edit.getText().toString()+'\n'
    		    			 				   +getResources().getString(R.string.text5).toString()+m_numer_edit.getText().toString()+'\n';
    				    		 
    				    		 mail = getResources().getString(R.string.text8).toString();
    					}
    	            
    	       
    				emailIntent.setType("plain/text");
    			    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
    			                new String[]{mail});
    			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, extra_text);
    				  
    				
    				
    				// The paths come from preferences, not from the path fields, so pictures
    				// chosen before the activity was recreated are still found.
    				SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
    					
    				String path1 = settings.getString("path1", null);
    		 	    String path2 = settings.getString("path2", null);
    		 	    String path3 = settings.getString("path3", null);
    		 	    
    		 	    
    		 	    
    		 	    // All three slots must have a stored path. SharedPreferences treats putString
    		 	    // with null as removal, so a picture whose file path getRealPathFromURI could
    		 	    // not resolve also ends in the foto_nofound branch.
    		 	    if(path1!=null  && path2 != null && path3 != null )
    		 	    {
    		 	    
    					// A stored path under "/mnt/" loses "/mnt", so "/mnt/sdcard/a.jpg" becomes
    					// "/sdcard/a.jpg"; other paths stay as they are.
    					String newpath1 = path1.startsWith("/mnt/") ? path1.substring(4) : path1;
    					String newpath2 = path2.startsWith("/mnt/") ? path2.substring(4) : path2;
    					String newpath3 = path3.startsWith("/mnt/") ? path3.substring(4) : path3;
    					  
    					  ArrayList<Uri> list = new ArrayList<Uri>();
    					  
    					  String[] arr = { newpath1, newpath2, newpath3};
    					  
    					  // The same list object is put as EXTRA_STREAM on each pass, so after the
    					  // loop the extra holds all three file URIs in slot order.
    					  for (int i = 0; i < arr.length; i++)
    					  {				    		 
    						  
    						  list.add(Uri.fromFile(new File(arr[i])));
    						  emailIntent.putExtra(Intent.EXTRA_STREAM,list);
    					  }
    					  
    					ArrayList<Uri> uris = new ArrayList<Uri>();
    					uris.add(Uri.parse("file://"+newpath1));
    					uris.add(Uri.parse("file://"+newpath2));
    					uris.add(Uri.parse("file://"+newpath3));
    					
    					
    					
    					
    					// The XML form goes to SetRealCall, executed with the trader Data from the
    					// bound service. The success toast follows without reading any outcome
    					// from src, and then the email app is opened with the attachments.
    					src = new SetRealCall(text);
    		        	 	        	
    		        	 Data data = mBoundService.getTrader();    		        	 
    		        	 src.execute(data);
    		        	 
    		        	 
    		        	 Toast.makeText(OpenAccount.this, open_account_ok , Toast.LENGTH_SHORT).show();
    		        	 
    		        	 
    		        	 startActivity(emailIntent);
    		        	            	    
    				
    		 	    } else
    		 	    {
    		 	    	
    		 	    	// Reached when at least one of path1–path3 is absent from preferences.
    		 	    	CharSequence foto_nofound = getResources().getString(R.string.foto_nofound);
    			    	
    			    	Toast.makeText(OpenAccount.this, foto_nofound , Toast.LENGTH_SHORT).show();
    		 	    }
    		                     
                 }
    		} else
			{
			
    			// Shown when the probe failed or the service was not bound at the moment the
    			// result came back.
    			Toast.makeText(OpenAccount.this, err_connection_da , Toast.LENGTH_SHORT).show();

			}
    			}
    		});
    			}
    		}).start();
    	}
    	
    		
    	
    });
    
}


/**
 * Returns true only when a GET to the fixed address answers with status 200; an IOException aborts
 * the request and yields false. The connection manager is shut down on both paths, so each call
 * uses a fresh client. The call blocks, which is why the send handler runs it off the UI thread.
 */
public boolean getConnect() 
{
	HttpClient httpClient = new DefaultHttpClient();
	String uri = "http://ya.ru";
	HttpGet httpGet = new HttpGet(uri);
	HttpResponse httpResponse;
	boolean find = false;
	try {
	     httpResponse = httpClient.execute(httpGet);
	     if (httpResponse.getStatusLine().getStatusCode() == 200)
	    	 find = true;
	} catch (IOException e) {
	     httpGet.abort();
	     e.printStackTrace();
	     return false;
						
	} finally {
	     httpClient.getConnectionManager().shutdown();
	}
							 
		return find;
}
	 

/**
 * Builds a fixed one-line XML form with russian set to 1 and paymentKind BANK. The three values
 * are HTML-escaped, so "Smith & Co" becomes "Smith &amp; Co", and String.valueOf turns a null
 * argument into the text "null". The builder itself is returned and kept in the text field.
 */
public StringBuilder createXml(String FIO, String mail, String number)
{
   
    StringBuilder sb = new StringBuilder();

	sb.append("<?xml version='1.0' encoding='utf-8'?>");
	sb.append("<form>");
	sb.append("<name>"+TextUtils.htmlEncode(String.valueOf(FIO))+"</name>");
	sb.append("<russian>1</russian>");
	sb.append("<paymentKind>BANK</paymentKind>");
	sb.append("<contacts>");
	sb.append("<contacts.phone>"+TextUtils.htmlEncode(String.valueOf(number))+"</contacts.phone>");
	sb.append("<contacts.email>"+TextUtils.htmlEncode(String.valueOf(mail))+"</contacts.email>");
	sb.append("</contacts>");
	sb.append("</form>");
						
	return sb;
}



/**
 * Saves the four text fields on every pause with a synchronous commit, so onCreate can refill them
 * next time; pictures are saved separately when they are picked.
 */
protected void onPause()
{
	super.onPause();
	
	SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
    SharedPreferences.Editor editor = settings.edit();
	
	editor.putString("m_name_edit", m_name_edit.getText().toString());	
	editor.putString("m_familt_edit", m_familt_edit.getText().toString());
	editor.putString("m_numer_edit", m_numer_edit.getText().toString());
	editor.putString("m_mail_edit", m_mail_edit.getText().toString());
	editor.commit();
	
	}

protected void onStop()
{
	super.onStop();
	
}

/**
 * Binding on each resume lets mConnection refresh mBoundService; mIsBound is set true whatever
 * bindService returns.
 */
protected void onResume()
{
	super.onResume();
	
		
	doBindService();
}

/**
 * Unbinding comes before super.onDestroy, so the connection is released while the activity is
 * still valid; doUnbindService skips it if no bind was recorded.
 */
protected void onDestroy()
{
	doUnbindService();
	
	super.onDestroy();
	
	

}
	
/**
 * Flags 0 mean this bind attaches to the service started in onCreate instead of creating it.
 */
private void doBindService()
{
	
	bindService(new Intent(this, MainService.class), mConnection, 0);
    
    mIsBound = true;
}
    
private void doUnbindService()
{
    if (mIsBound)
    {
                           
        unbindService(mConnection);

        mIsBound = false;
    }
}

/**
 * Returns the DATA column of the first row, or null when the provider gives no cursor or no DATA
 * column. managedQuery ties the cursor to this activity's lifecycle; an empty result makes
 * getString throw.
 */
public String getRealPathFromURI(Uri contentUri) 
{
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    if (column_index < 0)
    	return null;
    cursor.moveToFirst();
    return cursor.getString(column_index);
}

/**
 * Guards doUnbindService so unbindService is called only after doBindService has run.
 */
boolean mIsBound=false;
private ServiceConnection mConnection = new ServiceConnection()
{
    // Runs on the main thread when the bind completes. A trader with no accounts sends the user to
    // the Connection activity, while this one stays open.
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        mBoundService = ((MainService.LocalBinder)service).getService();
        if (mBoundService.getTrader().getAccounts().size() == 0) {
        	Intent intent = new Intent(OpenAccount.this, Connection.class);
        	startActivity(intent);
        }
    }

    // Clearing the reference makes later sends show the connection error instead of using a
    // disconnected service.
    public void onServiceDisconnected(ComponentName className)
    {
        mBoundService = null;
    }
};



/**
 * Only a successful pick whose data URI decodes to a bitmap changes anything. A cancelled pick
 * does nothing, and an undecodable file shows incorrect_format_file and keeps the previous
 * picture.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{

	
	 SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
     SharedPreferences.Editor editor = settings.edit();
	
	if (resultCode == RESULT_OK) 
	{
		
		
		Uri selectedImageUri = data.getData();
	    if (selectedImageUri != null) 
	    {
	    	
	        Bitmap bitmap = readBitmap(selectedImageUri);
	       	       
	        if (bitmap!=null)
	        {
	       	        	
	        	// The request code picks the slot. For each slot, the URI string goes under tN for
	        	// redrawing in onCreate and the resolved path under pathN for the email, both
	        	// committed before the button is updated.
	        	if (requestCode == SELECT_PICTURE1) 
	        	{
	        		editor.putString("t1", selectedImageUri.toString());
	        		
	        		path1 = getRealPathFromURI(selectedImageUri);
	        		editor.putString("path1", path1);
	        		
	        		editor.commit();
	        		
	        		ib1.setImageBitmap(bitmap);
	        		ib1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        	}
	        	
	        	if (requestCode == SELECT_PICTURE2) 
	        	{
	        		editor.putString("t2", selectedImageUri.toString());
	        		
	        		path2 = getRealPathFromURI(selectedImageUri);
	        		editor.putString("path2", path2);
	        		
	        		editor.commit();
	        		
	        		ib2.setImageBitmap(bitmap);
	        		ib2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        	}
	        	
	        	if (requestCode == SELECT_PICTURE3) 
	        	{
	        		editor.putString("t3", selectedImageUri.toString());
	        		
	        		path3 = getRealPathFromURI(selectedImageUri);
	        		editor.putString("path3", path3);
	        		
	        		editor.commit();
	        		
	        		ib3.setImageBitmap(bitmap);
	        		ib3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        	}
	        	
	        
	        	
	        } else
	        {
	        		        	
	        	CharSequence incorrect_format_file = getResources().getString(R.string.incorrect_format_file);
	
	        	Toast.makeText(this, incorrect_format_file, Toast.LENGTH_SHORT).show();
	        	
	        	
	        }
	    }
	}

}


/**
 * Opens the URI through the content resolver and decodes it downsampled; returns null if the URI
 * cannot be opened or the data is not a decodable image.
 */
public Bitmap readBitmap(Uri selectedImage) 
{

    Bitmap bm = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The decoder rounds inSampleSize down to a power of two, so 5 acts as 4: a 2000×1600 picture
    // decodes to about 500×400.
    options.inSampleSize = 5;
    AssetFileDescriptor fileDescriptor = null;
    try 
    {
        fileDescriptor = getContentResolver().openAssetFileDescriptor( selectedImage, "r");
        
    } catch (FileNotFoundException e) 
    {
        e.printStackTrace();
    } finally
    {
        if (fileDescriptor != null) 
        {
            try 
            {
                bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                // The descriptor is closed only after decoding, so it stays valid while
                // BitmapFactory reads it.
                fileDescriptor.close();
            } catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
    }
    return bm;
}

/**
 * Back always starts the Connection activity and finishes this one instead of popping the stack;
 * onPause still saves the fields on the way out.
 */
@Override
public void onBackPressed() 
{
	Intent intent = new Intent(OpenAccount.this, Connection.class);
	startActivity(intent);
	finish();
}

}
