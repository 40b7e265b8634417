/*
 * Builds a LogCoinActivity request in one of two forms: attribute 10 set to 1 alone, or set to 2
 * with an offer id and an optional symbol; both forms set attribute 13 to 1.
 */
package com.cybero.trader.model.calls;

public class LogCoinActivityCall extends Call {

	public LogCoinActivityCall() {
		super(Call.Kind.LogCoinActivity);		
        getParams().addAttribute(10, 1);
        getParams().addAttribute(13, 1);
	}
	
    public LogCoinActivityCall(int offerID,String symbol) {
        super(Call.Kind.LogCoinActivity);
        getParams().addAttribute(10, 2);
        getParams().addAttribute(11, offerID);
            
        if(symbol!=null && !symbol.isEmpty()) {
            // A symbol longer than 255 characters is cut to its first 255; a null or empty symbol
            // is left out.
            if(symbol.length()>255)
                symbol= symbol.substring(0, 255);
            getParams().addAttribute(12, symbol);
        }
       
        getParams().addAttribute(13, 1);
    }

}
