// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.fitness.data;

public enum Field {
    FIELD_STEPS
}
