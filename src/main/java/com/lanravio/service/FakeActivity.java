/*
 * Relays its launch to SplashV2Activity, copying the push and invite markers, then posts the
 * "checkin" event on the default EventBus and finishes itself.
 */
package com.lanravio.service;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravio.service.main.SplashV2Activity;
import com.fanstracker.like.follower.fans.app.R;

import org.greenrobot.eventbus.EventBus;

public class FakeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        Intent intent = new Intent(FakeActivity.this, SplashV2Activity.class);

        if (getIntent().hasExtra("IS_PUSH")) {
            // Any IS_PUSH extra, whatever its value, is forwarded as the int 1.
            intent.putExtra("IS_PUSH", 1);
        }
        if (getIntent().hasExtra("IS_INVITE")) {
            // Invite data is forwarded only when IS_INVITE is the string "1".
            if ("1".equals(getIntent().getStringExtra("IS_INVITE"))) {
                intent.putExtra("IS_INVITE", 1);
                intent.putExtra("INVITE_MESSAGE", getIntent().getStringExtra("INVITE_MESSAGE"));
            }
        }

        startActivity(intent);
        EventBus.getDefault().post("checkin");
        finish();
    }

}
