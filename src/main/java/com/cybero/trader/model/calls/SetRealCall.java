/*
 * Sends the builder's text as attribute 10, or no attribute when the builder is null.
 */
package com.cybero.trader.model.calls;

public class SetRealCall extends Call 
{
    public SetRealCall(StringBuilder bank) {
        super(Call.Kind.SetRealForm);
        
        if(bank!=null) {
            String xml = bank.toString();
            getParams().addAttribute(10, xml);
        }
    }
}
