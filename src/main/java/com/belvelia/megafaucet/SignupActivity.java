/*
 * Sign-up screen: it reads five form fields and checks them in order (required fields, matching
 * passwords, an "@" in the email). On success it starts a RichiestaHTTP "signup" request with
 * itself as context, activity and retry listener. While a click is handled, the button is disabled
 * and greyed and the progress bar is shown; every branch re-enables it. Back navigation always
 * goes to LoginActivity and finishes this screen.
 */
package com.belvelia.megafaucet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SignupActivity extends ActionBarActivity implements View.OnClickListener, View.OnKeyListener {
    Button signupB;
    EditText mailText;
    EditText passwordText;
    EditText passwordText2;
    EditText walletText;
    EditText codeText;
    ProgressBar pB;
    AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Loads a banner ad into the layout's adView with a default request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        pB = (ProgressBar) findViewById(R.id.progress);
        mailText = (EditText) findViewById(R.id.mailText);
        passwordText = (EditText) findViewById(R.id.passwordText);
        passwordText2 = (EditText) findViewById(R.id.passwordText2);
        walletText = (EditText) findViewById(R.id.walletText);
        codeText = (EditText) findViewById(R.id.codeText);
        signupB = (Button) findViewById(R.id.signupB);

        // Only the sign-up button is wired, with the activity itself as the click listener.
        signupB.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.signupB:
                // Removing the listener blocks repeated taps until a branch below puts it back.
                signupB.setOnClickListener(null);
                signupB.setTextColor(Color.BLACK);
                pB.setVisibility(View.VISIBLE);


                String mail     = mailText.getText().toString();
                String pwd      = passwordText.getText().toString();
                String pwd2     = passwordText2.getText().toString();
                String wallet   = walletText.getText().toString();
                String code     = codeText.getText().toString();

                // The referral code is the only optional field.
                if(!mail.equals("") && !pwd.equals("") && !pwd2.equals("") && !wallet.equals("")) {
                    if (pwd.equals(pwd2)) {
                        if(mail.contains("@")) {
                            String url = "https://faucet-server.example/faucet/login.php";

                            // An empty code is sent as "#1", so the code field is never sent
                            // empty.
                            if (code.equals("")) code = "#1";

                            RichiestaHTTP request = new RichiestaHTTP();
                            request.context = this;
                            request.listener = this;
                            // The same activity fills all three fields: signup success uses
                            // context, and failure resets use t and listener, relying on this
                            // layout's signupB and progress ids.
                            request.t = this;
                            // The argument order matches the signup case in RichiestaHTTP: URL,
                            // service, mail, password, wallet, code.
                            request.execute(url, "signup", mail, pwd, wallet, code);

                            // execute returns as soon as the task is queued, so these resets run
                            // before the reply arrives.
                            signupB.setOnClickListener(this);
                            pB.setVisibility(View.INVISIBLE);
                            signupB.setTextColor(0xff07b3f8);
                        }
                        else {
                            Toast.makeText(this, "Email field is not valid!", Toast.LENGTH_SHORT).show();
                            signupB.setOnClickListener(this);
                            pB.setVisibility(View.INVISIBLE);
                            signupB.setTextColor(0xff07b3f8);
                        }
                    } else{
                        Toast.makeText(this, "Password fields do not match.", Toast.LENGTH_SHORT).show();
                        signupB.setOnClickListener(this);
                        pB.setVisibility(View.INVISIBLE);
                        signupB.setTextColor(0xff07b3f8);
                    }
                } else{
                    Toast.makeText(this, "All fields marked with * are required.", Toast.LENGTH_SHORT).show();
                    signupB.setOnClickListener(this);
                    pB.setVisibility(View.INVISIBLE);
                    signupB.setTextColor(0xff07b3f8);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // The back key opens LoginActivity; returning false leaves the event unconsumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it opens LoginActivity and finishes this activity.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
