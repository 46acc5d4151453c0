/*
 * Drives LoginActivity and SignupActivity against the faucet server started by FaucetTest. It
 * covers form checks made before any request, duplicate sign-ups, a refused log in and a stopped
 * server. It also covers a log in whose saved session lets a fresh LoginActivity go straight to
 * MainActivity. Requests are answered on other threads, so every check of a server answer goes
 * through waitFor or started.
 */
package com.belvelia.megafaucet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import faucet.FaucetServer;

public class LoginActivityTest extends FaucetTest {

    @Test
    public void startsWithTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.mailText).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.passwordText).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpCreatesTheAccountOnce() throws Exception {
        // An empty code signs up without a parent; started waits until the answer makes
        // SignupActivity open LoginActivity.
        SignupActivity signup = signUp("anna@example.com", "");
        assertEquals(LoginActivity.class.getName(), started(signup).getComponent().getClassName());
        assertEquals("Succesfully signup!", ShadowToast.getTextOfLatestToast());

        // The server refuses the same mail a second time: the toast comes from its answer, and no
        // activity is started.
        SignupActivity again = signUp("anna@example.com", "");
        waitFor(() -> "This user is already registered!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void signUpChecksItsFieldsBeforeAsking() {
        // Each row is mail, password, repeated password and expected toast; all three fail inside
        // SignupActivity before any request, so the toast is read at once without waiting.
        String[][] cases = {
                {"", "secret", "secret", "All fields marked with * are required."},
                {"bob@example.com", "secret", "other", "Password fields do not match."},
                {"bob.example.com", "secret", "secret", "Email field is not valid!"}};
        for (String[] c : cases) {
            SignupActivity signup = signUp(c[0], c[1], c[2], "");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // The button keeps its listener after a refused form, so the user can try again.
            assertTrue(signup.findViewById(R.id.signupB).hasOnClickListeners());
        }
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPair() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signupB).performClick();
        assertEquals("Email and password can not be empty!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.mailText, "nobody@example.com");
        type(login, R.id.passwordText, "wrong");
        login.findViewById(R.id.signupB).performClick();
        // Right after the click registerB has lost its listener, and it gets it back, with the
        // progress hidden, only once the refusal arrives.
        assertFalse(login.findViewById(R.id.registerB).hasOnClickListeners());
        waitFor(() -> "Email e password non corrispondono!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.registerB).hasOnClickListeners());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInGivesTheFormBackWhenTheServerIsDown() throws Exception {
        // With the server stopped the request fails, and the activity must still give back the
        // register button and hide the progress.
        server.stop();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.mailText, "nobody@example.com");
            type(login, R.id.passwordText, "secret");
            login.findViewById(R.id.signupB).performClick();
            waitFor(() -> login.findViewById(R.id.registerB).hasOnClickListeners());
            assertEquals(View.INVISIBLE, login.findViewById(R.id.progress).getVisibility());
            assertEquals("Something went wrong, please retry!", ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is static and shared by the class's tests, and @AfterClass stops it, so
            // it is started again here even when an assertion failed.
            server = FaucetServer.start(443);
        }
    }

    @Test
    public void logInOpensMainAndASavedSessionStartsThere() throws Exception {
        // The code "#7" ends up as parent "7", as the assertion below checks.
        started(signUp("carl@example.com", "#7"));
        Intent main = logIn("carl@example.com", "secret");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("carl@example.com", Singleton.getInstance().mail);
        assertEquals("7", Singleton.getInstance().parent);
        assertEquals("1BitcoinWallet", Singleton.getInstance().wallet);
        // the session, password included, stays out of the shared external storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MegaFaucet/save.fau").exists());

        // the saved session is read at start, and getcoins brings the server's coins back
        Singleton.getInstance().coin = "-1";
        // The coin was set to -1 just before, so the "0" below can only come from the getcoins
        // answer received by the restarted activity, carl having never claimed.
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(restart).getComponent().getClassName());
        assertEquals("0", Singleton.getInstance().coin);
    }
}
