package com.lanravio.service

import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.ins.InstagramSession
import org.greenrobot.eventbus.EventBus

/**
 * Instagram login: looks the username up on the backend and keeps a session cookie with that user.
 */
class InsLoginActivity : UsernameLoginActivity() {
    override val hint = R.string.login_ins_hint

    override fun logIn(name: String) {
        RepositoryNewNew.getInstance().getInsUser(name, lookUpObserver<InstagramSession.InsUser> { user ->
            InstagramSession(this).saveSession("ds_user_id=" + user.pk, user)
            AccountManager.getInstance().setLoginType("Instagram")
            EventBus.getDefault().post("INS_LOGIN_SUCCESS")
        })
    }
}
