package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

// Stand-in for RxLife's ObservableLife (not served): subscribing ties the subscription to the owner's
// lifecycle, so it is disposed on ON_DESTROY; nothing is subscribed if the owner is already destroyed.
// Subscribe on the main thread (the lifecycle wants its observers added there).
public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return Disposable.disposed();
        }
        CompositeDisposable subscription = new CompositeDisposable();
        LifecycleEventObserver watcher = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                subscription.dispose();
            }
        };
        lifecycle.addObserver(watcher);
        subscription.add(upstream.doAfterTerminate(() -> lifecycle.removeObserver(watcher)).subscribe(onNext, onError));
        return subscription;
    }
}
