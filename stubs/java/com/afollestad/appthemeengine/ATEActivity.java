// Stand-in for the app theme engine's ATEActivity: applies the stored config named by getATEKey().
package com.afollestad.appthemeengine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class ATEActivity extends AppCompatActivity {

    @Nullable
    public String getATEKey() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATE.apply(this, getATEKey());
    }
}
