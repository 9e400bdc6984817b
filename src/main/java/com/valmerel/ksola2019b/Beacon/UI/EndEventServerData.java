/*
 * Callback that hands a PromotionServer to its listener when an event ends.
 */
package com.valmerel.ksola2019b.Beacon.UI;

public interface EndEventServerData {
    void endEvent(PromotionServer promotionServer);
}
