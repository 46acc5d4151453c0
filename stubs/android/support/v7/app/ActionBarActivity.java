// Stand-in for the support library's ActionBarActivity (appcompat-v7 is not served on the registries
// here): a FragmentActivity of support-v4, whose action bar is the platform's, from the theme.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
