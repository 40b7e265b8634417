package com.cybero.trader.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.cybero.trader.model.CoinData;
import com.cybero.trader.model.CoinListUpdater;
import com.cybero.trader.transport.TLSSocketFactory;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Loads the coin catalogue (every coin, or the one coin coinId) from the shop on a background
 * thread and hands the list to the listener on the UI thread. The shop answers a JSON array of
 * coin objects. On any failure the list is empty, never null.
 */
public class LoadCoinListTask extends AsyncTask<Void, Void, ArrayList<CoinData>> {

	private static final String CATALOG_URL = "https://shop.example/catalog/";

	private final int m_CoinId;
	private final CoinListUpdater m_Listener;

	/** coinId -1 loads the whole catalogue. */
	public LoadCoinListTask(int coinId, CoinListUpdater listener) {
		m_CoinId = coinId;
		m_Listener = listener;
	}

	@Override
	protected ArrayList<CoinData> doInBackground(Void... params) {
		ArrayList<CoinData> coins = new ArrayList<CoinData>();
		HttpURLConnection connection = null;
		try {
			String address = m_CoinId < 0 ? CATALOG_URL : CATALOG_URL + "?id=" + m_CoinId;
			connection = (HttpURLConnection) new URL(address).openConnection();
			if (connection instanceof HttpsURLConnection)
				((HttpsURLConnection) connection).setSSLSocketFactory(new TLSSocketFactory());
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);

			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null)
					body.append(line).append('\n');
			} finally {
				reader.close();
			}

			JSONArray array = new JSONArray(body.toString());
			for (int i = 0; i < array.length(); i++) {
				CoinData coin = new CoinData();
				coin.updateFrom(array.getJSONObject(i));
				coins.add(coin);
			}
		} catch (Exception e) {
			Log.e("LoadCoinListTask", "coin catalogue: " + e);
			coins.clear();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return coins;
	}

	@Override
	protected void onPostExecute(ArrayList<CoinData> coins) {
		if (m_Listener != null)
			m_Listener.updateCoinList(coins);
	}
}
