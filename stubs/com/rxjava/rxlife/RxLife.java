// Stand-in for rxlife's RxLife.asOnMain(owner): a converter for Observable.as that binds an Observable to a
// LifecycleOwner, giving an ObservableLife that delivers on the main thread until the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    /**
     * Observables only; rxlife's converter also takes Flowable, Single and Maybe.
     */
    public static <T> ObservableConverter<T, ObservableLife<T>> asOnMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
