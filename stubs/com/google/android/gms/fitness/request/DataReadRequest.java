// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {

    public DataType dataType;

    public long startMillis;

    public long endMillis;

    public static class Builder extends DataReadRequest {

        public Builder read(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setTimeRange(long startTime, long endTime, TimeUnit unit) {
            startMillis = unit.toMillis(startTime);
            endMillis = unit.toMillis(endTime);
            return this;
        }

        /**
         * Returns this builder unchecked; Google Fit's build validates type and time range.
         */
        public DataReadRequest build() {
            return this;
        }

    }

}
