/*
 * Shows one reward's details and lets the user redeem it. onCreate takes the reward id from the
 * launching Intent's "RewardId" extra and starts AsyncCallWSReward, which calls the GetRewardById
 * endpoint and fills the title, points, description and reward id views from the returned JSON.
 * The Redeem button starts AsyncCallWS, which sends the stored "uid" preference and the reward id
 * read back from the txtRewardId view to NewTransaction. It then shows a success or error dialog
 * whose Ok button opens MyActivity. Both tasks share the progressDialog field, and the redeem
 * request relies on the detail load having filled txtRewardId first.
 */
package com.lanrolia.manoj.makemymoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward extends ActionBarActivity {

    /**
     * Reward id passed in by the caller and used only for the detail lookup; redeeming uses the id
     * the server wrote into txtRewardId.
     */
    private String RewardId;

    /**
     * Name of the private preferences file holding "uid"; it must match the file Verification
     * writes into.
     */
    public static final String MYPREFS = "MMMPref";

    /**
     * Spinner of whichever task started last; each task's onPostExecute dismisses whatever this
     * field holds at that moment.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        Intent intent=getIntent();

        Bundle extras = intent.getExtras();

        // getExtras returns null when the Intent carries no extras, so this screen must be started
        // with a "RewardId" extra.
        RewardId = extras.getString("RewardId");

        // The detail load runs asynchronously, so the Redeem button is live before txtRewardId has
        // been filled.
        AsyncCallWSReward aws=new AsyncCallWSReward();
        aws.execute("call");

        addListenerOnButton();
    }

    public void addListenerOnButton() {

        Button button = (Button) findViewById(R.id.btnRedeem);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // A new task per click, since an AsyncTask instance can be executed only once.
                AsyncCallWS aws = new AsyncCallWS();
                aws.execute("aa");

            }

        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reward, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Redeems the displayed reward for the stored user and reports the outcome in a dialog.
     */
    private class AsyncCallWS extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... param) {

            RestClient client = new RestClient(getString(R.string.connection_url)+"NewTransaction");


            SharedPreferences mySharedPreferences =getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);

            String uId = mySharedPreferences.getString("uid", "");

            client.AddParam("uid", uId);
            // The id comes from the view filled by AsyncCallWSReward, not from RewardId; before
            // that load finishes, the request carries whatever text the layout gives the view.
            client.AddParam("rewardid", ((TextView) findViewById(R.id.txtRewardId)).getText().toString());

            // Any failure in the request becomes a null result, which onPostExecute treats as a
            // failed redemption.
            try{
                client.Execute(RestClient.RequestMethod.GET);
            }catch(Exception e){
                return null;
            }

            String response = client.getResponse();

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Reward.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            progressDialog.dismiss();
            // The reply is read as segments joined by "@@@", and only the first one decides the
            // outcome. For example, "true@@@x" gives "true" and the success dialog. A null reply
            // becomes "false", and anything other than exactly "true" shows the error dialog.
            String[] separated = (response == null ? "false" : response).split("@@@");
            if(separated[0].equals("true"))
            {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Reward.this);
                dlgAlert.setMessage("Redeem is successful. One of our executive will contact you soon.");
                dlgAlert.setTitle("Info");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                // This later setPositiveButton replaces the "OK" button set just above, so this
                // listener is the one that runs.
                dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Both outcomes go to MyActivity; this screen is not finished, so it stays
                        // on the back stack.
                        Intent intent = new Intent(Reward.this,MyActivity.class);
                        startActivity(intent);
                    }
                });

                dlgAlert.create().show();
            }
            else
            {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Reward.this);
                dlgAlert.setMessage("Unable to redeem now. Please check your points.");
                dlgAlert.setTitle("Error");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Reward.this,MyActivity.class);
                        startActivity(intent);
                    }
                });

                dlgAlert.create().show();
            }

        }
    }

    /**
     * Loads the reward's details by the id passed in and fills the four views from the reply.
     */
    private class AsyncCallWSReward extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... param) {

            RestClient client = new RestClient(getString(R.string.connection_url)+"GetRewardById");

            client.AddParam("rewardid", RewardId);

            try{
                client.Execute(RestClient.RequestMethod.GET);
            }catch(Exception e){
                return null;
            }

            String response = client.getResponse();

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Reward.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            JSONObject jObject;

            // Null becomes empty, so split still yields one element; new JSONObject("") then
            // throws, and the views keep their layout text.
            String[] separated = (response == null ? "" : response).split("@@@");

            progressDialog.dismiss();

            try {
                jObject = new JSONObject(separated[0]);

                String strTitle="";
                String strDescription="";
                String strPoints="";
                String strRewardId="";

                // Walks every key and fills only the four it recognizes. Other keys are ignored,
                // and a missing key leaves its view unchanged.
                Iterator<String > iter=jObject.keys();

                while (iter.hasNext())

                {

                    String key=iter.next();

                    if(key.equals("Name"))
                    {
                        strTitle=jObject.getString(key);

                        ((TextView)findViewById(R.id.txtTitle)).setText(strTitle);

                    }
                    else if(key.equals("Points"))
                    {
                        // Shown with a prefix, so a value of 500 displays as "Points required:
                        // 500".
                        strPoints=jObject.getString(key);
                        ((TextView)findViewById(R.id.txtPoints)).setText("Points required: "+ strPoints);
                    }
                    else if(key.equals("Description"))
                    {
                        strDescription=jObject.getString(key);
                        ((TextView)findViewById(R.id.txtDesc)).setText(strDescription);
                    }
                    else if(key.equals("RewardId"))
                    {
                        // This text is what the redeem request later sends as rewardid.
                        strRewardId=jObject.getString(key);
                        ((TextView)findViewById(R.id.txtRewardId)).setText(strRewardId);
                    }
                }
            } catch (JSONException e) {

                // A malformed reply is only logged, and no dialog tells the user.
                e.printStackTrace();

            }
        }

    }

}
