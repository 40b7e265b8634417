package com.cybero.trader.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.Data;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.TraderApp;
import com.cybero.trader.model.CoinData;
import com.cybero.trader.model.CoinListUpdater;
import com.cybero.trader.model.CoinUpdater;
import com.cybero.trader.model.calls.LogCoinActivityCall;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Shows one coin from the app's list and keeps it refreshed while visible. It also sends a single
 * view log through the bound service.
 */
public class CoinDetails extends ActivityEx implements CoinUpdater, CoinListUpdater
{
    private CountDownTimer m_Timer;
    private boolean m_IsResumed;
    private CoinData m_CoinData;
    private boolean m_BitmapLoaded;
    private boolean m_StatisticsSent;

    // To invoke the bound service, first make sure that this value is not null.
    private MainService m_BoundService;

    // Don't attempt to unbind from the service unless the client has received some
    // information about the service's state.
    private boolean m_IsServiceBound;

    // Defines callbacks for service binding, passed to bindService().
    private ServiceConnection m_Connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            m_BoundService = ((MainService.LocalBinder)service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
            m_BoundService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_details);
        customizeActionBar();
        initSideBar();

        TraderApp app = (TraderApp)getApplication();
        // Callers must supply a "coin_id" extra. With no extras at all, getExtras() returns null
        // and this line throws.
        long id = getIntent().getExtras().getLong("coin_id");
        m_CoinData = app.getCoin((int)id);

