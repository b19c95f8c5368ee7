// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth, not served). The sign-in intent
// opens the sign-in screen; its result intent carries the chosen account or a Status (extras named as
// in the SDK), read back by getSignInResultFromIntent. No one is signed in until such a result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_SIGN_IN_STATUS = "googleSignInStatus";

    /**
     * Kept in memory only, so a new process starts signed out, whereas the SDK stores the last
     * signed-in account on the device for silent sign-in.
     */
    private GoogleSignInAccount signedInAccount;

    /**
     * Only the server client ID from the options goes into the intent, while the SDK passes the
     * whole sign-in options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setClassName(client.getContext(), "com.google.android.gms.auth.api.signin.internal.SignInHubActivity")
                .putExtra("serverClientId", options == null ? null : options.getServerClientId());
    }

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new PendingResult<>(signedInAccount != null
                ? new GoogleSignInResult(signedInAccount, Status.RESULT_SUCCESS)
                : new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedInAccount = null;
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_SIGN_IN_ACCOUNT);
        if (account != null) {
            signedInAccount = account;
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
        Status status = data.getParcelableExtra(EXTRA_SIGN_IN_STATUS);
        return new GoogleSignInResult(null, status == null ? Status.RESULT_INTERNAL_ERROR : status);
    }
}
