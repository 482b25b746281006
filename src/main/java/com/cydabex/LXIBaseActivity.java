/*
 * Lets code ask an activity for its thread id; LXUnityBaseActivity records it in onCreate.
 */
package com.cydabex;

public interface LXIBaseActivity
{
    long getThreadID();
}
