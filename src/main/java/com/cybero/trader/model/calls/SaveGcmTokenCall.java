/*
 * Sends the pin string as attribute 10 when it is not null and, once finished, tells the
 * IGcmTokenSaver, which can read the outcome from getError.
 */
package com.cybero.trader.model.calls;

public class SaveGcmTokenCall extends Call 
{
	private IGcmTokenSaver m_Caller;
	public SaveGcmTokenCall(IGcmTokenSaver caller, String pin) 
	{
		super(Kind.SetGcmTokenCall);
        m_Caller = caller;
        if (pin != null)
        {
            getParams().addAttribute(10, pin);
        }
	}
	
	@Override
    protected void onComplete()
    {
        super.onComplete();
        m_Caller.saveGcmTokenCompleted(this);
    }

}
