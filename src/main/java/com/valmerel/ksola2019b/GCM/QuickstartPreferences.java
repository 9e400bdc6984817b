/*
 * Two shared string keys whose values are camel-case forms of their names.
 */
package com.valmerel.ksola2019b.GCM;

public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_GENERATING = "registrationGenerating";
}
