/*
 * Lists the rewards available to the user in a grid and shows the user's current points. onCreate
 * starts two independent tasks. AsyncCallWS fetches the points for the stored "uid".
 * AsyncCallWSRewards fetches all rewards, or only those for the stored "countryid" when one is
 * saved. The reward list becomes three parallel arrays for GridAdapter, and tapping a cell opens
 * Reward with that cell's "RewardId". Only the list task shows and dismisses the progress dialog.
 */
package com.lanrolia.manoj.makemymoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rewards extends ActionBarActivity {

    /**
     * Set and dismissed only by AsyncCallWSRewards; the points task shows no spinner.
     */
    public ProgressDialog progressDialog;

    public static final String MYPREFS = "MMMPref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);



        // The two tasks finish on their own schedule, so the points label and the grid can fill in
        // either order.
        AsyncCallWS aws=new AsyncCallWS();


        aws.execute("test");

        AsyncCallWSRewards awsRewards=new AsyncCallWSRewards();


        awsRewards.execute("test");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rewards, menu);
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

    private class AsyncCallWSRewards extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... param) {

            RestClient client = new RestClient(getString(R.string.connection_url)+"GetAllRewards");


            SharedPreferences mySharedPreferences =getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
            // A non-empty "countryid" swaps the client for the country endpoint. For example,
            // countryid "12" calls GetAllRewardsByCountry with countryid=12. An empty or absent
            // value keeps GetAllRewards with no parameters.
            if(!mySharedPreferences.getString("countryid", "").isEmpty())
            {
                client = new RestClient(getString(R.string.connection_url)+"GetAllRewardsByCountry");
                client.AddParam("countryid", mySharedPreferences.getString("countryid", ""));
            }

            // Any exception becomes a null result, which onPostExecute turns into an empty string.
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

            progressDialog = new ProgressDialog(Rewards.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            JSONArray jSearchData;
            JSONObject objJson;


            // Only the text before the first "@@@" is parsed; an empty reply makes new JSONArray
            // throw, leaving the grid empty.
            String[] separated = (response == null ? "" : response).split("@@@");

            progressDialog.dismiss();

            try {
                jSearchData = new JSONArray(separated[0]);

                // Three arrays indexed alike, so entry i of each describes the same reward as grid
                // position i.
                String[] mStrings = new String[jSearchData.length()];
                final String[] mPointsStrings = new String[jSearchData.length()];
                final String[] mRewardsStrings = new String[jSearchData.length()];
                for(int i=0;i<jSearchData.length();i++) {

                    objJson = jSearchData.getJSONObject(i);

                    // getString throws if a key is missing, which abandons the whole list rather
                    // than just that entry.
                    String rewardID = objJson.getString("RewardId");

                    String name=objJson.getString("Name");
                    String points=objJson.getString("Points");

                    mStrings[i]=name;
                    mPointsStrings[i]=points;
                    mRewardsStrings[i]=rewardID;

                }

                GridView gridView = (GridView) findViewById(R.id.gvRewards);

                // Instance of GridAdapter class
                gridView.setAdapter(new GridAdapter(Rewards.this, mStrings,mPointsStrings,mRewardsStrings));

                // The tapped position indexes mRewardsStrings directly, relying on grid position i
                // being array entry i.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View v, int position, long id) {

                        Intent intent = new Intent(Rewards.this,Reward.class);
                        // Reward reads this extra in onCreate and cannot start without it.
                        intent.putExtra("RewardId", mRewardsStrings[position] );
                        startActivity(intent);


                    }
                });

            } catch (JSONException e) {

                e.printStackTrace();

            }
        }

    }



    /**
     * Fetches the user's point balance for the label at the top of the screen.
     */
    private class AsyncCallWS extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... param) {

            RestClient client = new RestClient(getString(R.string.connection_url)+"GetUserPoints");


            SharedPreferences mySharedPreferences =getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);

            String uId = mySharedPreferences.getString("uid", "");

            client.AddParam("uid", uId);

            try{
                client.Execute(RestClient.RequestMethod.GET);
            }catch(Exception e){
                return null;
            }

            String response = client.getResponse();

            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The first "@@@" segment is shown as is; a failed request shows "Your points: " with
            // nothing after it.
            String[] separated = (response == null ? "" : response).split("@@@");
            ((TextView)findViewById(R.id.txtPoints)).setText("Your points: " + separated[0]);
        }

    }
}
