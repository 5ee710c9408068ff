// Stand-in for Google Fit, which is not served here.
package com.google.android.gms.auth.api.signin;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    final Set<String> grantedScopes = new HashSet<>();

}
