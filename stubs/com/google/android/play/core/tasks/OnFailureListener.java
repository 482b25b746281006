/*
 * Stand-in for the store's in-app update library (the store is a host).
 */
package com.google.android.play.core.tasks;

public interface OnFailureListener
{
    void onFailure(Exception e);
}
