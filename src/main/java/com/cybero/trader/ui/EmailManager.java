/*
 * Builds demo credentials: a random four-digit password and a login that is saved in preferences
 * so it stays the same. createInstance picks EmailManagerEclair on API 5 and above, whose getEmail
 * is used in place of the random letters.
 */
package com.cybero.trader.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.SecureRandom;
import java.util.Random;

public class EmailManager {
	private int numberLetters = 10;
	private Context m_Context;
	
	public EmailManager(Context context) {
		m_Context = context;
	}
	
	/**
	 * Below API 5 the base class is used, which always produces the random address.
	 */
	static EmailManager createInstance(Context context)
	{
		EmailManager manager;
		if (Build.VERSION.SDK_INT < 5) {
			manager = new EmailManager(context);
		} else
		{
			manager = new EmailManagerEclair(context);
		}
		
		return manager;
	}
	
	protected Context getContext() {
		return m_Context;
	}
	
	String createDemoPassword()
	{
		 // nextInt(9000) gives 0 to 8999, so adding 1000 always yields four digits, from 1000 to
		 // 9999.
		 int password = new SecureRandom().nextInt(9000) + 1000;
		 return Integer.toString(password);
	}
	
    public String getEmail() {
     	char []arrNoVowel = {'q','w','e','r','t','y','u','i','o','p','a','s','d','f','g','h','j','k','l','z','x','c','v','b','n','m'};

     	Random rand = new Random();
     	StringBuilder login = new StringBuilder();
     	
     	// Ten random letters followed by "@android", for example "qwerasdfzx@android".
     	for (int i=0;i<numberLetters;i++)
     		login.append(arrNoVowel[rand.nextInt(arrNoVowel.length)]);

     	login.append("@android");
     	
    	return login.toString();
    }
    
    public String createDemoLogin() {
        SharedPreferences settings =  m_Context.getSharedPreferences("CybeRoPrefs", 0);
     	String login = settings.getString("LoginD1", "");
     	
    	// Only an empty stored value triggers creation; the login is committed, so later calls
    	// return the same value.
    	if (login.length() < 1) {
	     	login = getEmail();
	     	SharedPreferences.Editor editor = settings.edit();
	        editor.putString("LoginD1", login);
	        editor.commit();
    	}
        return login;
    }
}
