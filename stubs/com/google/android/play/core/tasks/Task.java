/*
 * Stand-in for the store's in-app update library (the store is a host): a task that is already
 * finished with a result or an exception. Each listener added is called on the main thread.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T>
{
    private final T mResult;
    private final Exception mException;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Task(T result, Exception exception)
    {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful()
    {
        return mException == null;
    }

    public T getResult()
    {
        return mResult;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
    {
        if (isSuccessful())
            mMainHandler.post(() -> listener.onSuccess(mResult));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener)
    {
        if (!isSuccessful())
            mMainHandler.post(() -> listener.onFailure(mException));
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener)
    {
        mMainHandler.post(() -> listener.onComplete(this));
        return this;
    }
}
