package com.lanravio.service

import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.tiktok.TikTokSessionNew
import com.lanravio.service.tiktok.TikTokUserInfoNew
import org.greenrobot.eventbus.EventBus

/**
 * TikTok login: looks the username up on the backend and keeps that user as the TikTok session.
 */
class LaunchLoginActivity : UsernameLoginActivity() {
    override val hint = R.string.login_tiktok_hint

    override fun logIn(name: String) {
        RepositoryNewNew.getInstance().getTikTokUser(name, lookUpObserver<TikTokUserInfoNew.UserInfo> { user ->
            TikTokSessionNew(this).saveUserInfo(user)
            AccountManager.getInstance().setLoginType("TikTok")
            EventBus.getDefault().post("tiktokLoginSuccess")
        })
    }
}
