/*
 * Callbacks a list row uses to report more-price and less-price actions on an item.
 */
package com.cybero.signals;

import com.cybero.trader.ui.listrowtypes.ListItem;

public interface OnActionItemListListener {
    void onMoreItemPrice(ListItem item);
    void onLessItemPrice(ListItem item);
}
