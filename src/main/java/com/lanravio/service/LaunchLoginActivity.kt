package com.lanravio.service

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.tiktok.TikTokSessionNew
import com.lanravio.service.tiktok.TikTokUserInfoNew
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * TikTok login: looks the username up on the backend and keeps that user as the TikTok session.
 */
class LaunchLoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val username = findViewById<EditText>(R.id.login_username)
        username.setHint(R.string.login_tiktok_hint)
        findViewById<View>(R.id.login_button).setOnClickListener {
            val name = username.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.show(getString(R.string.login_empty))
                return@setOnClickListener
            }
            RepositoryNewNew.getInstacne().getTikTokUser(name, object : Observer<BaseBean<TikTokUserInfoNew.UserInfo>>() {
                override fun OnSuccess(bean: BaseBean<TikTokUserInfoNew.UserInfo>) {
                    TikTokSessionNew(this@LaunchLoginActivity).saveUserInfo(bean.data)
                    AccountManager.getInstance().setLoginType("TikTok")
                    EventBus.getDefault().post("tiktokLoginSuccess")
                    finish()
                }

                override fun OnFail(errorMsg: String?) {
                    ToastUtils.show(errorMsg)
                }

                override fun OnCompleted() {}

                override fun OnDisposable(d: Disposable) {}
            })
        }
    }
}
