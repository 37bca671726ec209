// Stand-in for Play services' Task: the stand-ins finish their work at once, so a task is complete
// when it is made and its listeners run when they are added.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
