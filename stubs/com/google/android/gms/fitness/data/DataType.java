// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.fitness.data;

public enum DataType {
    TYPE_STEP_COUNT_DELTA
}
