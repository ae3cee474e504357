package com.lanravio.service.main.store.viewmodel

import androidx.lifecycle.ViewModel
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.service.data.RepositoryNewNew

/**
 * Claims the coin reward of the rate, download and Facebook tasks; the answer is the server's message.
 */
class StoreViewModel : ViewModel() {
    fun claimRateTaskReward(observer: Observer<BaseBean<String>>) =
        RepositoryNewNew.getInstance().claimTaskReward("rate", observer)

    fun claimDownloadTaskReward(observer: Observer<BaseBean<String>>) =
        RepositoryNewNew.getInstance().claimTaskReward("download", observer)

    fun claimFbTaskReward(observer: Observer<BaseBean<String>>) =
        RepositoryNewNew.getInstance().claimTaskReward("fb", observer)
}
