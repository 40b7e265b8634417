/*
 * Callback that SaveGcmTokenCall invokes with itself when its call finishes.
 */
package com.cybero.trader.model.calls;

public interface IGcmTokenSaver 
{
	void saveGcmTokenCompleted(SaveGcmTokenCall obj);
}
