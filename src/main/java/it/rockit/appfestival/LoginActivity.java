/*
 * Signs the user in with Google or Facebook, then hands off to MainAppActivity. onCreate builds
 * the Google client and the Facebook callback, and asks for any missing storage and network
 * permissions once checkPlayServices() passes. Each route calls a login method on s: the Google
 * button via onActivityResult, Facebook success via segue, and a stored login via connessoservizio
 * and test_login. On a reply with res equal to 1, each route calls s.deviceToken and s.programma
 * before starting MainAppActivity and finishing. A failure signs out of the provider or providers
 * involved.
 */
package it.rockit.appfestival;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import it.rockit.appfestival.util.IOutil;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.serviceResult;
import it.rockit.appfestival.util.taskSubmit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends generalActivity {
    /**
     * Created in onCreate before the LoginButton registers with it; onActivityResult calls it with
     * no null check, so it must exist before any result arrives.
     */
    private CallbackManager callbackManager;
    /**
     * Stays null until onCreate builds it; the button listener and logoutGOOGLE both check for
     * null before using it.
     */
    private GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Links the Google sign-in intent started by the button to its branch in onActivityResult; it
     * must differ from PLAY_SERVICES_RESOLUTION_REQUEST, which that method tests first.
     */
    private static final int RC_SIGN_IN = 1302;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // requestIdToken with the server client id is what gives segue_google an ID token to send,
        // and requestEmail backs its null check on the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


        SignInButton google_button = findViewById(R.id.sign_in_button);
        google_button.setSize(SignInButton.SIZE_WIDE);
        // Opens Google's account chooser; the outcome returns to onActivityResult under
        // RC_SIGN_IN.
        google_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mGoogleSignInClient != null) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }

            }
        });

        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = findViewById(R.id.login_AppCompatButton);
        // segue refuses the login unless the granted permissions include email, so a user who
        // declines email here ends with the noemail error.
        loginButton.setReadPermissions("public_profile", "email");

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // segue reads the token from AccessToken.getCurrentAccessToken() rather than from
                // loginResult.
                segue();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // Facebook errors show their localized message through errore; onCancel does
                // nothing, leaving the screen as it is.
                errore(exception.getLocalizedMessage());
            }
        });

        AccessToken.getCurrentAccessToken();
        // Permissions are requested only when checkPlayServices() passes; onActivityResult also
        // runs checkRequiredPermission when a result arrives under
        // PLAY_SERVICES_RESOLUTION_REQUEST.
        if (checkPlayServices()) {
            checkRequiredPermission();

        }

    }


    /**
     * Goes straight to segue_google, which reads the account from
     * GoogleSignIn.getLastSignedInAccount rather than from task.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        segue_google();

    }

    /**
     * Request code sent by checkRequiredPermission and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 102;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // One denied entry is enough to show the dialog. Retry re-runs
                // checkRequiredPermission, and exit finishes the activity. The return stops the
                // loop so only one dialog appears; e.g. grantResults {GRANTED, DENIED, DENIED}
                // shows a single dialog at index 1.
                for (int res : grantResults) {
                    if (res == PackageManager.PERMISSION_DENIED) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.nopermission)
                                .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkRequiredPermission();
                                    }
                                })
                                .setNegativeButton(R.string.esci, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })

                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                        return;
                    }
                }


            }
            break;

        }
    }

    /**
     * Collects each permission not yet granted and asks for all of them in one request under
     * REQUEST_PERMISSIONS; when none is missing it returns without a request, so
     * onRequestPermissionsResult is not called.
     */
    private void checkRequiredPermission() {


        List<String> permissionsNeeded = new ArrayList();


        // Storage permissions are only requested when a temp file cannot be created
        File f_test = IOutil.createTempFile(LoginActivity.this, null);
        // A null temp file means storage is not usable. In that case both storage permissions are
        // added together if either is missing; e.g. write granted but read denied still adds both.
        if (f_test == null) {
            if ((ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) ||
                    ((ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)))

            {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);


            }
        } else {
            // The probe file only tests storage and is removed at once.
            f_test.delete();
        }




        // INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE are each checked separately and
        // added only when not granted.
        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.INTERNET);


        }


        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);


        }


        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);


        }


        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(LoginActivity.this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()])
                    , REQUEST_PERMISSIONS);
            return;
        }


    }


    /**
     * After the superclass step, a held Facebook token is refreshed in the background, and a
     * failed refresh signs out of Facebook. test_login then runs at once, without waiting for the
     * refresh to finish.
     */
    @Override
    public void connessoservizio() {
        super.connessoservizio();


        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    logoutFB();

                }
            });
        }

        GoogleSignIn.getLastSignedInAccount(this);

        test_login();
    }

    /**
     * Reloads stored authentication with s.loadauth and checks it with s.test_login only when
     * s.is_logged() is true; otherwise nothing happens and the login screen stays.
     */
    private void test_login() {

        s.loadauth();


        if (s.is_logged()) {
            // This attendere is matched by a stopattendere on every path through the callbacks
            // below.
            attendere();
            s.test_login(new serviceResult() {
                @Override
                public void res(Exception err, Object data) {
                    // Unlike segue and segue_google, a failure here signs out of both providers
                    // and shows no error message.
                    if (err != null) {
                        stopattendere();

                        //spegne tutto
                        logoutGOOGLE();
                        logoutFB();

                    } else {
                        JSONObject o = (JSONObject) data;
                        // Success needs a JSON reply with res equal to 1; a null reply, or a
                        // missing res read as 0 by optInt, goes to the else branch.
                        if (o != null && o.optInt("res", 0) == 1) {
                            // test login OK...scaricare il programma
                            s.deviceToken(null);

                            // The program download must also succeed before MainAppActivity
                            // starts; if it fails, the user sees errore_generico and is signed
                            // out.
                            s.programma(new serviceResult() {
                                @Override
                                public void res(Exception err, Object data) {
                                    if (err != null) {
                                        stopattendere();
                                        errore(R.string.errore_generico);

                                        logoutGOOGLE();
                                        logoutFB();
                                    } else {
                                        // The hand-off runs as a taskSubmit through submit_main,
                                        // so stopattendere, startActivity and finish run there
                                        // rather than directly inside the service callback.
                                        generalActivity.submit_main(new taskSubmit() {
                                            @Override
                                            public void esegui() {

                                                stopattendere();

                                                Intent i = new Intent(LoginActivity.this, MainAppActivity.class);
                                                // CLEAR_TOP with SINGLE_TOP reuses a MainAppActivity
                                                // already on the stack instead of stacking a new
                                                // one, and finish() removes this screen so Back does
                                                // not return to it.
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                Intent incoming = getIntent();
                                                if (incoming != null) {
                                                    // Forwards the from_not flag that Main set,
                                                    // defaulting to false when the extra is absent.
                                                    boolean from_not = incoming.getBooleanExtra(constants.from_not, false);
                                                    i.putExtra(constants.from_not, from_not);
                                                }


                                                startActivity(i);
                                                finish();

                                            }
                                        });

                                    }

                                }
                            });

                        } else {
                            stopattendere();
                            logoutGOOGLE();
                            logoutFB();
                        }

                    }


                }
            });

        }
    }

    /**
     * Reads the last signed-in Google account. With no account it returns silently, and a missing
     * email shows noemail before any call. Otherwise it sends the ID token and account id to
     * s.login_google and follows the same res and program-download steps as test_login, signing
     * out only of Google on failure.
     */
    private void segue_google() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            return;
        }
        // The ID token is present because of requestIdToken in onCreate; gpl_uid is logged and
        // sent with it.
        String idToken = account.getIdToken();
        String gpl_uid = account.getId();

        String email = account.getEmail();
        if (email == null) {
            errore(R.string.noemail);
            return;
        }

        // attendere is called only inside this branch, so a null token or id skips both the wait
        // indicator and the server call.
        if (idToken != null && gpl_uid != null) {
            Log.info("GOOGLE id " + gpl_uid);

            attendere();

            s.login_google(idToken, gpl_uid, new serviceResult() {
                @Override
                public void res(Exception err, Object data) {
                    if (err != null) {
                        stopattendere();
                        errore(R.string.errore_generico);
                        //Spegne tutto
                        logoutGOOGLE();

                    } else {
                        JSONObject o = (JSONObject) data;
                        if (o != null && o.optInt("res", 0) == 1) {

                            // test login OK...scaricare il programma
                            s.deviceToken(null);

                            s.programma(new serviceResult() {
                                @Override
                                public void res(Exception err, Object data) {
                                    if (err != null) {
                                        stopattendere();
                                        errore(R.string.errore_generico);

                                        logoutGOOGLE();
                                    } else {
                                        generalActivity.submit_main(new taskSubmit() {
                                            @Override
                                            public void esegui() {

                                                stopattendere();

                                                Intent i = new Intent(LoginActivity.this, MainAppActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                Intent incoming = getIntent();
                                                if (incoming != null) {
                                                    boolean from_not = incoming.getBooleanExtra(constants.from_not, false);
                                                    i.putExtra(constants.from_not, from_not);
                                                }


                                                startActivity(i);
                                                finish();

                                            }
                                        });

                                    }

                                }
                            });

                        } else {
                            stopattendere();
                            logoutGOOGLE();
                            // Error code 7 shows utente_disabilitato and 8 shows utente_no_mail;
                            // any other code, a missing err_code (read as -1) or a null reply
                            // shows errore_generico.
                            if (o != null && o.optInt("err_code", -1) == 7) {
                                errore(R.string.utente_disabilitato);
                            } else if (o != null && o.optInt("err_code", -1) == 8) {
                                errore(R.string.utente_no_mail);
                            } else {
                                errore(R.string.errore_generico);
                            }

                        }

                    }


                }
            });

        }
    }

    /**
     * Facebook counterpart of segue_google. It needs a current access token whose granted
     * permissions include email, sends the token string to s.login, and uses the same res and
     * err_code handling, signing out only of Facebook on failure.
     */
    private void segue() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            stopattendere();
            logoutFB();
            return;
        }
        attendere();

        // Without the email permission the token is never sent; the user sees noemail and is
        // signed out of Facebook.
        if (AccessToken.getCurrentAccessToken().getPermissions().contains("email")) {
            s.login(AccessToken.getCurrentAccessToken().getToken(), new serviceResult() {
                @Override
                public void res(Exception err, Object data) {
                    if (err != null) {
                        stopattendere();
                        errore(R.string.errore_generico);
                        //Spegne tutto
                        logoutFB();

                    } else {
                        JSONObject o = (JSONObject) data;
                        if (o != null && o.optInt("res", 0) == 1) {
                            //test login OK..scaricare il programma
                            s.deviceToken(null);

                            s.programma(new serviceResult() {
                                @Override
                                public void res(Exception err, Object data) {
                                    if (err != null) {
                                        stopattendere();
                                        errore(R.string.errore_generico);

                                        logoutFB();
                                    } else {
                                        generalActivity.submit_main(new taskSubmit() {
                                            @Override
                                            public void esegui() {

                                                stopattendere();

                                                Intent i = new Intent(LoginActivity.this, MainAppActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                Intent incoming = getIntent();
                                                if (incoming != null) {
                                                    boolean from_not = incoming.getBooleanExtra(constants.from_not, false);
                                                    i.putExtra(constants.from_not, from_not);
                                                }


                                                startActivity(i);
                                                finish();

                                            }
                                        });

                                    }

                                }
                            });


                        } else {
                            stopattendere();
                            logoutFB();
                            if (o != null && o.optInt("err_code", -1) == 7) {
                                errore(R.string.utente_disabilitato);
                            } else if (o != null && o.optInt("err_code", -1) == 8) {
                                errore(R.string.utente_no_mail);
                            } else {
                                errore(R.string.errore_generico);
                            }
                        }

                    }


                }
            });
        } else {
            stopattendere();
            errore(R.string.noemail);
            logoutFB();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to callbackManager first, whatever its request code, so the Facebook
        // button receives its own result; the request codes below then pick the other handlers.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            checkRequiredPermission();
        } else if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

    }


    /**
     * Called from service callbacks; the sign-out and the view change run through submit_main,
     * which then makes the Facebook button visible again.
     */
    void logoutFB() {
        submit_main(new taskSubmit() {
            @Override
            public void esegui() {
                LoginManager.getInstance().logOut();

                LoginButton loginButton = findViewById(R.id.login_AppCompatButton);

                loginButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing before onCreate has built the client; otherwise it starts an asynchronous
     * Google sign-out whose completion listener is tied to this activity and does nothing.
     */
    void logoutGOOGLE() {
        if (mGoogleSignInClient == null) {
            return;
        }
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {


                    }
                });


    }

}
