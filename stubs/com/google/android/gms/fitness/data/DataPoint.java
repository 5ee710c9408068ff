// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.fitness.data;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {

    private final long startNanos;

    private final Map<Field, Value> values = new EnumMap<>(Field.class);

    /**
     * This stub's point has only a start time; Google Fit builds points from a data source.
     */
    public DataPoint(long startTime, TimeUnit unit) {
        startNanos = unit.toNanos(startTime);
    }

    public DataPoint setField(Field field, int value) {
        values.put(field, new Value(value));
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public Value getValue(Field field) {
        return values.get(field);
    }

    public static class Value {

        private final int value;

        Value(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }

    }

}
