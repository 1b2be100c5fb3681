package com.obletec.bplusc.httpservice.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.beldetix.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.presenter.AbsPresenter;

import org.robolectric.Robolectric;

/** For tests: the system binds the presenters to the main service, as on a phone. */
public final class MainServiceBinding {

    private MainServiceBinding() {
    }

    /** Lets a bind to the main service reach a freshly created one. */
    public static void register(Application app) {
        MainService main = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                main.onBind(new Intent(NativeService.class.getName())));
    }

    /** As register, then the presenters bind to it. */
    public static void bind(Application app) {
        register(app);
        AbsPresenter.init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