        // open the coin link when the image is clicked
        ImageView coinImage = (ImageView)findViewById(R.id.coin_image);
        coinImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String href = m_CoinData.getHref();
                // A null or empty link makes the image click do nothing.
                if (href != null && !href.isEmpty())
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                    startActivity(browserIntent);
                }
            }
        });

        // trade button
        Button tradeButton = (Button)findViewById(R.id.buy_coin);
        tradeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(CoinDetails.this, CoinOrder.class);
                intent.putExtra("coin_id", m_CoinData.getID());
                startActivity(intent);
            }
        });

        TextView clubPriceText = (TextView)findViewById(R.id.coin_price_club);
        clubPriceText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showClubPriceHint();
            }
        });

        TextView clubPriceLabelText = (TextView)findViewById(R.id.coin_price_club_label);
        clubPriceLabelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showClubPriceHint();
            }
        });

        TextView priceBackText = (TextView)findViewById(R.id.coin_price_back);
        priceBackText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPriceBackHint();
            }
        });

        TextView priceBackLabelText = (TextView)findViewById(R.id.coin_price_back_label);
        priceBackLabelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPriceBackHint();
            }
        });
    }

    private void showClubPriceHint()
    {
        Toast.makeText(this, R.string.club_price_hint, Toast.LENGTH_LONG).show();
    }

    private void showPriceBackHint()
    {
        Toast.makeText(this, R.string.price_back_hint, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_IsResumed = false;
        // Cancelling here stops polling while the screen is hidden. onResume restarts it through
        // updateCoinData.
        cancelTimer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_IsResumed = true;

        doBindService();
        updateCoinData();
    }

    @Override
    protected void onDestroy()
    {
        // The connection is released before the superclass tears the activity down.
        doUnbindService();
        super.onDestroy();
        cancelTimer();
    }

    private void doBindService()
    {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        bindService(new Intent(this, MainService.class), m_Connection, 0);
        // The flag records that a bind was requested, whatever bindService returned, so
        // doUnbindService knows to call unbindService.
        m_IsServiceBound = true;
    }

    private void doUnbindService()
    {
        if (m_IsServiceBound)
        {
            // Detach our existing connection.
            unbindService(m_Connection);
            m_IsServiceBound = false;
        }
    }

    private void cancelTimer()
    {
        if (m_Timer != null)
        {
            m_Timer.cancel();
            m_Timer = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.coin_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.exit)
        {
            // This stops the background service before sending the user to the home screen. Only
            // this activity is finished.
            stopService(new Intent(this, MainService.class));

            // this minimizes the app and give it a tiny priority for the OS to take memory from it
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

            super.finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    private void updateCoinData()
    {
        // update coin name
        TextView t = (TextView)findViewById(R.id.coin_name);
        t.setText(m_CoinData.getName());
        if (m_CoinData.getThumbnailBitmap() != null)
        {
            m_BitmapLoaded = true;
            ImageView coinImage = (ImageView)findViewById(R.id.coin_image);
            coinImage.setImageBitmap(m_CoinData.getThumbnailBitmap());
        }
        else if (!m_BitmapLoaded)
        {
            m_BitmapLoaded = true;
            ImageLoader.getInstance().loadImage(m_CoinData.getThumbnail(), new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // first set the bitmap to the current coin data and then reload
                    m_CoinData.setThumbnailBitmap(loadedImage);
                    updateCoin();
                }
            });
        }

        // This logs a view at most once per activity instance. bindService connects
        // asynchronously, so on the first onResume m_BoundService is usually still null. The log
        // is then sent by a later refresh, such as a timer reload or the image-load callback.
        if (!m_StatisticsSent && m_BoundService != null)
        {
            Data trader = m_BoundService.getTrader();
            if (trader != null)
            {
                m_StatisticsSent = true;
                LogCoinActivityCall call = new LogCoinActivityCall(m_CoinData.getID(), m_CoinData.getName());
                call.execute(trader);
            }
        }

        // update coin price
        t = (TextView)findViewById(R.id.coin_price);
        t.setText(CoinData.formatPrice(m_CoinData.getPrice(), "-"));

        // update coin club price
        t = (TextView)findViewById(R.id.coin_price_club);
        t.setText(CoinData.formatPrice(m_CoinData.getClubPrice(), "-"));

        // update coin money back price
        t = (TextView)findViewById(R.id.coin_price_back);
        t.setText(CoinData.formatPrice(m_CoinData.getPriceBack(), "-"));

        // update coin metal name
        t = (TextView)findViewById(R.id.coin_metal_name);
        t.setText(m_CoinData.getMetalName());

        // update coin mass
        t = (TextView)findViewById(R.id.coin_total_weight);
        t.setText(m_CoinData.getTotalWeight());

        // update coin sample
        t = (TextView)findViewById(R.id.coin_metal_sample);
        t.setText(m_CoinData.getSampleName()); //set sample name

        // update coin metal mass
        t = (TextView)findViewById(R.id.coin_metal_weight);
        t.setText(m_CoinData.getMetalWeight()); //set metal mass

        // update coin country name
        t = (TextView)findViewById(R.id.coin_country);
        t.setText(m_CoinData.getCountryName());

        t = (TextView)findViewById(R.id.coin_denomination);
        t.setText(m_CoinData.getDenomination());

        t = (TextView)findViewById(R.id.coin_copies);
        t.setText(m_CoinData.getCopies());

        t = (TextView)findViewById(R.id.coin_year);
        t.setText(m_CoinData.getYear());

        t = (TextView)findViewById(R.id.coin_diameter);
        t.setText(m_CoinData.getDiameter());

        t = (TextView)findViewById(R.id.coin_thickness);
        t.setText(m_CoinData.getThickness());

        t = (TextView)findViewById(R.id.coin_quality);
        t.setText(m_CoinData.getQualityName());

        t = (TextView)findViewById(R.id.coin_packing);
        t.setText(m_CoinData.getPackingName());

        t = (TextView)findViewById(R.id.coin_certificate);
        t.setText(m_CoinData.getCertificate());

        t = (TextView)findViewById(R.id.coin_description);
        t.setText(convertText(m_CoinData.getDescription()));

        startTimer();
    }

    /**
     * The text is parsed as HTML and reduced to its body text, which drops tags and decodes
     * entities. Jsoup.clean with an empty whitelist then re-escapes special characters, and
     * Html.fromHtml turns them back into plain characters.
     */
    private String convertText(String text)
    {
        String s1 = Jsoup.parse(text).body().text();
        String s2 = Jsoup.clean(s1, Whitelist.none());
        return Html.fromHtml(s2).toString();
    }

    private void loadCoin()
    {
        // The task reports back to this activity through updateCoinList.
        LoadCoinListTask task = new LoadCoinListTask(m_CoinData.getID(), this);
        task.execute();
    }

    @Override
    public void updateCoin()
    {
        updateCoinData();
    }

    @Override
    public void updateCoinList(ArrayList<CoinData> data)
    {
        // A null list leaves the display as it is. Otherwise the app-wide list is replaced and the
        // screen is redrawn from m_CoinData.
        if (data != null)
        {
            TraderApp trader = (TraderApp)getApplication();
            trader.updateCoinList(data);
            updateCoinData();
        }
    }

    private void startTimer()
    {
        // updateCoinData calls this on every refresh, including from the timer's own reloads. The
        // null check keeps a single timer, and cancelTimer nulls it so the next onResume can start
        // a fresh one.
        if (m_Timer == null && m_IsResumed)
        {
            // The duration is one year, 1000 * 60 * 60 * 24 * 365 = 31,536,000,000 ms, which is
            // beyond int range, so every factor is a long literal. Each 30,000 ms tick reloads the
            // coin, so in practice this polls every 30 seconds while the activity is visible.
            m_Timer = new CountDownTimer(1000l * 60l * 60l * 24l * 365l, 1000l * 30l)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    loadCoin();
                }

                @Override
                public void onFinish()
                {
                }
            };
            m_Timer.start();
        }
    }
}
