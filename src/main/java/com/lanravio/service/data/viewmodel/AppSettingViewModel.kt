/*
 * Requests settings from RepositoryNewNew as soon as the view model is constructed. On success it
 * stores them in AccountManager before publishing them through the appSettings LiveData.
 */
package com.lanravio.service.data.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.service.AccountManager
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.utils.Logger
import io.reactivex.disposables.Disposable

/**
 * The backend's app settings, loaded when the view model is made and again on each refresh; every
 * answer is also kept in AccountManager.
 */
class AppSettingViewModel : ViewModel() {
    val appSettings = MutableLiveData<AppSettings>()

    init {
        refreshAppSetting()
    }

    fun refreshAppSetting() {
        RepositoryNewNew.getInstance().getAppSetting(object : Observer<BaseBean<AppSettings>>() {
            override fun OnSuccess(bean: BaseBean<AppSettings>) {
                // A reply with no data returns early, so AccountManager and the LiveData keep
                // their previous settings.
                val settings = bean.data ?: return
                AccountManager.getInstance().appSettings = settings
                AccountManager.getInstance().user = settings.user
                // Setting value directly works because RepositoryNewNew delivers callbacks on the
                // main thread; setValue called from another thread would throw.
                appSettings.value = settings
            }

            // Failures are only logged, so observers of appSettings see no change.
            override fun OnFail(errorMsg: String?) {
                Logger.logInfo("AppSettingViewModel", "settings not loaded: $errorMsg")
            }

            override fun OnCompleted() {}

            override fun OnDisposable(d: Disposable) {}
        })
    }
}
