/*
 * Home screen whose two buttons route the player: Play checks the saved "active" flag in the
 * MMMPref preferences to choose between registration and the instructions, and Rewards always
 * opens the rewards list.
 */
package com.lanrolia.manoj.makemymoney;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

public class MyActivity extends ActionBarActivity {

    /**
     * Name of the private preferences file; the tests open the same name to read and seed the
     * player's state.
     */
    public static final String MYPREFS = "MMMPref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        addListenerOnButton();
    }

    public void addListenerOnButton() {
        Button button = (Button) findViewById(R.id.btnPlay);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS,
                        Activity.MODE_PRIVATE);
                Intent intent = new Intent(MyActivity.this, Register.class);
                // The flag is read at each click, not once at start, so a flag set after the
                // screen opened still counts. A missing key yields "" and leads to Register, as
                // does any value but "true".
                if (mySharedPreferences.getString("active", "").equals("true")) {
                    intent = new Intent(MyActivity.this, Instructions.class);
                }
                startActivity(intent);
            }
        });

        Button rewardsButton = (Button) findViewById(R.id.btnRewards);
        rewardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyActivity.this, Rewards.class);
                startActivity(intent);
            }
        });
    }
}
