// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.fitness.FitnessOptions;

import java.util.Map;
import java.util.WeakHashMap;

public class GoogleSignIn {

    // One account for each app.
    private static final Map<Context, GoogleSignInAccount> accounts = new WeakHashMap<>();

    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        return accounts.computeIfAbsent(context.getApplicationContext(), app -> new GoogleSignInAccount());
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account.grantedScopes.containsAll(options.scopes);
    }

    // As a user who accepts the consent screen: the requested options are granted.
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, FitnessOptions options) {
        account.grantedScopes.addAll(options.scopes);
    }

}
