package com.lanravio.service

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.base.activity.BaseActivity
import io.reactivex.disposables.Disposable

/**
 * A login screen that takes a username, looks that user up on the backend and keeps the session.
 */
abstract class UsernameLoginActivity : BaseActivity() {
    abstract val hint: Int

    /** Looks the user up, handing the answer to [lookUpObserver]. */
    abstract fun logIn(name: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val username = findViewById<EditText>(R.id.login_username)
        username.setHint(hint)
        findViewById<View>(R.id.login_button).setOnClickListener {
            val name = username.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.show(getString(R.string.login_empty))
            } else {
                logIn(name)
            }
        }
    }

    /** Keeps the found user with [keep], then closes the screen; a failure shows its message. */
    protected fun <T> lookUpObserver(keep: (T) -> Unit) = object : Observer<BaseBean<T>>() {
        override fun OnSuccess(bean: BaseBean<T>) {
            keep(bean.data)
            finish()
        }

        override fun OnFail(errorMsg: String?) {
            ToastUtils.show(errorMsg)
        }

        override fun OnCompleted() {}

        override fun OnDisposable(d: Disposable) {}
    }
}
