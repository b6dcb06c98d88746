// Stand-in for Google Play services tasks: a task that has already succeeded with its result.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        listener.onSuccess(mResult);
        return this;
    }
}
