/*
 * Stand-in for the store's in-app update library (the store is a host): update types.
 */
package com.google.android.play.core.install.model;

public class AppUpdateType
{
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
