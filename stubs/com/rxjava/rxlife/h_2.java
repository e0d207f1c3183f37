// Stand-in for rxlife's RxLife.as(owner) converter (shrunk name h_2; c = as): binds an Observable to a
// LifecycleOwner, giving an f_2 that delivers on the main thread until the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;

public final class h_2 {
    private final LifecycleOwner owner;

    private h_2(LifecycleOwner owner) {
        this.owner = owner;
    }

    public static h_2 c(LifecycleOwner owner) {
        return new h_2(owner);
    }

    public <T> f_2<T> apply(Observable<T> upstream) {
        return new f_2<>(upstream, owner);
    }
}
