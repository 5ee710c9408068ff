// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    /**
     * This stub keeps the data in memory, keyed by account, for the process only; Google Fit keeps
     * it in the account's history on its servers.
     */
    private static final Map<GoogleSignInAccount, List<DataSet>> history = new WeakHashMap<>();

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        history.computeIfAbsent(account, a -> new ArrayList<>()).add(dataSet);
        return Tasks.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        FitnessOptions read = FitnessOptions.builder().addDataType(request.dataType, FitnessOptions.ACCESS_READ).build();
        if (!GoogleSignIn.hasPermissions(account, read)) {
            return Tasks.forException(new SecurityException("The account has not granted reading " + request.dataType));
        }
        DataSet result = new DataSet(request.dataType);
        for (DataSet set : history.getOrDefault(account, new ArrayList<>())) {
            for (DataPoint point : set.getDataPoints()) {
                long start = point.getStartTime(TimeUnit.MILLISECONDS);
                if (set.dataType == request.dataType && start >= request.startMillis && start < request.endMillis) {
                    result.add(point);
                }
            }
        }
        return Tasks.forResult(new DataReadResponse(result));
    }

}
