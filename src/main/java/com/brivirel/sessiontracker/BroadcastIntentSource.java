/*
 * Turns Android broadcasts that match an IntentFilter into an RxJava Observable of Intents. create
 * defers construction, so every subscription builds its own instance with its own receiver.
 * subscribe stores the emitter, hands this object to it as its Disposable and registers the
 * receiver on the application context; dispose later unregisters it. A null receiver marks the
 * instance as disposed.
 */
package com.brivirel.sessiontracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * Simple wrapper to use BroadcastReceiver as RxJava2 data source.
 */
class BroadcastIntentSource implements Disposable, ObservableOnSubscribe<Intent> {

    private final WeakReference<Context> contextRef;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private Emitter<? super Intent> emitter;


    BroadcastIntentSource(final Context context, final IntentFilter filter) {
        // The application context is held rather than the caller's, so registration is not tied to
        // an Activity; if it has been collected, registering and unregistering are both skipped.
        this.contextRef = new WeakReference<Context>(context.getApplicationContext());
        this.filter = filter;

        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The emitter is set in subscribe before the receiver is registered, so it exists
                // before any broadcast arrives.
                emitter.onNext(intent);
            }
        };
    }

    /**
     * Creates Observable for specified filter.
     *
     * @param context application's context
     * @param filter  IntentFilter to match
     * @return Observable instance of paring Intents
     */
    public static Observable<Intent> create(final Context context, final IntentFilter filter) {
        return Observable.defer(() -> Observable.create(new BroadcastIntentSource(context, filter)));
    }

    @Override
    public void dispose() {
        if (contextRef != null && contextRef.get() != null && receiver != null) {
            contextRef.get().unregisterReceiver(receiver);
        }
        receiver = null;
    }

    @Override
    public boolean isDisposed() {
        return receiver == null;
    }

    @Override
    public void subscribe(final ObservableEmitter<Intent> emitter) {
        this.emitter = emitter;
        emitter.setDisposable(this);
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().registerReceiver(receiver, filter);
        }
    }
}
