/*
 * Requests app settings once the splash layout is shown. On success it stores them and their user
 * in AccountManager, then opens MainActivity when settings.online is true and ReviewHomeActivity
 * otherwise. The splash then finishes, so Back does not return to it. On failure, or when the
 * response carries no data, only a toast appears and the splash stays open with no retry.
 */
package com.lanravio.service.main;

import android.content.Intent;
import android.os.Bundle;

import com.fanstracker.like.follower.fans.app.R;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AccountManager;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.review.ReviewHomeActivity;

import io.reactivex.disposables.Disposable;

/**
 * Launcher: loads the app settings, then opens the main screen when the app is online, else the
 * review home.
 */
public class SplashV2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        RepositoryNewNew.getInstance().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnSuccess(BaseBean<AppSettings> bean) {
                AppSettings settings = bean.getData();
                // A successful response without data shows the server's message and goes no
                // further.
                if (settings == null) {
                    ToastUtils.show(bean.getMsg());
                    return;
                }
                // Stored first, so the next screen can read the settings and user from
                // AccountManager as soon as it starts.
                AccountManager.getInstance().setAppSettings(settings);
                AccountManager.getInstance().setUser(settings.user);
                Intent intent;
                if (settings.online) {
                    intent = new Intent(SplashV2Activity.this, MainActivity.class);
                    intent.putExtra("appSettings", settings);
                    // IS_PUSH and IS_INVITE are passed on as the int 1 whenever the launching
                    // intent carries them, whatever their value; the review screen gets neither.
                    if (getIntent().hasExtra("IS_PUSH")) {
                        intent.putExtra("IS_PUSH", 1);
                    }
                    if (getIntent().hasExtra("IS_INVITE")) {
                        intent.putExtra("IS_INVITE", 1);
                    }
                } else {
                    intent = new Intent(SplashV2Activity.this, ReviewHomeActivity.class);
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void OnFail(String errorMsg) {
                ToastUtils.show(errorMsg);
            }

            @Override
            public void OnDisposable(Disposable d) {
            }
        });
    }
}
