// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {

    public final DataType dataType;

    private final List<DataPoint> dataPoints = new ArrayList<>();

    public DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns this for chaining; Google Fit's returns void.
     */
    public DataSet add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
        return this;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

}
