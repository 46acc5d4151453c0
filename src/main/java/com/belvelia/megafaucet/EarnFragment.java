/*
 * Runs a 20-minute countdown that gates a claim button. While the countdown runs the button is
 * grey and has no click listener. When it ends, the timer turns the button blue again and attaches
 * the listener stored in SingletonAux. A click while an interstitial ad is loaded does several
 * things: it shows the ad, sends a putcoins request through RichiestaHTTP with the Singleton
 * parent and id, adds 205 coins and one click to the Singleton counters, and restarts the
 * countdown. Closing the ad loads the next interstitial, and the timer is cancelled when the view
 * is destroyed.
 */
package com.belvelia.megafaucet;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class EarnFragment extends Fragment implements View.OnClickListener{

    InterstitialAd mInterstitialAd ;
    ScrollView sv;
    View rootView;
    Button nextB;
    ProgressBar pB;
    private ClaimCountDownTimer countDownTimer;
    private boolean timerHasStarted = false;
    // 20 minutes
    long startTime = 1000*60*20;
    /**
     * One-second tick period, so onTick redraws the clock once per second.
     */
    private final long interval = 1 * 1000;
    private TextView text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView= inflater.inflate(R.layout.earn_layout,container,false);
        sv = (ScrollView) rootView.findViewById(R.id.scroll);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            sv.setBackgroundResource(R.drawable.border_ref);

        text = (TextView) rootView.findViewById(R.id.timer);
        pB = (ProgressBar) rootView.findViewById(R.id.progress);
        pB.setVisibility(View.INVISIBLE);

        // The timer re-attaches this listener to the button when it finishes
        SingletonAux.getInstance().listener = this;

        // startTime is only ever set to 20 minutes, so every view creation starts a full 20-minute
        // countdown rather than resuming an earlier one.
        countDownTimer = new ClaimCountDownTimer(startTime,interval);
        // Appends the raw millisecond value (1200000) to the layout text until the first tick
        // replaces it.
        text.setText(text.getText()+String.valueOf(startTime));
        countDownTimer.start();
        nextB = (Button) rootView.findViewById(R.id.nextB);
        // With startTime at 1,200,000 ms the button starts inactive; the ready branch applies only
        // to a start of 2 ms or less.
        if(startTime>2) {
            nextB.setOnClickListener(null);
            nextB.setTextColor(0xFF707070);
        }
        else
        {
            text.setText("Take your bitcoins!");
            nextB.setOnClickListener(this);
            nextB.setTextColor(0xFF07B3F8);
        }


        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(rootView.getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        requestNewInterstitial();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextB:
                // A claim goes through only when an ad is ready; otherwise a toast asks to retry
                // and the button and timer stay as they are.
                if (mInterstitialAd.isLoaded())
                {
                    Log.d("CRY","CLICK");
                    // Dropping the listener first blocks another claim until onFinish attaches it
                    // again.
                    nextB.setOnClickListener(null);
                    nextB.setTextColor(Color.GRAY);
                    mInterstitialAd.show();
                    // Reloading on close keeps an ad ready for the next claim.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            requestNewInterstitial();
                        }
                    });

                    String url = "https://faucet-server.example/faucet/login.php";
                    RichiestaHTTP request = new RichiestaHTTP();
                    request.view = rootView;
                    request.listener = this;
                    request.execute(url, "putcoins", Singleton.getInstance().parent, Singleton.getInstance().id);

                    // coin and cliks are held as decimal strings, so they are parsed, increased
                    // and turned back into text, e.g. "1000" becomes "1205"; a non-numeric value
                    // throws NumberFormatException.
                    Singleton.getInstance().coin = ""+(Integer.parseInt(Singleton.getInstance().coin) + 205);
                    Singleton.getInstance().cliks = ""+(Integer.parseInt(Singleton.getInstance().cliks) + 1);
                    // A new 20-minute countdown keeps the button disabled until its onFinish.
                    startTime = 1000*60*20;
                    countDownTimer = new ClaimCountDownTimer(startTime,interval);
                    countDownTimer.start();


                }
                else
                {
                    Toast.makeText(rootView.getContext(),"Not loaded,retry",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // la vista se ne va: il timer non deve più aggiornarla
        countDownTimer.cancel();
    }

    /**
     * Inner class, so its callbacks write straight to the fragment's text and nextB views.
     */
    public class ClaimCountDownTimer extends CountDownTimer {

        public ClaimCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Sets the shared canTake flag, then restores the button colour and the listener saved
            // in SingletonAux.
            Singleton.getInstance().canTake = true;
            text.setText(" Take your bitcoins! ");
            Log.d("CRY","LSTNER: "+SingletonAux.getInstance().listener);
            nextB.setOnClickListener(SingletonAux.getInstance().listener);
            nextB.setTextColor(0xFF07B3F8);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Example: 754300 ms left gives 12 minutes, then (754300 - 720000) / 1000 = 34
            // seconds, shown as "00 : 12 : 34"; the hours part is fixed at 00 since the count
            // never exceeds 20 minutes.
            String minutes = millisUntilFinished / (1000 * 60) + "";
            String seconds = ((millisUntilFinished - (Integer.parseInt(minutes)*1000*60)) / 1000 + "");



            // Pads single digits to two, e.g. 5 becomes "05".
            if(Integer.parseInt(minutes)<10)
                minutes="0"+minutes;
            if(Integer.parseInt(seconds)<10)
                seconds="0"+seconds;
            text.setText("  00 : " + minutes + " : " + seconds+"  ");
        }


    }


    /**
     * Builds a fresh request each time; called at view creation and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
