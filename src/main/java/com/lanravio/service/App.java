/*
 * Stores the application context for the static helpers before initializing Fresco, so both are
 * ready before any activity starts.
 */
package com.lanravio.service;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanravio.common.utils.AppContextHolder;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
        Fresco.initialize(this);
    }
}
