/*
 * Callbacks reporting more-price, less-price and interval-price actions on a signal.
 */
package com.cybero.signals;

import com.cybero.trader.model.Signal;

public interface OnActionSignalListener {
    void onMorePrice(Signal item);
    void onLessPrice(Signal item);
    void onIntervalPrice(Signal item);
}
