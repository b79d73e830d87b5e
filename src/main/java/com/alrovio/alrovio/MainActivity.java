/*
 * Serves as the entry screen. Without a stored unique id it opens LogInActivity and finishes.
 * Otherwise it shows the user's name and mobile in the header and puts HomeFragment into
 * nav_contentframe. Screens added over Home go on the back stack. Back pops one of them and
 * restores the Home title; with nothing stacked, Back hands the exit to HomeFragment.appExit.
 */
package com.alrovio.alrovio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alrovio.alrovio.home.HomeFragment;
import com.alrovio.alrovio.util.UserDataPreferences;
import com.alrovio.alrovio.what_new.WhatNewFragment;

/**
 * The launcher. A signed-out user goes to the login screen; a signed-in one sees Home, from which
 * the other screens are added on top of it in nav_contentframe.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Display width in pixels, set in onCreate and kept static so other classes can read it. It
     * stays 0 until a signed-in onCreate has run.
     */
    public static int screenWidth;

    private HomeFragment homeFragment;
    private TextView txtUserName, txtUserMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserDataPreferences.getUniqueId(this).equals("")) {
            startActivity(new Intent(this, LogInActivity.class));
            finish();
            // Returning here skips setContentView, so none of the fields below are set when a
            // signed-out user launches.
            return;
        }
        setContentView(R.layout.activity_main);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtUserMobile = (TextView) findViewById(R.id.txtUserMobile);
        refreshUserDetails();

        homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_contentframe, homeFragment, HomeFragment.TAG).commit();
        setActionbarTitle("Home");
    }

    public void setActionbarTitle(String title) {
        setTitle(title);
    }

    /**
     * Shows the signed-in user's name and mobile as they are stored now.
     */
    public void refreshUserDetails() {
        txtUserName.setText(UserDataPreferences.getUserName(this));
        txtUserMobile.setText(UserDataPreferences.getMobileNo(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("What's New");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, WhatNewFragment.class));
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            setActionbarTitle("Home");
        } else {
            homeFragment.appExit();
        }
    }
}
