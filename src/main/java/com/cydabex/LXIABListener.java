package com.cydabex;

/**
 * Implemented by the game script and handed to LXIABManager.AddListener. LXIABManager calls these
 * by name and argument count.
 */
public interface LXIABListener
{
    void OnInitialize();

    void OnInitializeFail(String message);

    void OnInitializeIAP(boolean success, String message);

    void OnPrePurchase(String productID, String payload);

    void OnPurchaseCompleted(String productID, String payload, boolean success, String message);
}
