/*
 * Callback through which implementers receive one String via getGCM.
 */
package com.valmerel.ksola2019b.GCM;

public interface CallGCM_IMP {
    void getGCM(String gcm);
}
