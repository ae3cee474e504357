package com.lanravio.service.data;

import static org.junit.Assert.assertEquals;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.TestBackend;
import com.lanravio.service.data.bean.reponse.AppSettings;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Test
    public void appSettingsComeFromTheBackendData() {
        TestBackend.reset();
        AtomicReference<AppSettings> got = new AtomicReference<>();
        RepositoryNewNew.getInstacne().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override public void OnCompleted() { }
            @Override public void OnSuccess(BaseBean<AppSettings> bean) { got.set(bean.getData()); }
            @Override public void OnFail(String errorMsg) { throw new AssertionError(errorMsg); }
            @Override public void OnDisposable(Disposable d) { }
        });
        TestBackend.waitFor(() -> got.get() != null);
        assertEquals(120, got.get().user.coins);
    }
}
