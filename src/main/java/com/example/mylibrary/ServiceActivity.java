package com.example.mylibrary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.dialog.InfoDialogFragment;

/**
 * The service form: shows the extras that app.dialog.ServiceLauncher hands it in the dialog package's info form.
 */
public class ServiceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            InfoDialogFragment form = new InfoDialogFragment();
            form.setArguments(getIntent().getExtras());
            form.show(getSupportFragmentManager(), null);
        }
    }
}
