/*
 * Uses the name of the first Google account on the device as the email, and falls back to the
 * random address when there is none.
 */
package com.cybero.trader.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class EmailManagerEclair extends EmailManager {

	public EmailManagerEclair(Context context) {
		super(context);
	}
	
    public String getEmail() {
        AccountManager manager = AccountManager.get(getContext());
        Account[] accounts = manager.getAccountsByType("com.google");
        
        // Only the first of several accounts is used.
        if (accounts.length > 0) {
            Account account = accounts[0];           
            return account.name;
        }
        
    	return super.getEmail();
    }

}
