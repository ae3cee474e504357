package com.lanravio.service

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.ins.InstagramSession
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Instagram login: looks the username up on the backend and keeps a session cookie with that user.
 */
class InsLoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val username = findViewById<EditText>(R.id.login_username)
        username.setHint(R.string.login_ins_hint)
        findViewById<View>(R.id.login_button).setOnClickListener {
            val name = username.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.show(getString(R.string.login_empty))
                return@setOnClickListener
            }
            RepositoryNewNew.getInstacne().getInsUser(name, object : Observer<BaseBean<InstagramSession.InsUser>>() {
                override fun OnSuccess(bean: BaseBean<InstagramSession.InsUser>) {
                    InstagramSession(this@InsLoginActivity).saveSession("ds_user_id=" + bean.data.pk, bean.data)
                    AccountManager.getInstance().setLoginType("Instagram")
                    EventBus.getDefault().post("INS_LOGIN_SUCCESS")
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
