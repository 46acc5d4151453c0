/*
 * Shows the user's referral code built from the Singleton id and loads a banner ad. It also
 * empties the shared referral list and sends a countRef request for that id through RichiestaHTTP,
 * which receives the root view to work on.
 */
package com.belvelia.megafaucet;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ReferralsFragment extends Fragment
{
    TextView refView;
    TextView nRefView;
    ScrollView sv;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView= inflater.inflate(R.layout.ref_layout,container,false);
        sv = (ScrollView) rootView.findViewById(R.id.scroll);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            sv.setBackgroundResource(R.drawable.border_ref);
        // A new empty list is set on every view creation, so entries from a previous visit are
        // dropped before the request runs.
        Singleton.getInstance().referrals = new ArrayList<>();

        String url = "https://faucet-server.example/faucet/login.php";

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        refView = (TextView) rootView.findViewById(R.id.refView);
        nRefView = (TextView) rootView.findViewById(R.id.nRefView);
        RichiestaHTTP request = new RichiestaHTTP();
        request.view = rootView;
        request.execute(url, "countRef", Singleton.getInstance().id);
        // Set right after execute returns; e.g. id 42 shows "#42" on its own line below the label.
        refView.setText("Your referral code:\n#"+Singleton.getInstance().id);

        return rootView;
    }
}
