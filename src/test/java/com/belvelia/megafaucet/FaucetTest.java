package com.belvelia.megafaucet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import faucet.FaucetServer;

/** Starts the faucet server stand-in, which the hosts file of the tests puts at faucet-server.example. */
@RunWith(RobolectricTestRunner.class)
// the JDK provider, not Conscrypt, runs TLS: SunJSSE, which serves the stand-in, fails to start behind Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class FaucetTest {
    /**
     * Shared by every test of a class, so accounts made in one test stay for the next; a test that
     * stops it must start a new one.
     */
    static FaucetServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The app's URL names no port, so the server has to sit on the HTTPS default, 443.
        server = FaucetServer.start(443);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the answer of a RichiestaHTTP has made the condition true. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs what is already posted before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        // 250 rounds of 20 ms give the answer about 5 seconds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static SignupActivity signUp(String mail, String code) {
        // Every account gets the password "secret", which logIn is then given.
        return signUp(mail, "secret", "secret", code);
    }

    /** Fills SignupActivity's form and presses its button. */
    static SignupActivity signUp(String mail, String password, String password2, String code) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.mailText, mail);
        type(signup, R.id.passwordText, password);
        type(signup, R.id.passwordText2, password2);
        type(signup, R.id.walletText, "1BitcoinWallet");
        type(signup, R.id.codeText, code);
        signup.findViewById(R.id.signupB).performClick();
        return signup;
    }

    /** Logs in through LoginActivity and returns the intent it starts. */
    static Intent logIn(String mail, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mailText, mail);
        type(login, R.id.passwordText, password);
        // LoginActivity's log-in button has the id signupB.
        login.findViewById(R.id.signupB).performClick();
        return started(login);
    }

    /** Waits for the activity to start another one, and returns its intent. */
    static Intent started(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek only looks; get takes it, so the next call sees the following start.
        return shadowOf(activity).getNextStartedActivity();
    }
}
