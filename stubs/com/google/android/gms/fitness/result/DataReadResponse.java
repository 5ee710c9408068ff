// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

public class DataReadResponse {

    private final DataSet dataSet;

    public DataReadResponse(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    // A read asks for one data type.
    public DataSet getDataSet(DataType dataType) {
        return dataSet;
    }

}
