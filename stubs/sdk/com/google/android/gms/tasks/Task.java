// Stand-in for Play services' Task: the result of an asynchronous call. Every producer here is a stand-in,
// and each hands back a task that has already completed (see Tasks.forResult).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
