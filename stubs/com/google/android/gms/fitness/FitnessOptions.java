// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.HashSet;
import java.util.Set;

public class FitnessOptions {

    public static final int ACCESS_READ = 0;

    // One scope for each data type and access asked for.
    public final Set<String> scopes = new HashSet<>();

    public static FitnessOptions builder() {
        return new FitnessOptions();
    }

    public FitnessOptions addDataType(DataType dataType, int access) {
        scopes.add(dataType + ":" + access);
        return this;
    }

    public FitnessOptions build() {
        return this;
    }

}
