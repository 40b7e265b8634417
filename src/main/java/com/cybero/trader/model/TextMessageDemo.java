/*
 * Turns a numeric demo code, held as text, into a localized message. getMessage parses the text on
 * every call, then picks a string resource: 0 uses demo_today with no arguments, 1 uses demo_1, 2
 * and 3 use demo_2, and 4 to 14 use demo_5, each formatted with the code itself. Any other number
 * gives "Unknown message"; for example "7" yields demo_5 formatted with 7.
 */
package com.cybero.trader.model;

import android.content.Context;

import com.cybero.trader.R;

public class TextMessageDemo {
	private String m_Text;
	private Context m_Context;
	
	public TextMessageDemo(String textDemo, Context context){
		m_Text = textDemo;
		m_Context = context;
	}
	
	public String getMessage(){
		// Text that is not a plain integer, such as "abc" or "7 " with a trailing space, makes
		// parseInt throw NumberFormatException.
		int demo = Integer.parseInt(m_Text);
		String text = null;
		switch(demo){
		case 0:
			// Even with no arguments the template goes through String.format, so "%%" in it
			// becomes "%".
			text = String.format(m_Context.getResources().getString(R.string.demo_today)); 
			break;
		case 1:
			// The parsed code is passed as the single format argument.
			text = String.format(m_Context.getResources().getString(R.string.demo_1), demo); 
			break;
		case 2:
			text = String.format(m_Context.getResources().getString(R.string.demo_2), demo); 
			break;
		case 3:
			text = String.format(m_Context.getResources().getString(R.string.demo_2), demo); 
			break;
		case 4:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 5:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 6:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 7:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 8:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 9:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 10:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 11:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 12:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 13:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		case 14:
			text = String.format(m_Context.getResources().getString(R.string.demo_5), demo); 
			break;
		default:
			text = "Unknown message";
			break;
		}
		return text;
	}

}
