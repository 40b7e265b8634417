/*
 * Lets the user add funds to a chosen trading account through a bound MainService, and shows that
 * account's effective margin and a status toolbar. onResume binds to the service.
 * onServiceConnected registers mHandler for service notifications, reads the accounts, picks the
 * saved or current account, then builds the UI with setUi and starts signals with loadData.
 * Pressing the button runs deposit, which posts a DemoDepositRequest and opens a progress dialog.
 * onComplete stores the outcome in lastError and dismisses the dialog, and the dialog's dismiss
 * listener shows that outcome. onPause detaches the handler and unbinds, so notifications reach
 * this screen only while it is in the foreground.
 */
package com.cybero.trader.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.Data;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.AccountCollection;
import com.cybero.trader.model.Balance;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.requests.DemoDepositRequest;
import com.cybero.trader.ui.types.DeltaData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Replenish extends ActivityEx
{
    /**
     * Accounts read from the trader in onServiceConnected; the spinner listener searches them to
     * map a picked name back to an account.
     */
    private AccountCollection accounts;
    /**
     * Target of deposits and source of the shown balance; it falls back to currentAccount when no
     * saved id matches.
     */
    private Account selectedAccount;
    /**
     * Message shown when the progress dialog closes. It is set to null before each request and
     * filled by onComplete with either a success text or an error string.
     */
    private String lastError;
    
    AlertDialog.Builder builder;
    private ProgressDialog progressDialog;
    
    private Spinner accountSpinner;
    private EditText inputDeposit;
    private Button buttonDeposit;
    /**
     * Boxed so that null means no account has been chosen yet; it is the only state carried across
     * recreation through onSaveInstanceState.
     */
    private Integer selection_account_id;
    private Account currentAccount;
    /**
     * Display names in the order of accounts.values(); spinner positions index into this list.
     */
    private List<String> account_Names = new ArrayList<String>();
    private ToolbarOrders bar;
    private Data m_Trader;
    
    /**
     * Counts type-6 handler messages between signal reloads, cycling from 0 to 5.
     */
    private int m_CounterDelta = 0;    
    
    /**
     * Signals last started by loadRows; the whole list is replaced on each reload.
     */
    private List<Signal> quotesSignal = new ArrayList<Signal>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);    
                
        setContentView(R.layout.balance_replenish);
        customizeActionBar();
        bar = (ToolbarOrders) findViewById(R.id.tool_bar);
        
        // Starting the service explicitly keeps it running apart from the binding, because
        // doBindService binds with flag 0 and so does not create the service itself.
        Intent startServiceIntent = new Intent(this, MainService.class);
        startService(startServiceIntent);
    }
    
    private MainService mBoundService;
 
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        // The id is only written when a selection exists, because putInt cannot take null.
        if(selection_account_id != null)
        {
            savedInstanceState.putInt("select_account", selection_account_id);
        }
                
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, so the field is non-null after any restore;
        // onServiceConnected falls back to currentAccount whenever find returns null for that id.
        selection_account_id = savedInstanceState.getInt("select_account");            
    }
    

    boolean mIsBound = false;
    
    void loadData()
    {
        // Nothing is loaded until the service is bound and the trader reports online. onResume
        // calls this before the connection completes, so onServiceConnected calls it again.
        if(mBoundService != null)
        if(mBoundService.getTrader().isOnline())
        {
            DeltaData delta_data; 
                
            delta_data = mBoundService.getTrader().getDeltaData();

            loadRows(delta_data);
        }
    }
    
    private void loadRows(DeltaData data)
    {
        // Replaces the list with the trader's current signals and starts each non-null one with
        // the base context and the signal's own name.
        quotesSignal.clear();
        quotesSignal = data.getSignals();
        
        for(Signal signal : quotesSignal)
        {
            if(signal != null)
            {
                signal.startSignal(getBaseContext(), signal.getName());
            }
        }
    }
   
    private ServiceConnection mConnection = new ServiceConnection() 
    {
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
            mBoundService = ((MainService.LocalBinder)service).getService();
            
            if(mBoundService != null)
            {
                // Routes the service's numbered notifications into mHandler's switch; onPause
                // removes the handler again.
                mBoundService.notifyHandler = mHandler;
                if(mBoundService != null)
                {
                    accounts = mBoundService.getTrader().getAccounts();
                    currentAccount = mBoundService.getTrader().getCurrentAccount();
                    selectedAccount = currentAccount;
                    m_Trader = mBoundService.getTrader();
                    // A saved selection wins over the trader's current account. If the id is
                    // unknown, find yields null and the next check restores currentAccount.
                    if(selection_account_id != null)
                    {
                        selectedAccount = mBoundService.getTrader().getAccounts().find(selection_account_id);
                    }
                    
                    if(selectedAccount == null)
                    {
                        selectedAccount = currentAccount;
                    }
                    // Cleared first so that reconnecting after onResume does not append every name
                    // a second time.
                    account_Names.clear();
                    
                    for(Account account : accounts.values())
                    {
                        account_Names.add(account.getName());
                    }
                }
                
                // setUi runs after accounts and account_Names are filled, because
                // setAccountSpinner builds its adapter from them.
                setUi();
                loadData();
            }            
        }

        @Override
        public void onServiceDisconnected(ComponentName className) 
        {
            mBoundService = null;
        }
    };


    private void doBindService() 
    {
        // Flag 0 binds only to a service that is already running; startService in onCreate
        // provides it.
        bindService(new Intent(this, MainService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService() 
    {
        // mIsBound prevents a second unbind. Both onPause and onDestroy call this, and
        // unbindService throws IllegalArgumentException for a connection that is not bound.
        if (mIsBound) 
        {
            // Detach existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }
    
    @Override
    protected void onPause() 
    {
        // Clears the notification handler only while it is still this activity's, leaving a
        // handler registered by another screen in place.
        if (mBoundService != null && mBoundService.notifyHandler == mHandler)
        {
            mBoundService.notifyHandler = null;
        }
        doUnbindService();
        super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        doBindService();
        // Uses any service reference left from an earlier connection. On the first resume the
        // reference is null, so nothing happens until onServiceConnected.
        loadData();
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        doUnbindService();
        
        super.onDestroy();
    }
    
    
    /**
     * Requires a bound service. The toolbar and spinner are filled before funds are shown.
     * inputDeposit and the button listener are only set here, so deposit cannot run before the
     * first connection.
     */
    public void setUi()
    {
        bar.setStatus(mBoundService.getTrader().isOnline());
        setToolBarData();
        setAccountSpinner();
        setAccountFunds();
        
        setEditText();
        setButtonListener();
    }
      
    public void deposit()
    {
        // When offline, a connection error is shown and no request is sent.
        if (!mBoundService.getTrader().isOnline())
        {
            createDialog(getString(R.string.error_connection), null).show();
        }
        else
        {
            Double deposit;
            
            // Commas become dots so both decimal separators parse: "12,5" becomes "12.5", which
            // gives 12.5 and then BigDecimal 12.5.
            String s = inputDeposit.getText().toString().replace(",", ".");
            
            try 
            {
                deposit = Double.valueOf(s).doubleValue();
                
                BigDecimal decimal_sum = BigDecimal.valueOf(deposit.doubleValue());
                
                DemoDepositRequest demoRequest = new DemoDepositRequest(selectedAccount, decimal_sum);
                
                // Resetting lastError before posting means the dismiss listener reports only this
                // request's outcome.
                lastError = null;
                demoRequest.post(this, m_Trader);
            } 
            catch (Exception e) 
            {
                // Any failure, whether in parsing or in building or posting the request, shows the
                // numeric-value error, clears the field and returns before the progress dialog
                // opens.
                createDialog(getString(R.string.error_num_value), inputDeposit).show();
                
                inputDeposit.setText("");
                
                e.printStackTrace();
                
                return;
            }
            
            // The progress dialog opens only after a successful post; onComplete or a handler
            // message closes it.
            progressAlert();
        }
    }
       
    private void setEditText()
    {
        inputDeposit = (EditText) findViewById(R.id.balance_replenish_sum);
    }
    
    private void setButtonListener()
    {
        buttonDeposit = (Button) findViewById(R.id.balance_replenish_button);
        
        buttonDeposit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                deposit();
            }
        });
    }
    
    private Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The numbered message codes come from MainService; codes not listed here are ignored.
            switch(msg.what)
            {
                case 3:
                {
                    // Code 3 marks the toolbar online and rebuilds the whole UI, re-reading the
                    // toolbar, spinner and balance.
                    bar.setStatus(true);
                    setUi();
                }
                break;
                
                case 4:
                {
                    // Codes 4 and 9 mark the toolbar offline and close any progress dialog. The
                    // dismiss listener then shows a dialog only if onComplete has already set
                    // lastError.
                    bar.setStatus(false);
                    if (progressDialog != null) 
                    {
                        progressDialog.dismiss();
                    }
                }
                break;
                
                case 5:
                {                    
                    // Code 5 re-reads the current account and refreshes the toolbar and balance;
                    // selectedAccount stays as the user chose it.
                    currentAccount = mBoundService.getTrader().getCurrentAccount();
                    setToolBarData();
                    setAccountFunds();
                }
                break;
                
                case 6:
                {
                    // Signals are only reloaded on every sixth delta update
                    if(m_CounterDelta == 5)
                    {
                        // Worked trace: the counter goes from 0 to 5 over five messages, and the
                        // sixth, with the counter at 5, reloads signals from msg.obj and resets it
                        // to 0. If msg.obj is null the counter stays at 5, so the next code-6
                        // message tries again.
                        DeltaData delta_data  = (DeltaData)msg.obj; 
                        
                        if(delta_data != null)
                        {
                            loadRows(delta_data);
                            m_CounterDelta = 0;
                        }
                    }
                    else
                    {
                        m_CounterDelta++;    
                    }
                }
                break;
                
                case 9:
                {
                    bar.setStatus(false);
                    
                    if (progressDialog != null) 
                    {
                        progressDialog.dismiss();
                    }
                }
                break;
                
                case 10:
                {
                    // Code 10 carries the new version string in msg.obj and passes it to
                    // onNewVersionAvailable.
                    String new_version  = (String)msg.obj;
                    onNewVersionAvailable(new_version);
                }
                break;
            }
        }
    };
    

    
    public void setToolBarData()
    {
        ToolBarData toolbar_data = mBoundService.getToolBarData();
        bar = (ToolbarOrders) findViewById(R.id.tool_bar);
        
        // Each toolbar section flag is stored per trader address, for example key "checkBalance"
        // followed by the address. A missing key shows the section, since the default is true.
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
        
        bar.setBillState( settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true) ); 
        bar.setBalanceState( settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true) );
        bar.setFundsState( settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true) );
        bar.setProfitState( settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true)  );
        
        bar.setData(toolbar_data);
    }
    
    public void setAccountFunds()
    {
        TextView getBalance = (TextView) findViewById(R.id.balance_replenish_balance);
        
        // With no account, the balance text is disabled and keeps whatever it showed before.
        if(selectedAccount == null)
        {
            getBalance.setEnabled(false);
        }
        else
        {
            getBalance.setEnabled(true);
            
            Balance currentBalance = selectedAccount.getBalance();
            
            // Shows selectedAccount's effective margin through Balance.formatValue with argument
            // 3.
            getBalance.setText(currentBalance.formatValue(currentBalance.getEffMargin(), 3));
        }
    }
    
    public void setAccountSpinner()
    {
        accountSpinner = (Spinner)findViewById(R.id.balance_replenish_spinner);
        
        ArrayAdapter<String> accountSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, account_Names);
        accountSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        accountSpinner.setAdapter(accountSpinnerAdapter);
        
        // An empty name list disables the spinner so nothing can be picked.
        if(account_Names.size() == 0)
        {
            accountSpinner.setEnabled(false);
        }
        else
        {
            accountSpinner.setEnabled(true);
        }
        
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) 
            {
                // Maps the picked name back to an account by case-insensitive comparison over all
                // accounts. If several match, the last one wins; if none matches, selectedAccount
                // keeps its previous value.
                String selectedName =  account_Names.get(position);
                
                for(Account acc : accounts.values())
                {
                    if(acc.getName().toLowerCase().compareTo(selectedName.toLowerCase()) == 0)
                    {
                        selectedAccount = acc;
                        
                        setAccountFunds();
                    }
                }
                
                // Stores the id so the choice survives recreation through onSaveInstanceState.
                selection_account_id = selectedAccount.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            }
        });
        
        
        // Preselects the entry for selectedAccount. With no match the spinner keeps its default
        // position and selection_account_id is left unchanged.
        int selection = getCurrentAccountSpinnerPosition(selectedAccount);
        
        if(selection != -1)
        {
            accountSpinner.setSelection(selection);
            
            selection_account_id = selectedAccount.getId();
        }
    }
    
    /**
     * Returns the index of the first name equal to currAccount's name ignoring case: ["Demo",
     * "Live"] with "LIVE" gives 1. Returns -1 when none matches, when currAccount or its name is
     * null, or as soon as a null entry is met, since the loop breaks there.
     */
    public int getCurrentAccountSpinnerPosition(Account currAccount)
    {
        int count = 0;
        
        for(String account_str : account_Names)
        {
            if(account_str != null)
            {
                if(currAccount != null)
                {
                    if(currAccount.getName() != null)
                    {
                        if(currAccount.getName().toLowerCase().compareTo(account_str.toLowerCase()) == 0)
                        {
                            return count;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
            else
            {
                break;
            }
            
            count++;
        }
        
        return -1;
    }
    
    /**
     * Callback for the posted request. Error code 0 builds a success text from the account name
     * and the deposit formatted to two decimals; any other code takes its text from
     * ErrorRequest.errorString. lastError is set before dismissal so the dismiss listener sees it.
     */
    public void onComplete(DemoDepositRequest depositRequest)
    {
        if(depositRequest.getError() == 0)
        { 
            StringBuffer sb = new StringBuffer("На счет ");
            sb.append(depositRequest.getAccount().getName());
            sb.append(" внесены средства в размере ");
            sb.append(depositRequest.formatDouble(depositRequest.getDeposit().doubleValue(), 2));
            
            lastError = sb.toString();
        }
        else
        {
            lastError = ErrorRequest.errorString(this, depositRequest);
        }
    
        // Dismissal goes through runOnUiThread because dialogs must be touched on the UI thread
        // and this callback may arrive on another thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (progressDialog != null) 
                {
                    progressDialog.dismiss();
                }
            }
        });
    }
    
    
    public void progressAlert()
    {
        // The dialog is indeterminate and cancelable, so Back can close it. That also runs the
        // dismiss listener, which shows lastError if it is already set.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.server_interact), true, true);
    
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                if (lastError != null)
                {
                    createDialog(lastError).show();
                }
            }
        });
    }
    
    
    public void closeConnection()
    {
        // Delegates to the bound service and needs a live binding.
        mBoundService.closeConnection();
    }    
}
