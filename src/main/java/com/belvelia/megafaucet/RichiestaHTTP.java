/*
 * Sends one form-encoded POST to a server script and applies the reply to the screen and to the
 * shared Singleton state. The caller fills the context, activity, view and listener fields, then
 * calls execute with the URL, a service name and that service's arguments. doInBackground builds
 * and sends the request off the UI thread and stores the raw text in risposta. onPostExecute then
 * switches on the same service name to parse it. A failure in either step ends in ripristina,
 * which hides the progress widgets and puts the button listener back.
 */
package com.belvelia.megafaucet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the String params are used; the Result is always null, so the reply travels through the
 * risposta field instead.
 */
class RichiestaHTTP extends AsyncTask<String, String, String> {
    /**
     * Copy of par[1], kept so onPostExecute and ripristina branch on the same service the request
     * was built for.
     */
    String service;
    /**
     * Full argument array, kept so the login branch can read the typed password at index 3 after
     * the reply arrives.
     */
    String[] parametri;

    /**
     * Raw reply body as text; it stays null if the request failed before the body was read.
     */
    public String risposta;
    HttpClient httpClient;
    HttpPost httpPost;
    StringEntity httpEntity;
    BasicHttpResponse httpResponse;
    /**
     * Used only by the login branch for its toast and to start MainActivity; the signup branch
     * uses context instead, so whichever one the service needs must be set.
     */
    Context c;
    Context context;

    /**
     * Handler put back on the buttons after a failure so the user can try again.
     */
    View.OnClickListener listener;
    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs only after the
     * background step has finished.
     */
    boolean somethingGoesWrong;

    /**
     * Root of the fragment layout where the countRef, putcoins and getpayoutdate branches look up
     * widgets; ripristina also falls back to it when t is null.
     */
    View view;

    /**
     * Activity whose progress bar and signupB/registerB buttons get reset; when it is non-null,
     * ripristina uses it in preference to view.
     */
    ActionBarActivity t;

