/*
 * Drives a login screen hosted by MainActivity, with an email/password path and a Google path.
 * signIn checks both fields, then asks an account endpoint through AppAsync for a token.
 * firebaseTokenAuthentication then signs in with that token on a secondary, separately named
 * FirebaseApp, which onCreateView creates on first use. The Google button starts the Google
 * sign-in activity. onActivityResult passes its result to handleSignInResult, which greets the
 * user in the status text. mContext is set only when the host is MainActivity, and several calls
 * cast it or getActivity() to MainActivity.
 */
package com.ixdenia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_AllPass_SignIn;
import com.ixdenia.mobile.activity.MainActivity;

import java.util.ArrayList;

public class Login_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only for a MainActivity host and cleared in onDetach. Toasts, the
     * FirebaseApp lookup, the Google client and the auth listener's activity scope all use it.
     */
    private Context mContext;
    private View rootView;
    private LinearLayout rootLinLayout;
    private EditText emailET, passwordET;
    private TextView emailTV, passwordTV, statusTV, forgotTV;
    private Button login;
    /**
     * Matched in onActivityResult to recognise the Google sign-in reply.
     */
    private static final int RC_SIGN_IN = 9001;
    private SignInButton googleBTN;
    /**
     * Built in onCreateView to request an ID token for the web client id and the user's email.
     */
    private GoogleSignInClient mGoogleClient;

    //FireBase Integration
    private FirebaseUser mUser;
    /**
     * Bound to the secondary named app, not the default FirebaseApp, so sign-ins here do not touch
     * the default app's user.
     */
    private FirebaseAuth mAuth;
    private static final String TAG = "Login_Fragment"; //For Debugging
    /**
     * Replaced by a fresh list on each sign-in attempt.
     */
    private ArrayList<String> all_pass_jwt_endpoint = new ArrayList<>();
    private ArrayList<String> all_pass_endpoint = new ArrayList<>();
    private ArrayList<Model_AllPass_SignIn> all_pass_data = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // The input views live inside the linear layout nested in the scroll view, so lookups go
        // through both.
        NestedScrollView nestedScrollView = rootView.findViewById(R.id.root_nested_scroll_view);
        rootLinLayout = nestedScrollView.findViewById(R.id.root_linear_layout);

        emailET = rootLinLayout.findViewById(R.id.email_edit_text);
        passwordET = rootLinLayout.findViewById(R.id.password_edit_text);
        login = rootLinLayout.findViewById(R.id.login_btn);
        googleBTN = rootLinLayout.findViewById(R.id.sign_in_button);
        forgotTV = rootLinLayout.findViewById(R.id.forgot_password_btn);
        statusTV = rootLinLayout.findViewById(R.id.status_text);

        //Initialize the Secondary Instance to FireBase for AllPass Integration
        boolean swnAppExists = false;
        // Checks every initialised app for the name. The |= keeps the flag true once a match is
        // found, and no apps leaves it false.
        for (FirebaseApp app : FirebaseApp.getApps(mContext)) {
            swnAppExists |= app.getName().equals("SWN-Apps");
        }
        // The secondary app is created only once per process, from the id and API key resources.
        // Signing out right after creation starts each process with no user on that app. Later
        // view creations skip this block and keep any session made since.
        if (!swnAppExists) {
            //If there isn't a secondary FirebaseApp already, create it
            FirebaseOptions opt = new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.swn_apps_id))
                    .setApiKey(getString(R.string.swn_apps_api_key))
                    .build();
            FirebaseApp.initializeApp(mContext, opt, "SWN-Apps");
            mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("SWN-Apps"));
            mAuth.signOut();
        }
        // Runs on both paths, so mAuth is always the secondary app's instance by the time a click
        // can arrive.
        mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("SWN-Apps"));

        //Google SignIn Handler
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleClient = GoogleSignIn.getClient(mContext, gso);
        //End

        //Listener
        emailET.setOnClickListener(this);
        passwordET.setOnClickListener(this);
        login.setOnClickListener(this);
        googleBTN.setOnClickListener(this);
        forgotTV.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With any other host, mContext stays null.
        if (context instanceof MainActivity) {
            mContext = context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    //Firebase
    @Override
    public void onStart() {
        super.onStart();
    }

    private void updateUI(FirebaseUser currentUser) {
        Toast.makeText(mContext, currentUser.getDisplayName() + " you are currently signed in", Toast.LENGTH_LONG).show();
    }
    //End

    @Override
    public void onClick(View view) {
        // Only the login and Google buttons have cases; other ids fall through silently.
        switch (view.getId()) {
            case R.id.login_btn:
                signIn();
                break;
            case R.id.sign_in_button:
                googleSignIn();
                break;
        }
    }

    private void signIn() {
        final String email = emailET.getText().toString();
        String password = passwordET.getText().toString();

        // Checks run in this order: both empty, then password, then email. For example, a filled
        // email with an empty password shows the password message. Only length is tested, so
        // spaces alone count as filled.
        if (emailET.getText().length() == 0 && passwordET.getText().length() == 0) {
            Toast.makeText(mContext, "Please enter a valid email address and password", Toast.LENGTH_LONG).show();
        } else if (passwordET.getText().length() == 0) {
            Toast.makeText(mContext, "Please enter a valid password", Toast.LENGTH_LONG).show();
        } else if (emailET.getText().length() == 0) {
            Toast.makeText(mContext, "Please enter a valid email address", Toast.LENGTH_LONG).show();
        } else {

            //Query the sign-in endpoint with email address and password for a JWT,
            //then sign the user in over FireBase with signInWithCustomToken
            // A fresh list, so a request still in flight keeps the one it was given.
            all_pass_jwt_endpoint = new ArrayList<>();
            // The list holds, in order, the URL, the email and the password.
            all_pass_jwt_endpoint.add("https://account-api.example/users/sign-in/jwt");
            all_pass_jwt_endpoint.add(email);
            all_pass_jwt_endpoint.add(password);

            AppAsync asyncT = new AppAsync(mContext, all_pass_jwt_endpoint);
            asyncT.execute();
            asyncT.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList data) {
                    // A reply that arrives after the user has left the screen is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    // An empty reply is taken to mean rejected credentials. Otherwise the first
                    // item is used as the sign-in token.
                    if (data.isEmpty()) {
                        Toast.makeText(mContext, "Invalid credentials, the email address or password you entered is incorrect", Toast.LENGTH_LONG).show();
                    } else {
                        firebaseTokenAuthentication(data.get(0).toString());
                    }
                }
            });

        }
    }

    private void firebaseTokenAuthentication(String token) {
        // Passing the activity scopes the listener to it, so Play services drops the callback once
        // that activity stops. The cast requires a MainActivity host.
        mAuth.signInWithCustomToken(token)
                .addOnCompleteListener((MainActivity) mContext, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Success only writes log lines. No view on this screen changes.
                        if (task.isSuccessful()) {
                            // Sign in success, log the signed-in user's information
                            Log.d(TAG, "signInWithCustomToken:success");

                            Log.d(TAG, "UID: " + mAuth.getUid());
                            Log.d(TAG, "ID Token: " + mAuth.getCurrentUser().getIdToken(true));
                            Log.d(TAG, "App: " + mAuth.getApp());
                            Log.d(TAG, "Email: " + mAuth.getCurrentUser().getEmail());
                            Log.d(TAG, "Display Name: " + mAuth.getCurrentUser().getDisplayName());
                            Log.d(TAG, "ProviderId: " + mAuth.getCurrentUser().getProviderId());

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCustomToken:failure", task.getException());
                            Toast.makeText(mContext, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    //End

    //GoogleSignIn
    private void googleSignIn() {
        Intent signInIntent = mGoogleClient.getSignInIntent();
        // Started from the fragment, so the reply comes back to this fragment's onActivityResult.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    //End

    //Fetches the account profile and fills in a missing FireBase email and display name
    private void checkUserInfo(String token) {
        mUser = mAuth.getCurrentUser();
        all_pass_endpoint = new ArrayList<>();
        all_pass_endpoint.add("https://account-api.example/users/tokens/%s");
        all_pass_endpoint.add(token);

        AppAsync asyncT = new AppAsync(getActivity(), all_pass_endpoint);
        asyncT.execute();
        asyncT.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList data) {
                all_pass_data.clear();
                all_pass_data.addAll(data);

                //Notes: The User Profile is only updated/changed on FireBase
                if (mAuth.getCurrentUser().getEmail() == null) {
                    //Puts the email into the FireBase users profile if the user has not set email already
                    Log.d(TAG, "Update Email Attempt.");
                    mUser.updateEmail(all_pass_data.get(0).data.emailAddress)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "User email address updated.");
                                    }
                                }
                            });
                }

                if (mAuth.getCurrentUser().getDisplayName() == null) {
                    //Puts the first/last name into the FireBase users profile if the user has not set a display name already
                    Log.d(TAG, "Update Name Attempt.");
                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                            .setDisplayName(all_pass_data.get(0).data.firstName
                                    + " "
                                    + all_pass_data.get(0).data.lastName)
                            .build();

                    mUser.updateProfile(profileUpdates)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "User Display Name updated.");
                                    }
                                }
                            });
                }

                Log.d(TAG, "------------");
                Log.d(TAG, "UID: " + mUser.getUid());
                Log.d(TAG, "ID Token: " + mUser.getIdToken(true));
                Log.d(TAG, "App: " + mAuth.getApp());
                Log.d(TAG, "Email: " + mUser.getEmail());
                Log.d(TAG, "Display Name: " + mUser.getDisplayName());
                Log.d(TAG, "ProviderId: " + mUser.getProviderId());
            }
        });

    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the Google sign-in screen reapplies the
        // toolbar state and title.
        super.onResume();
        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity) getActivity()).setToolbarTitle("Login or Register");
    }

    //Integration
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code is ignored here. The Google sign-in API reads the result from the
        // returned intent.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }
    //End

    //Handlers
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult: " + result.isSuccess());

        // Only the status text and logs change on success, and this path never signs in to
        // Firebase. A failure shows nothing beyond the debug log.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            statusTV.setText("Hello " + acct.getDisplayName());

            Log.d(TAG, acct.getDisplayName());
            Log.d(TAG, acct.getId());
        }
    }
    //End

    public void signUp() {}
}
