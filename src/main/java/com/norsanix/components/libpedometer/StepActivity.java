package com.norsanix.components.libpedometer;

// One day's steps, stored as one row.
public class StepActivity {

    // The row id that DBUtils finds the row again by. Transient, so Gson leaves it out of the JSON.
    transient long id;

    String date; // yyyy-MM-dd

    int steps;

    @Override
    public String toString() {
        return "StepActivity{id=" + id + ", date=" + date + ", steps=" + steps + "}";
    }

}
