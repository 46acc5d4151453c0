/*
 * Hosts the signed-in screens inside R.id.container and switches them from the options menu. On
 * creation it records itself and the app's files directory in Singleton. Home and Referrals are
 * swapped in at once, while Earn first sends a calculatedate request with the user's id through
 * RichiestaHTTP. Logout deletes the saved session and hands over to LoginActivity.
 */
package com.belvelia.megafaucet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Singleton.getInstance().mA = this;
        Singleton.filesDir = getFilesDir();
        // A null bundle means a first start; after recreation the fragment manager restores the
        // shown fragment, which a new HomeFragment would replace.
        if (savedInstanceState == null)
            showFragment(new HomeFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_home:
                showFragment(new HomeFragment());
                return true;
            case R.id.action_earn:
                // Singleton.saveFile() clears mA: the answer of calculatedate shows EarnFragment here
                Singleton.getInstance().mA = this;
                String url = "https://faucet-server.example/faucet/login.php";
                RichiestaHTTP request = new RichiestaHTTP();
                request.execute(url, "calculatedate", Singleton.getInstance().id);
                return true;
            case R.id.action_referrals:
                showFragment(new ReferralsFragment());
                return true;
            case R.id.action_logout:
                // The session file goes first so that the new LoginActivity finds nothing to
                // resume, and finish() drops this activity so Back cannot return to it.
                Singleton.removeFile();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
