package com.brivirel.sessiontracker;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Activity lifecycle codes: created 100, started 101, resumed 102, paused 200, stopped 201,
 * destroyed 202.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({100, 101, 102, 200, 201, 202})
@interface ActivityState {
}
