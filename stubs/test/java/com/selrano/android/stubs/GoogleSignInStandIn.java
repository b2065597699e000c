package com.selrano.android.stubs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for Google Play services' account sign-in and token service (play-services-auth 17:
 * GoogleSignInClient, GoogleAuthUtil) and its presence check (GoogleApiAvailability), which need
 * the Play services app of a phone. Before the user signs in, silent sign-in answers "sign-in
 * required". The sign-in intent opens {@link SignInPage}, which signs in a local account
 * (user.name@localhost, a new access token) and hands it back the way Google's page does (extra
 * "googleSignInAccount"). The account and token are kept in the preferences file
 * "google_signin_standin" until sign-out; GoogleAuthUtil hands the token out for that account only.
 */
public final class GoogleSignInStandIn {
    private GoogleSignInStandIn() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("google_signin_standin", Context.MODE_PRIVATE);
    }

    static GoogleSignInAccount account(String email) {
        try {
            JSONObject json = new JSONObject().put("id", Integer.toString(email.hashCode() & 0x7fffffff))
                    .put("email", email).put("displayName", email.substring(0, email.indexOf('@')))
                    .put("expirationTime", Long.toString(System.currentTimeMillis() / 1000 + 3600))
                    .put("grantedScopes", new JSONArray().put("https://www.googleapis.com/auth/drive").put("email"))
                    .put("obfuscatedIdentifier", email);
            return GoogleSignInAccount.zaa(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Play services is present (the stand-in answers for it). */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(value = GoogleSignInClient.class, isInAndroidSdk = false)
    public static class ShadowGoogleSignInClient {
        /** An intent of the stand-in sign-in page, made resolvable as the Play services page is. */
        @Implementation
        protected Intent getSignInIntent() {
            Context app = RuntimeEnvironment.getApplication();
            ActivityInfo info = new ActivityInfo();
            info.packageName = app.getPackageName();
            info.name = SignInPage.class.getName();
            shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
            return new Intent().setComponent(new ComponentName(app, SignInPage.class));
        }

        @Implementation
        protected Task<GoogleSignInAccount> silentSignIn() {
            String email = prefs().getString("email", null);
            if (email == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            return Tasks.forResult(account(email));
        }

        @Implementation
        protected Task<Void> signOut() {
            prefs().edit().clear().commit();
            return Tasks.forResult(null);
        }
    }

    @Implements(value = GoogleAuthUtil.class, isInAndroidSdk = false)
    public static class ShadowGoogleAuthUtil {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            SharedPreferences prefs = prefs();
            if (accountName == null || !accountName.equals(prefs.getString("email", null))) {
                throw new GoogleAuthException("account not signed in: " + accountName);
            }
            return prefs.getString("token", null);
        }
    }

    /** The sign-in page: signs in the local account and returns it as the page's result. */
    public static class SignInPage extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String email = System.getProperty("user.name", "user") + "@localhost";
            prefs().edit().putString("email", email).putString("token", UUID.randomUUID().toString()).commit();
            setResult(RESULT_OK, new Intent().putExtra("googleSignInAccount", account(email)));
            finish();
        }
    }
}
