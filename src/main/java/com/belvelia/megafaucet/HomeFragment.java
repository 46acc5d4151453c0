/*
 * Shows the wallet and coin values held in Singleton, loads a banner ad, and starts a
 * getpayoutdate request through RichiestaHTTP, which receives the root view and no listener.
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

public class HomeFragment extends Fragment
{
    View rootView;
    ScrollView sv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView= inflater.inflate(R.layout.home_layout,container,false);
        sv = (ScrollView) rootView.findViewById(R.id.scroll);
        // The border drawable is applied only above Jelly Bean; older devices keep the layout
        // background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            sv.setBackgroundResource(R.drawable.border_ref);

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        TextView walletV = (TextView) rootView.findViewById(R.id.walletView);
        TextView satoshiV = (TextView) rootView.findViewById(R.id.satoshiView);
        // Values are read once at view creation, so later Singleton changes appear only when the
        // view is rebuilt.
        walletV.setText(Singleton.getInstance().wallet);
        satoshiV.setText(Singleton.getInstance().coin);




        String url = "https://faucet-server.example/faucet/login.php";
        RichiestaHTTP request = new RichiestaHTTP();
        request.view = rootView;
        request.execute(url, "getpayoutdate");


        return rootView;
    }
}
