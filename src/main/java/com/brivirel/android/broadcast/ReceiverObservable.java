/*
 * Turns broadcasts that match an IntentFilter into an RxJava Observable of Intents. create defers
 * construction, so each subscriber gets its own instance and its own BroadcastReceiver. On
 * subscribe, the instance stores the emitter, installs itself as the emitter's Disposable and
 * registers the receiver on the application context. Each broadcast is then passed on with onNext.
 * Disposing the subscription unregisters the receiver. The stream never completes by itself.
 */
package com.brivirel.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class ReceiverObservable implements Disposable, ObservableOnSubscribe<Intent> {

    private Emitter<? super Intent> observer;
    private final WeakReference<Context> contextRef;
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    private ReceiverObservable(Context context, IntentFilter filter) {
        // Keeps only the application context, and weakly, so a passed Activity is not retained; if
        // the context is collected, nothing registers or unregisters.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.filter = filter;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                observer.onNext(intent);
            }
        };
    }

    public static Observable<Intent> create(final Context context, final IntentFilter filter) {
        return Observable.defer((Callable<ObservableSource<? extends Intent>>) () -> Observable.create(new ReceiverObservable(context, filter)));
    }

    @Override
    public void dispose() {
        if (contextRef != null && contextRef.get() != null && receiver != null) {
            contextRef.get().unregisterReceiver(receiver);
        }
        // Nulled even when the context is gone, so isDisposed reports true and a second dispose
        // skips unregistering.
        receiver = null;
    }

    @Override
    public boolean isDisposed() {
        return receiver == null;
    }

    @Override
    public void subscribe(ObservableEmitter<Intent> observer) {
        this.observer = observer;
        // This makes disposing the downstream subscription call dispose here, which unregisters
        // the receiver.
        observer.setDisposable(this);
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().registerReceiver(receiver, filter);
        }
    }
}
