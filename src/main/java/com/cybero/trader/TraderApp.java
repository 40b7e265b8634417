/*
 * Application object created before any activity, holding state shared across screens: a coin
 * cache kept both as an id map and as an ordered list, plus the current login. onCreate starts the
 * analytics, metrics and Facebook SDKs and creates the static tracker.
 */
package com.cybero.trader;

import android.app.Application;

import com.cybero.trader.model.CoinData;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.HashMap;

public class TraderApp extends Application {

  private String currentLogin;
  
  /**
   * Both structures hold the same CoinData objects: the map serves lookup by id, and the list
   * keeps coins in the order they were first seen.
   */
  public HashMap<Integer, CoinData> coinsByID;
  public ArrayList<CoinData> coinsList;
  
  // key points GoogleAnalytics
  public static GoogleAnalytics analytics;
	public static Tracker tracker;
	@Override
	public void onCreate() {
    this.coinsByID = new HashMap<Integer, CoinData>();
    this.coinsList = new ArrayList<CoinData>();
    // Analytics.
		analytics = GoogleAnalytics.getInstance(this);
		analytics.enableAutoActivityReports(this);
		// setLocalDispatchPeriod in seconds
		analytics.setLocalDispatchPeriod(30 * 60);
		// Single tracker. Pass tracking id.
		tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
		// Automatically report uncaught exceptions.
		tracker.enableExceptionReporting(true);
		// Enable Remarketing, Demographics & Interests reports.
		tracker.enableAdvertisingIdCollection(true);
		// Enable automatic activity tracking for your app.
		tracker.enableAutoActivityTracking(true);

		YandexMetrica.activate(getApplicationContext(),"YOUR_APPMETRICA_API_KEY");
		YandexMetrica.enableActivityAutoTracking(this);
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

	}

    public ArrayList<CoinData> getCoins() {
	      return this.coinsList;
    }  
  
    public CoinData getCoin(int coinID) {
  			// Returns null for an id that updateCoinList has never received.
  			return this.coinsByID.get(coinID);
    } 
    
    public void updateCoinList(ArrayList<CoinData> updCoinList) {
        // Known ids are updated in place, so the shared object seen through both structures gets
        // the new prices; unknown ids are added to both. For ids 5 (known) and 9 (new), coin 5
        // changes its prices and coin 9 goes to the end of the list.
        for (CoinData elem : updCoinList) {
            if (this.coinsByID.containsKey(elem.getID())) {
                CoinData existingCoin = this.coinsByID.get(elem.getID());
                existingCoin.setPrice(elem.getPrice());
                existingCoin.setClubPrice(elem.getClubPrice());
                existingCoin.setPriceBack(elem.getPriceBack());
            } else {
                this.coinsByID.put(elem.getID(), elem);
                this.coinsList.add(elem);
            }
        }
    }

		public String getCurrentLogin() {
			return currentLogin;
		}

		public void setCurrentLogin(String currentLogin) {
			this.currentLogin = currentLogin;
		}
}
