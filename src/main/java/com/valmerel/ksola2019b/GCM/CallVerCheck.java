/*
 * Callback that BudUtil.postData invokes with the URL of a newer app build.
 */
package com.valmerel.ksola2019b.GCM;

public interface CallVerCheck {
    void callVerCheck(String apkUrl);
}
