/*
 * Callback that GetCostValuesCall invokes with itself once its reply has been handled.
 */
package com.cybero.trader.model.calls;

public interface ICostValuesCaller 
{
	void getCostValuesCompleted(Object obj);
}
