/*
 * Logs a "Permission Change" event whenever a tracked permission's grant state differs from the
 * one stored last time. On API 23 and up, it reads the app's requested permissions off the main
 * thread and maps each to a group. It keeps each distinct known group, builds a Permission for it
 * and adds Notifications. It then watches activity lifecycle codes from SessionTracker, and each
 * time an activity's latest code is 102 it compares every permission with PermissionPrefs.
 * createSessionEvent works at any API level.
 */
package com.brivirel.android.event.permission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;
import android.util.SparseArray;

import com.brivirel.android.event.AppEvent;
import com.brivirel.android.event.EventLogger;
import com.brivirel.sessiontracker.SessionTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PermissionTracker {

    private Application application;
    private PermissionPrefs store;
    private EventLogger logger;
    private SparseArray<List<Integer>> activityRequests;

    public PermissionTracker(Application application, EventLogger logger) {
        this.application = application;
        this.store = new PermissionPrefs(application);
        this.logger = logger;

        // Below API 23 no tracking is set up; only the store and logger are kept, for
        // createSessionEvent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        Observable.create((ObservableOnSubscribe<String[]>) emitter -> {
            try {
                String[] perms = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                emitter.onNext(perms);
                emitter.onComplete();
            } catch (PackageManager.NameNotFoundException e) {
                emitter.onError(e);
            }
        })
        .subscribeOn(Schedulers.computation())
        .flatMapIterable(perms -> Arrays.asList(perms))
        .map(PermissionGroups::getGroup)
        .distinct()
        .filter(s -> !"Unknown".equals(s))
        .map(PermissionFactory::create)
        .toList()
        .subscribe(list -> {
            // Notifications is added after the requested-permission pipeline, so it is tracked
            // even when the app requests no permissions.
            list.add(PermissionFactory.create("Notifications"));
            trackActivities(list);
        });
    }

    private void recordPermission(int source, List<Permission> permissions) {
        Observable.fromIterable(permissions)
                .subscribeOn(Schedulers.computation())
                .filter(permission -> store.getState(permission.getName(), permission.isAutoGranted()) != permission.isGranted(application))
                .doOnNext(permission -> {
                    boolean isNewState = permission.isGranted(application);
                    store.setState(permission.getName(), isNewState);
                    new PermissionChange(permission.getName(), isNewState, source, store.incrementCounter(permission.getName())).register(logger);
                })
                .subscribe();
    }

    private void trackActivities(List<Permission> permissions) {
        // Maps each activity's hashCode to the list of lifecycle codes it has reported, in order.
        activityRequests = new SparseArray<>();

        // collects the lifecycle events of each activity and checks the permissions when one reports 102
        SessionTracker.getInstance().asActivityObservable()
                .observeOn(Schedulers.computation())
                .doOnNext(pair -> {
                    Activity activity = pair.second;
                    List<Integer> session = activityRequests.get(activity.hashCode());
                    if (session == null) {
                        session = new LinkedList<>();
                        activityRequests.put(activity.hashCode(), session);
                    }
                    session.add(pair.first);
                })
                .map(pair -> {
                    Activity acitivty = pair.second;
                    List<Integer> session = activityRequests.get(acitivty.hashCode());
                    // On 202 the entry is removed, but the list fetched above is still returned,
                    // so that last code is still checked.
                    if (pair.first == 202)
                        activityRequests.remove(acitivty.hashCode());

                    return session;
                })
                .filter(list -> list.get(list.size() - 1) == 102)
                // source 1 ("Runtime") when the previous event was 200, else 0 ("Settings"); a history
                // that begins with the resume has no previous event
                .map(list -> list.size() > 1 && list.get(list.size() - 2) == 200 ? 1 : 0)
                .subscribe(notifyCode -> {
                    recordPermission(notifyCode, permissions);
                });
    }

    /**
     * Builds a fresh Permission for the name and reports only its current grant, without reading
     * or writing stored state.
     */
    public AppEvent createSessionEvent(String androidPermission) {
        Permission permission = PermissionFactory.create(androidPermission);

        ForegroundSessionEvent sessionEvent = new ForegroundSessionEvent();
        sessionEvent.putPermission(permission.getName(), permission.isGranted(application));
        return sessionEvent;
    }
}
