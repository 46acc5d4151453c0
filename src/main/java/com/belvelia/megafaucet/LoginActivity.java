/*
 * Login screen. On create it points Singleton at the app's files directory and loads a saved
 * session; if one exists, it asks the server for that id's coins. The login button needs both
 * fields non-empty; it then shows the progress bar and sends a login request with the email and
 * password through RichiestaHTTP, passing this activity as c, t and listener. The register button
 * opens SignupActivity and closes this screen.
 */
package com.belvelia.megafaucet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener{

    Button loginButton;
    Button registerButton;
    EditText mailText;
    EditText passwordText;
    ProgressBar pB;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        pB = (ProgressBar) findViewById(R.id.progress);
        pB.setVisibility(View.INVISIBLE);

        // The login button has id signupB, so the signupB case in onClick is the login path.
        loginButton = (Button) findViewById(R.id.signupB);
        registerButton = (Button) findViewById(R.id.registerB);
        mailText = (EditText) findViewById(R.id.mailText);
        passwordText = (EditText) findViewById(R.id.passwordText);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        Singleton.getInstance();
        // filesDir must be set before loadFile, which reads from it.
        Singleton.filesDir = getFilesDir();
        boolean file = Singleton.loadFile();

        // A saved session exists: refresh the coins from the server
        if(file)
        {
            String url = "https://faucet-server.example/faucet/login.php";
            RichiestaHTTP request = new RichiestaHTTP();
            request.t=this;
            request.listener = this;
            request.execute(url, "getcoins", Singleton.getInstance().id);
        }
    }

    public void setupAds()
    {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.signupB:
                // Only empty strings are rejected; whitespace-only input passes.
                if(!mailText.getText().toString().equals("") && !passwordText.getText().toString().equals(""))
                {
                    pB.setVisibility(View.VISIBLE);
                    // Registration is blocked by removing its listener while the request runs; the
                    // login button only turns grey and keeps its listener.
                    registerButton.setOnClickListener(null);
                    loginButton.setTextColor(Color.GRAY);
                    String url = "https://faucet-server.example/faucet/login.php";
                    RichiestaHTTP request = new RichiestaHTTP();
                    String mail = mailText.getText().toString();
                    String pwd = passwordText.getText().toString() ;
                    request.c = this;
                    request.t = this;
                    request.listener = this;
                    request.execute(url, "login", mail, pwd);
                }
                else
                {
                    Toast.makeText(this,"Email and password can not be empty!" ,Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.registerB:
                intent = new Intent(getApplicationContext(), SignupActivity.class);
                startActivity(intent);
                // Finishing means Back from signup does not return to this screen.
                finish();
                break;
        }
    }


}
