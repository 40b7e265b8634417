/*
 * Turns a request's error code into user-facing text taken from the app's string resources. It
 * reads no state besides the request and the context's resources, so any context with those
 * resources will do.
 */
package com.cybero.trader.ui;

import android.content.Context;

import com.cybero.trader.R;
import com.cybero.trader.requests.Request;

public abstract class ErrorRequest {
	public static final String errorString(Context con, Request request)
	{
		String errorText;
		
	    // Codes -1 to -19 and 1 each select their own string resource. The cases are not listed in
	    // numeric order, so a new code must be added as its own case.
	    switch (request.getError())
	    {
	 		case -4:
				errorText = con.getResources().getString(R.string.err_invalid_request);
				break;
			case -1:
				errorText = con.getResources().getString(R.string.err_unknown_error);
				break;
			case -6:
				errorText = con.getResources().getString(R.string.err_query_cancel_client);
				break;
			case -5:
				errorText = con.getResources().getString(R.string.err_query_cancel_dealer);
				break;
			case -2:
				errorText = con.getResources().getString(R.string.err_price_out_of_market);
				break;
			case -3:
				errorText = con.getResources().getString(R.string.err_account_out_money);
				break;
			case -7:
				errorText = con.getResources().getString(R.string.err_limit_price_out_range);
				break;
			case -8:
				errorText = con.getResources().getString(R.string.err_no_position);
				break;
			case -9:
				errorText = con.getResources().getString(R.string.err_sl_out_range);
				break;
			case -10:
				errorText = con.getResources().getString(R.string.err_sl_out_market);
				break;
			case -11:
				errorText = con.getResources().getString(R.string.err_tp_out_range);
				break;
			case -12:
				errorText = con.getResources().getString(R.string.err_tp_out_market);
				break;
			case -13:
				errorText = con.getResources().getString(R.string.err_ts_position);
				break;
			case -14:
				errorText = con.getResources().getString(R.string.err_wrong_ts);
				break;
			case -15:
				errorText = con.getResources().getString(R.string.err_order_not_active);
				break;
			case -16:
				errorText = con.getResources().getString(R.string.err_day_close);
				break;
			case -17:
				errorText = con.getResources().getString(R.string.err_instrument_traiding_closed);
				break;
			case -18:
				errorText = con.getResources().getString(R.string.err_out_of_slip);
				break;
			case -19:
				errorText = con.getResources().getString(R.string.err_not_allowed_order);
				break;
			case 1:
				errorText = con.getResources().getString(R.string.err_timeout_expired);
				break;
			default:
				// Any unmapped code, including 0 and anything below -19, is shown as the bare
				// number; for example -20 becomes "-20".
				errorText = Integer.toString(request.getError());		
	    }
	    
	    return errorText;
	}
}
