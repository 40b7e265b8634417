/*
 * Shows a single coin's name, picture and three prices, and lets the user order it by filling in a
 * contact and delivery form. While the activity is resumed, a timer reloads the coin every 30
 * seconds, and the CoinUpdater/CoinListUpdater callbacks redraw the screen. Form values are read
 * into fields by saveClientData, which also stores most of them in shared preferences so
 * loadClientData can refill the form next time. Pressing buy validates those fields, then posts
 * them over HTTPS on a worker thread and shows a result dialog on the UI thread that closes the
 * activity.
 */
package com.cybero.trader.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.TraderApp;
import com.cybero.trader.model.CoinData;
import com.cybero.trader.model.CoinListUpdater;
import com.cybero.trader.model.CoinUpdater;
import com.cybero.trader.model.GeoRegion;
import com.cybero.trader.model.InputFilterMinMax;
import com.cybero.trader.transport.TLSSocketFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CoinOrder extends ActivityEx implements CoinUpdater, CoinListUpdater {
	/**
	 * Looked up from the application by the id passed in the intent; the image listener and the
	 * refresh path both read and update it.
	 */
	private CoinData m_CoinData;
	/**
	 * Set once an image has been shown or requested, so a pending download is not requested again
	 * on every refresh.
	 */
	private boolean m_BitmapLoaded;
	/**
	 * Non-null only between startTimer and cancelTimer; m_IsResumed gates creating it, so no
	 * reloads run while paused.
	 */
	private CountDownTimer m_Timer;
	private boolean m_IsResumed;
	
	/**
	 * These client fields are filled from the form by saveClientData and read by sendHttpsRequest
	 * on a worker thread.
	 */
	private int m_Quantity;
	private String m_FirstName;
	private String m_Patronymic;
	private String m_Phone;
	private String m_Email;
	private int m_RegionCode;
	private String m_Address;
	private String m_Comment;
	/**
	 * Stays null on failure; the UI-thread runnable in sendHttpsRequest picks the dialog from it.
	 */
	private String m_OrderID;
	
	/**
	 * Backs the region spinner, so a spinner position is an index into this list.
	 */
	ArrayList<GeoRegion> m_Regions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_order);

    	customizeActionBar();
    	initSideBar();

        TraderApp app = (TraderApp)getApplication(); 
        Bundle extras = getIntent().getExtras();
        // Requires the starting intent to carry extras; a missing "coin_id" key yields 0.
        int id = extras.getInt("coin_id"); 
        m_CoinData = app.getCoin(id);
        
        m_Regions = GeoRegion.getRegions(this);            
		ArrayAdapter<GeoRegion> dataAdapter = 
				new ArrayAdapter<GeoRegion>(this, android.R.layout.simple_spinner_item, m_Regions);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner)findViewById(R.id.client_region);
		spinner.setAdapter(dataAdapter);

        final Button button = (Button)findViewById(R.id.buy_coin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendBuyCoinRequest();
            }
        });

        // The price value and its label both show the same hint, so either tap target works.
        TextView priceClubView = (TextView)findViewById(R.id.coin_price_club);
        priceClubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showClubPriceHint();
            }
        });
        TextView priceClubLabelView = (TextView)findViewById(R.id.coin_price_club_label);
        priceClubLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showClubPriceHint();
            }
        });
        TextView priceBackView = (TextView)findViewById(R.id.coin_price_back);
        priceBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showPriceBackHint();
            }
        });
        TextView priceBackLabelView = (TextView)findViewById(R.id.coin_price_back_label);
        priceBackLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showPriceBackHint();
            }
        });
        
        // The spinner adapter must be set before this, because loadClientData selects a spinner
        // position. updateCoinData starts no timer here, since m_IsResumed is still false before
        // onResume.
        loadClientData();
        updateCoinData();
    }
	
    /**
     * Redraws name, image and prices from m_CoinData, then ensures the refresh timer runs; every
     * update callback ends up here.
     */
    private void updateCoinData() {
	    TextView nameView = (TextView)findViewById(R.id.coin_name);
	    	
	    nameView.setText(m_CoinData.getName());
	    
	    // A cached bitmap is shown directly. Otherwise the download is requested only once, and
	    // its listener caches the bitmap and calls updateCoin, which re-enters here and takes this
	    // first branch.
	    if (m_CoinData.getThumbnailBitmap() != null) {
	    	m_BitmapLoaded = true;
		    ImageView coinImage = (ImageView)findViewById(R.id.coin_image);
		    coinImage.setImageBitmap(m_CoinData.getThumbnailBitmap());
	    } else if (!m_BitmapLoaded) {
	    	m_BitmapLoaded = true;
	    	ImageLoader.getInstance().loadImage(m_CoinData.getThumbnail(), 
	    			new SimpleImageLoadingListener() {
			        @Override
			        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        	m_CoinData.setThumbnailBitmap(loadedImage);
			        	updateCoin();
			        }
				});
	    }

	    TextView priceView = (TextView)findViewById(R.id.coin_price);
	    priceView.setText(CoinData.formatPrice(m_CoinData.getPrice(), "-"));

	    TextView priceClubView = (TextView)findViewById(R.id.coin_price_club);
	    priceClubView.setText(CoinData.formatPrice(m_CoinData.getClubPrice(), "-"));

	    TextView priceBackView = (TextView)findViewById(R.id.coin_price_back);
	    priceBackView.setText(CoinData.formatPrice(m_CoinData.getPriceBack(), "-"));

	    startTimer();
    }

    private void startTimer() {
    	if (m_Timer == null && m_IsResumed) {
    		// 31536000000 ms is 365 days, so the timer effectively never finishes and just ticks
    		// every 30000 ms (30 s) until cancelled.
    		m_Timer = new CountDownTimer(31536000000L, 30000) {
    		     public void onTick(long millisUntilFinished) {
    		    	 loadCoin();
    		     }
    		 
    		     public void onFinish() {
    		     }
    		};
    		m_Timer.start();
    	}
    }
    
	/**
	 * Passes the coin id and this activity to LoadCoinListTask and executes it for each timer
	 * tick.
	 */
	private void loadCoin() {
		LoadCoinListTask loadCoinListTask = new LoadCoinListTask(m_CoinData.getID(), this);
		loadCoinListTask.execute();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Clearing the flag and nulling the timer here lets onResume build a fresh timer; saving
    	// keeps typed form values across pauses.
    	m_IsResumed = false;
    	cancelTimer();
    	saveClientData();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Must be set before updateCoinData so that startTimer's check passes and the 30-second
    	// refresh resumes.
    	m_IsResumed = true;
    	updateCoinData();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	cancelTimer();
    }
    
    /**
     * Nulling the reference is what allows startTimer to create a new timer later.
     */
    private void cancelTimer() {
    	if (m_Timer != null) {
    		m_Timer.cancel();
    		m_Timer = null;
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.coin_menu, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ok = true;
        int id = item.getItemId();

        // Exit stops MainService, sends the user to the home screen and finishes this activity;
        // other items go to the base class.
        if (id == R.id.exit) {
	    	Intent finish = new Intent(this, MainService.class);
	        stopService(finish);
	        
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

            super.finish();
        } else {
        	ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }
    
	/**
	 * Refills the form from preferences, using empty strings and region 0 when nothing was stored
	 * yet.
	 */
	private void loadClientData() {
		SharedPreferences preferences = getSharedPreferences("CybeRoPrefs", MODE_PRIVATE);
		
		// Quantity is never stored, so it always restarts at 1; the EditText gets an
		// InputFilterMinMax built with bounds 1 and 1000.
		m_Quantity = 1;
		EditText editText = (EditText)findViewById(R.id.coin_quantity);
		editText.setText("1");
		editText.setFilters(new InputFilter[]{ new InputFilterMinMax(1, 1000)});

		m_FirstName = preferences.getString("zmd_first_name", "");
		editText = (EditText)findViewById(R.id.client_first_name);
		editText.setText(m_FirstName);

		m_Patronymic = preferences.getString("zmd_patronymic", "");
		editText = (EditText)findViewById(R.id.client_patronymic);
		editText.setText(m_Patronymic);

		m_Phone = preferences.getString("zmd_phone", "");
		editText = (EditText)findViewById(R.id.client_phone);
		editText.setText(m_Phone);

		m_Email = preferences.getString("zmd_email", "");
		editText = (EditText)findViewById(R.id.client_email);
		editText.setText(m_Email);

		// The stored value is a region id, not a position; getRegionIndex converts it.
		m_RegionCode = preferences.getInt("zmd_region", 0);
		int spinnerPos = getRegionIndex(m_RegionCode);
		Spinner spinner = (Spinner)findViewById(R.id.client_region);
		spinner.setSelection(spinnerPos);

		m_Address = preferences.getString("zmd_address", "");
		editText = (EditText)findViewById(R.id.client_address);
		editText.setText(m_Address);
	}
	
	/**
	 * Linear search for the region with the given id. Without a match it returns 0, e.g. an id
	 * found nowhere selects the first spinner entry.
	 */
	private int getRegionIndex(int regionID) {
		int ind = 0;		
		for (int i = 0; i < m_Regions.size(); i++) {
			GeoRegion gr = m_Regions.get(i);
			if (gr.getId() == regionID) {
				ind = i;
				break;
			}
		}
		return ind;
	}    

	/**
	 * Copies every form field into the member fields that sendHttpsRequest uses. Names, phone,
	 * email, region and address are also written to preferences; quantity and comment live only in
	 * the fields.
	 */
	private void saveClientData() {
		SharedPreferences preferences = getSharedPreferences("CybeRoPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		EditText editText = (EditText)findViewById(R.id.coin_quantity);
		try {
			m_Quantity = Integer.parseInt(editText.getText().toString());
		} catch (NumberFormatException e) {
			// empty or invalid quantity falls back to the default of one
			m_Quantity = 1;
		}

		editText = (EditText)findViewById(R.id.client_first_name);
		m_FirstName = editText.getText().toString();
		editor.putString("zmd_first_name", m_FirstName);

		editText = (EditText)findViewById(R.id.client_patronymic);
		m_Patronymic = editText.getText().toString();
		editor.putString("zmd_patronymic", m_Patronymic);

		editText = (EditText)findViewById(R.id.client_phone);
		m_Phone = editText.getText().toString();
		editor.putString("zmd_phone", m_Phone);

		editText = (EditText)findViewById(R.id.client_email);
		m_Email = editText.getText().toString();
		editor.putString("zmd_email", m_Email);

		// Needs a selected item; getSelectedItem returns null when the region list is empty.
		Spinner spinner = (Spinner)findViewById(R.id.client_region);
		GeoRegion gr = (GeoRegion)spinner.getSelectedItem();
		m_RegionCode = gr.getId();
		editor.putInt("zmd_region", m_RegionCode);

		editText = (EditText)findViewById(R.id.client_address);
		m_Address = editText.getText().toString();
		editor.putString("zmd_address", m_Address);

		editText = (EditText)findViewById(R.id.client_comment);
		m_Comment = editText.getText().toString();

		// commit writes synchronously, so the values are on disk before this returns.
		editor.commit();
    }    
	
	private void showClubPriceHint() {
    	Toast toast = Toast.makeText(this, R.string.club_price_hint, Toast.LENGTH_LONG);
    	toast.show();
	}
		
	private void showPriceBackHint() {
       	Toast toast = Toast.makeText(this, R.string.price_back_hint, Toast.LENGTH_LONG);
    	toast.show();
	}
	
	/**
	 * Reads the form first, then checks the fields in a fixed order and shows a toast only for the
	 * first failure. For example, an empty patronymic and a malformed email report only the
	 * patronymic.
	 */
	private void sendBuyCoinRequest() {
		saveClientData();
		
		if (m_FirstName.isEmpty()) {
	       	Toast toast = Toast.makeText(this, "Необходимо указать имя.", Toast.LENGTH_LONG);
	    	toast.show();
		} else if (m_Patronymic.isEmpty()) {
	       	Toast toast = Toast.makeText(this, "Необходимо указать отчество.", Toast.LENGTH_LONG);
	    	toast.show();
		} else if (m_Phone.isEmpty()) {
	       	Toast toast = Toast.makeText(this, "Необходимо указать телефон.", Toast.LENGTH_LONG);
	    	toast.show();
		} else if (m_Email.isEmpty()) {
	       	Toast toast = Toast.makeText(this, "Необходимо указать e-mail.", Toast.LENGTH_LONG);
	    	toast.show();
		} else if (m_Address.isEmpty()) {
	       	Toast toast = Toast.makeText(this, "Необходимо указать адрес.", Toast.LENGTH_LONG);
	    	toast.show();
		} else if (!Patterns.EMAIL_ADDRESS.matcher(m_Email).matches()) {
	       	Toast toast = Toast.makeText(this, "Недопустимый e-mail.", Toast.LENGTH_LONG);
	    	toast.show();
		} else 
			// The request blocks until the shop answers, so it runs on its own thread.
			new Thread(new Runnable() {
				public void run() {
					sendHttpsRequest();
				}
			}).start();
	}

	/**
	 * Both callbacks ignore their arguments and just redraw from m_CoinData.
	 */
	@Override
	public void updateCoin() {
    	updateCoinData();
	}

	/**
	 * The coinList argument is not read; the screen is redrawn from m_CoinData as it stands.
	 */
	@Override
	public void updateCoinList(ArrayList<CoinData> coinList) {
    	updateCoinData();
	}

	/**
	 * Posts the order, off the main thread, and shows a dialog with the result on the UI thread;
	 * m_OrderID decides which dialog is shown.
	 */
	private void sendHttpsRequest() {
		try {
			URL url = new URL("https://shop.example/buy/");
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			// Connections use TLSSocketFactory for their sockets instead of the default factory.
			connection.setSSLSocketFactory(new TLSSocketFactory());
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
					
			// Uri.Builder is used only to build a form-encoded body of key=value pairs, not a URL.
			Uri.Builder uriBuilder = new Uri.Builder()
				.appendQueryParameter("product_id", Integer.toString(m_CoinData.getID()))
	            .appendQueryParameter("firstname", m_FirstName)
	            .appendQueryParameter("patronymic", m_Patronymic)
	            .appendQueryParameter("phone", m_Phone)
	            .appendQueryParameter("email", m_Email)
	            .appendQueryParameter("address", m_Address)
	        	.appendQueryParameter("zone_id", Integer.toString(m_RegionCode))
	            .appendQueryParameter("quantity", Integer.toString(m_Quantity))
	            .appendQueryParameter("source", "android");
			
			// Comment and login are added only when present and non-empty; the other parameters
			// are always sent, even when blank.
			if (m_Comment != null && !m_Comment.isEmpty())
				uriBuilder.appendQueryParameter("comment", m_Comment);
			
			String login = ((TraderApp)getApplication()).getCurrentLogin();	 
			if (login != null && !login.isEmpty())
				uriBuilder.appendQueryParameter("login", login);
	        
			// getEncodedQuery gives the percent-encoded body, e.g.
			// "product_id=5&firstname=...&source=android".
			String query = uriBuilder.build().getEncodedQuery();

	        // The body is written and the stream closed before connect and getInputStream, which
	        // then sends the request and waits for the reply.
	        OutputStream os = connection.getOutputStream();
	        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	        writer.write(query);
	        writer.flush();
	        writer.close();
	        os.close();
	         
	        connection.connect();
	        
	        InputStream inputStream = connection.getInputStream();
	         
	        StringBuilder buffer = new StringBuilder();
	        String inputString;
	        
	        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
	        while ((inputString = bufferedReader.readLine()) != null) {
	            buffer.append(inputString);
	        }
	        
	        String result = buffer.toString();
	        
	        JSONObject jsonObj = new JSONObject(result);
	        // A missing or non-boolean "result" throws JSONException, which the catch below turns
	        // into a null m_OrderID.
	        boolean boolResult = jsonObj.getBoolean("result");	        

	        // optString with a null fallback leaves m_OrderID null when "order_id" is absent.
	        if (boolResult) 
	        	m_OrderID = jsonObj.optString("order_id", null);

        } catch(Exception ex) {
        	// Any failure, including timeouts, HTTP errors thrown by getInputStream and bad JSON,
        	// ends in the error dialog.
        	m_OrderID = null;
        	ex.printStackTrace();
        }
		
		// Dialogs must be created on the UI thread, so the result is posted there after the
		// network work finishes.
		runOnUiThread(new Runnable() {
			public void run() {
				if (m_OrderID == null) 
					makeDialog("Произошла ошибка при размещении заказа.", "Заказ монет", false).show();
				else 
					makeDialog(String.format("Заказ № B%s успешно размещен.", m_OrderID), "Заказ монет", true).show();
			}
		});
	}

	/**
	 * Builds a non-cancellable dialog whose icon shows success or error. Its only button closes
	 * both the dialog and the activity, so the screen ends after any order attempt.
	 */
	private Dialog makeDialog(String msg, String title, boolean ok) {
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
    	ad.setTitle(title);
    	ad.setMessage(msg);
    	ad.setCancelable(false); // This blocks the 'BACK' button
    	if (ok) 
    		ad.setIcon(android.R.drawable.ic_dialog_info);
    	else
        	ad.setIcon(android.R.drawable.ic_dialog_alert);
    	// finish runs for success and error alike, returning to the previous screen.
    	ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			finish();  
    			}
    		});
    	return ad.create();
    }
}