    @Override
    protected String doInBackground(String... par) {
        service = par[1];
        parametri = par;

        try {
            somethingGoesWrong = false;
            httpPost = new HttpPost(par[0]);
            List<NameValuePair> nameValuePairs = new ArrayList<>(10);
            Log.d("CRY", "Creo l'array");
            // A service name not listed here leaves the POST without a body, but it is still sent.
            switch(service){
                case "login":
                    nameValuePairs.add(new BasicNameValuePair("service", par[1]));
                    nameValuePairs.add(new BasicNameValuePair("email", par[2]));
                    nameValuePairs.add(new BasicNameValuePair("password", par[3]));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    break;

                case "signup":
                    nameValuePairs.add(new BasicNameValuePair("service", par[1]));
                    nameValuePairs.add(new BasicNameValuePair("mail", par[2]));
                    nameValuePairs.add(new BasicNameValuePair("password", par[3]));
                    nameValuePairs.add(new BasicNameValuePair("wallet", par[4]));
                    nameValuePairs.add(new BasicNameValuePair("code", par[5]));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    Log.d("CRY", "FINISH");
                    break;

                case "countRef":
                    nameValuePairs.add(new BasicNameValuePair("service", par[1]));
                    nameValuePairs.add(new BasicNameValuePair("id", par[2]));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    break;

                // putcoins sends par[2] as idparent and par[3] as id; the log line prints that
                // same par[3].
                case "putcoins":
                    Log.d("CRY", "I cliks: " + par[3]);
                    nameValuePairs.add(new BasicNameValuePair("service", par[1]));
                    nameValuePairs.add(new BasicNameValuePair("idparent", par[2]));
                    nameValuePairs.add(new BasicNameValuePair("id", par[3]));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    break;

                case "calculatedate":
                    nameValuePairs.add(new BasicNameValuePair("service", par[1]));
                    nameValuePairs.add(new BasicNameValuePair("id", par[2]));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    break;

                case "getpayoutdate":
                    nameValuePairs.add(new BasicNameValuePair("service", par[1]));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    break;

                case "getcoins":
                    nameValuePairs.add(new BasicNameValuePair("service", par[1]));
                    nameValuePairs.add(new BasicNameValuePair("id", par[2]));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    break;
            }

            // A new client is built for each request, and the finally block shuts it down whether
            // or not execute threw.
            httpClient = new DefaultHttpClient();
            httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
            // The whole body is read into a String; any network or read exception jumps to catch
            // and sets the failure flag, leaving risposta unset.
            risposta = EntityUtils.toString(httpResponse.getEntity());
            Log.d("ADD", "Esco da service 2");
        }
        catch(Exception e){
            somethingGoesWrong = true;
            Log.e("ERRORE", "Errore contattando il server! SONO USCITO! CAZZO");
        }
        finally {
            // httpClient is still null if the exception came before the client was created.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
        // Always null; onPostExecute reads risposta and ignores its argument.
        return null;
    }

    @Override
    protected void onPostExecute(String results) {
        // Runs on the UI thread. Any exception from JSON parsing or widget lookup is caught at the
        // end and handled like a network failure, through ripristina.
        try {
            if (!somethingGoesWrong) {
                Log.d("CRY", "TESTO FINALE REALE: " + risposta + "SERVICE: " + service);
                switch (service) {
                    case "login":
                        // Both "null" and "\nnull" mean the credentials matched no account.
                        if (risposta.equals("\nnull") || risposta == null || risposta.equals("null")) {

                            Toast.makeText(c, "Email e password non corrispondono!", Toast.LENGTH_LONG).show();

                            ProgressBar pB = (ProgressBar) t.findViewById(R.id.progress);
                            pB.setVisibility(View.INVISIBLE);
                            Button loginButton = (Button) t.findViewById(R.id.signupB);
                            Button registerButton = (Button) t.findViewById(R.id.registerB);
                            // Restores the blue text colour and the listener so the user can
                            // retry.
                            loginButton.setOnClickListener(listener);
                            loginButton.setTextColor(0xff07b3f8);
                            registerButton.setOnClickListener(listener);
                        } else {
                            // Each array element overwrites the shared Singleton fields, so with
                            // several elements the last one wins. The password is not in the reply
                            // and is taken from what was sent. For every element the state is
                            // saved and MainActivity is started.
                            JSONArray dati = new JSONArray(risposta);
                            for (int i = 0; i < dati.length(); i++) {
                                JSONObject values = dati.getJSONObject(i);
                                Singleton.getInstance().id = values.getString("Id");
                                Singleton.getInstance().coin = values.getString("Coin");
                                Singleton.getInstance().mail = values.getString("Email");
                                Singleton.getInstance().parent = values.getString("Parent");
                                Singleton.getInstance().password = parametri[3];
                                Singleton.getInstance().wallet = values.getString("CoinAddress");
                                Singleton.getInstance().cliks = values.getString("Cliks");
                                Singleton.saveFile();

                                Intent intent = new Intent(c.getApplicationContext(), MainActivity.class);
                                c.startActivity(intent);
                            }

                        }
                        break;
                    case "signup":
                        Log.d("CRY", "FINISH2");

                        // "ERR", with or without a leading newline, means the account already
                        // exists; any other reply counts as success and returns to LoginActivity.
                        if (risposta.equals("\nERR") || risposta.equals("ERR")) {
                            Toast.makeText(context, "This user is already registered!", Toast.LENGTH_SHORT).show();

                            Button b = (Button) t.findViewById(R.id.signupB);
                            ProgressBar pB = (ProgressBar) t.findViewById(R.id.progress);
                            pB.setVisibility(View.INVISIBLE);
                            b.setTextColor(0xff07b3f8);
                            b.setOnClickListener(listener);
                        } else {
                            Toast.makeText(context, "Succesfully signup!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
                            context.startActivity(intent);
                        }
                        break;

                    case "countRef":
                        Log.d("CRY", "" + risposta.getBytes());
                        // The literal text "null" means no referrals, so only the error label is
                        // shown.
                        if (risposta.equals("null")) {
                            TextView tV = (TextView) view.findViewById(R.id.refViewErr);
                            tV.setVisibility(View.VISIBLE);

                        } else {
                            // Parsed entries are appended to Singleton.referrals, which is not
                            // cleared here, so the count and the rows below cover whatever the
                            // list already held plus this reply.
                            JSONArray datiRef = new JSONArray(risposta);
                            for (int i = 0; i < datiRef.length(); i++) {
                                JSONObject values = datiRef.getJSONObject(i);
                                Referral r = new Referral(values.getString("Id"), values.getString("Email"), values.getString("Cliks"));
                                Singleton.getInstance().referrals.add(r);

                            }
                            TextView aux = (TextView) view.findViewById(R.id.nRefView);
                            aux.setText("Your referrals: (" + Singleton.getInstance().referrals.size() + ")");

                            if (Singleton.getInstance().referrals.size() != 0) {
                                TextView tV = (TextView) view.findViewById(R.id.refViewErr);
                                tV.setVisibility(View.INVISIBLE);
                                LinearLayout lL = (LinearLayout) view.findViewById(R.id.renderLayout);


                                // Builds one horizontal row per referral, holding the part of the
                                // email before "@" and a coin figure.
                                for (int i = 0; i < Singleton.getInstance().referrals.size(); i++) {
                                    LinearLayout iL = new LinearLayout(view.getContext());
                                    iL.setGravity(Gravity.NO_GRAVITY);


                                    Referral auxR = ((Referral) Singleton.getInstance().referrals.get(i));
                                    String user = "Unknow";
                                    // If extracting the prefix throws, the name stays "Unknow".
                                    try {
                                        user = auxR.Email.split("@")[0];
                                    } catch (Exception e) {
                                    }
                                    TextView tVUser = new TextView(view.getContext());
                                    TextView tVCoin = new TextView(view.getContext());

                                    tVUser.setTextColor(Color.BLACK);
                                    tVCoin.setTextColor(Color.BLACK);
                                    tVUser.setText(" " + user);
                                    // The clicks string times 20, with two decimals: "3" gives
                                    // 60.0, shown as "60.00". A non-numeric value throws and ends
                                    // in ripristina.
                                    tVCoin.setText(String.format("%.2f", Float.parseFloat(auxR.Cliks) * 20));
                                    tVUser.setMinWidth((int) view.getContext().getResources().getDimension(R.dimen._width));

                                    iL.addView(tVUser);
                                    iL.addView(tVCoin);
                                    lL.addView(iL);
                                }
                            }
                        }
                        break;

                    case "putcoins":
                        // Any reply other than OK goes to ripristina, which uses view here when t
                        // is not set.
                        if (risposta.equals("OK") || risposta.equals("\nOK")) {
                            Toast.makeText(view.getContext(), "Your Reward: 205 satoshi", Toast.LENGTH_SHORT).show();

                            ProgressBar pB = (ProgressBar) view.findViewById(R.id.progress);
                            ImageView load = (ImageView) view.findViewById(R.id.scuro);
                            pB.setVisibility(View.INVISIBLE);
                            load.setVisibility(View.INVISIBLE);



                            // saveFile also sets Singleton.mA to null, and the calculatedate
                            // branch later reads that field to reach the fragment manager.
                            Singleton.saveFile();
                        }
                        else ripristina();

                        break;

                    case "calculatedate":

                        // Works out how many milliseconds remain of a 20-minute wait. millis
                        // starts at 1 and is replaced only when Data is empty, or when both
                        // timestamps agree in their first two "-"-separated fields; otherwise the
                        // wait counts as over.
                        if (!risposta.equals("null")) {
                            long millis = 1;
                            JSONArray datiRef = new JSONArray(risposta);
                            for (int i = 0; i < datiRef.length(); i++) {
                                JSONObject values = datiRef.getJSONObject(i);
                                String[] arrayData = values.getString("Data").split("-");
                                String[] arrayDataAttuale = values.getString("DataAttuale").split("-");

                                if(values.getString("Data").equals(""))
                                    /*se il dispositivo è nuovo
                                      l'attesa è di 20 minuti interi*/
                                    millis = TimeUnit.MINUTES.toMillis(20);
                                else {

                                    if (arrayData[0].equals(arrayDataAttuale[0])) {
                                        if (arrayData[1].equals(arrayDataAttuale[1])) {
                                            //prendo i minuti, i secondi
                                            long m = Long.parseLong(arrayData[2]);
                                            long s = Long.parseLong(arrayData[3]);
                                            long mAtt = Long.parseLong(arrayDataAttuale[2]);
                                            long sAtt = Long.parseLong(arrayDataAttuale[3]);

                                            // The third and fourth fields are treated as minutes
                                            // and seconds. Example: matching leading fields, Data
                                            // ending "-10-30" and DataAttuale ending "-25-00" give
                                            // 15 min minus 30 s = 870000 ms elapsed, so millis =
                                            // 1200000 - 870000 = 330000.
                                            millis = TimeUnit.MINUTES.toMillis(20) - ((TimeUnit.MINUTES.toMillis((mAtt - m)) + TimeUnit.SECONDS.toMillis((sAtt - s))));
                                        }
                                    }
                                }

                                // Once more than 20 minutes have passed, the result clamps to 1
                                // ms. millis is not reset between elements, so an element that
                                // matches neither case keeps the previous value.
                                if(millis < 0)
                                    millis = 1;
                            }


                            Log.d("MILLI", "Millis: " + millis);

                            /*
                            Sostituisco il fragment per settare la data
                            in EarnFragment
                             */



                            EarnFragment e = new EarnFragment();
                            // The remaining time goes to a fresh EarnFragment that replaces the
                            // container's content. Singleton.mA must hold the current
                            // MainActivity, or the lookup throws and ripristina runs.
                            e.startTime = millis;
                            FragmentManager frgManager = Singleton.getInstance().mA.getSupportFragmentManager();
                            frgManager.beginTransaction().replace(R.id.container, e).commit();

                        }
                        break;

                    case "getpayoutdate":


                        // There is no "null" check here, so a non-JSON reply throws and goes to
                        // ripristina. Each element rewrites the same label, so the last date is
                        // the one shown.
                        JSONArray datiRef = new JSONArray(risposta);
                        for (int i = 0; i < datiRef.length(); i++) {
                            JSONObject values = datiRef.getJSONObject(i);
                            String dataP = values.getString("DataPayOut");

                            TextView tV = (TextView) view.findViewById(R.id.data);
                            tV.setText("Payments will be made every Sunday for all those who have reached 7000 satoshi.\n\nNext payment: " + dataP);
                        }

                        break;

                    case "getcoins":
                        // Each element stores the coin balance, restarts MainActivity and finishes
                        // t, so t must be set for this service.
                        JSONArray datiCoin = new JSONArray(risposta);
                        for (int i = 0; i < datiCoin.length(); i++) {
                            JSONObject values = datiCoin.getJSONObject(i);
                            String dataC = values.getString("Coins");
                            Singleton.getInstance().coin = dataC;
                            Intent intent = new Intent(t.getApplicationContext(), MainActivity.class);
                            t.startActivity(intent);
                            t.finish();
                        }
                        break;

                }
                Log.d("CRY", "FINITO!");
            }else{
                Log.d("CRY", "ERRORE");
                ripristina();
            }
        }
        catch(Exception e){
            Log.e("ERROR", "errore nel processare la risposta!");
            ripristina();
        }
    }

    /* La richiesta non è andata: toglie il caricamento, rimette i pulsanti e avvisa l'utente */
    void ripristina() {
        // With t set, every service gets this activity-level reset; registerB is null-checked
        // because the layout may lack it.
        if (t != null) {
            Toast.makeText(t, "Something went wrong, please retry!", Toast.LENGTH_LONG).show();
            ProgressBar pB = (ProgressBar) t.findViewById(R.id.progress);
            Button b = (Button) t.findViewById(R.id.signupB);
            Button registerButton = (Button) t.findViewById(R.id.registerB);
            pB.setVisibility(View.INVISIBLE);
            b.setTextColor(0xff07b3f8);
            b.setOnClickListener(listener);
            if (registerButton != null) registerButton.setOnClickListener(listener);
        } else if (service.equals("putcoins")) {
            Toast.makeText(view.getContext(), "Something went wrong, please retry!", Toast.LENGTH_LONG).show();
            view.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.scuro).setVisibility(View.INVISIBLE);
        }
    }
}
