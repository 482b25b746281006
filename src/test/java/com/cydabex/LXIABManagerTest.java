package com.cydabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.ralnovio.cydabex.LXSystemUtil;
import com.cydabex.billing.IabBroadcastReceiver;
import com.cydabex.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** LXIABManager as a game script calls it, over the stand-in store service. */
@RunWith(RobolectricTestRunner.class)
public class LXIABManagerTest
{
    /**
     * Purchases signed with KEYS match the key given to the manager; OTHER_KEYS signs purchases
     * that must fail verification.
     */
    private static final KeyPair KEYS = rsa(), OTHER_KEYS = rsa();
    /**
     * Two products whose data is itself a JSON string: gem with type 0 and sword with type 1; the
     * tests show gem consumed after purchase and sword kept.
     */
    private static final String PRODUCTS = "{\"products\":[{\"type\":0,\"data\":\"{\\\"product_id\\\":\\\"gem\\\"}\"},"
            + "{\"type\":1,\"data\":\"{\\\"product_id\\\":\\\"sword\\\"}\"}]}";

    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private Application app;
    private StandInBillingService store;
    private LXIABManager manager;

    private static KeyPair rsa()
    {
        try
        {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp()
    {
        activity = TestApp.launch().get();
        app = RuntimeEnvironment.getApplication();
        manager = LXIABManager.getSingleton();
        manager.AddListener(new LXIABListener()
        {
            public void OnInitialize() { heard.add("init"); }
            public void OnInitializeFail(String message) { heard.add("init fail"); }
            public void OnInitializeIAP(boolean success, String message) { heard.add("iap " + success + " " + message); }
            public void OnPrePurchase(String productID, String payload) { heard.add("pre " + productID); }
            public void OnPurchaseCompleted(String productID, String payload, boolean success, String message)
            {
                // owned() is read inside the callback, so the entry records how many purchases the
                // store holds at completion time.
                heard.add("done " + productID + " " + success + " owned " + owned());
            }
        });
    }

    private static void idle()
    {
        // Runs queued main-looper tasks, which is where IabHelper's listener calls wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int owned()
    {
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    /** Registers the stand-in as the device's store service, then initializes with the test's key. */
    private void start()
    {
        store = new StandInBillingService(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
        // The key goes in as base64 of the X.509 encoding, the form IabHelper's verifyPurchase
        // decodes.
        manager.setIabKey(Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()));
        assertTrue(manager.Initialize());
        // Setup reports only after its queued listener runs, so idle comes before products are
        // loaded.
        idle();
        assertTrue(manager.InitializeProducts(PRODUCTS));
    }

    /** Buys id, then delivers the purchase screen's result to the launcher activity. */
    private void buy(String id, int resultCode, PrivateKey payWith) throws Exception
    {
        assertTrue(manager.Purchase(id));
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(LXIABPurchase.REQUEST_PURCHASE_REQUEST_CODE, request.requestCode);
        // Null payWith sends the result with no data.
        Intent data = payWith == null ? null : store.pay(id, payWith);
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
        idle();
    }

    private boolean receiverRegistered()
    {
        return shadowOf(app).hasReceiverForIntent(new Intent(IabBroadcastReceiver.ACTION));
    }

    @Test
    public void initializeSetsUpBillingOverTheStoreService()
    {
        start();
        assertEquals(Arrays.asList("init", "iap true "), heard);
        assertTrue(receiverRegistered());
    }

    @Test
    public void initializeWithoutStoreServiceFailsBilling()
    {
        // Without the resolve info, IabHelper finds no service and reports setup failure instead
        // of binding.
        store = new StandInBillingService(app); // not registered as the device's service
        assertTrue(manager.Initialize());
        idle();
        assertEquals(2, heard.size());
        assertEquals("init", heard.get(0));
        assertTrue(heard.get(1), heard.get(1).startsWith("iap false Billing service unavailable"));
        assertTrue(manager.InitializeProducts(PRODUCTS));
        // Purchase still returns true; the failure comes later, from the helper having no service,
        // as the fourth heard entry.
        assertTrue(manager.Purchase("gem"));
        idle();
        assertTrue(heard.get(3), heard.get(3).startsWith("done gem false"));
    }

    @Test
    public void switchOffLeavesBillingOff()
    {
        // Setting this meta-data flag to false turns billing off: Initialize still succeeds, but
        // no callback comes and Purchase refuses.
        LXSystemUtil.getSingleton().getMetadataBundle().putBoolean("com.cydabex.check:purchase", false);
        assertTrue(manager.Initialize());
        idle();
        assertTrue(heard.isEmpty());
        assertTrue(manager.InitializeProducts(PRODUCTS));
        assertFalse(manager.Purchase("gem"));
    }

    @Test
    public void productsComeFromJson()
    {
        start();
        assertEquals(0, manager._iabPurchase._iabProductList.get("gem").getType());
        assertEquals(1, manager._iabPurchase._iabProductList.get("sword").getType());
        // A product without data, and text that is not JSON, are both rejected.
        assertFalse(manager.InitializeProducts("{\"products\":[{\"type\":0}]}"));
        assertFalse(manager.InitializeProducts("{products:"));
    }

    @Test
    public void paidConsumableCompletesOnceConsumed() throws Exception
    {
        start();
        heard.clear();
        buy("gem", Activity.RESULT_OK, KEYS.getPrivate());
        // owned 0 means the gem was already consumed when completion was reported.
        assertEquals(Arrays.asList("pre gem", "done gem true owned 0"), heard);
    }

    @Test
    public void paidNonConsumableStaysOwnedAndTheUpdateBroadcastReadsIt() throws Exception
    {
        start();
        heard.clear();
        buy("sword", Activity.RESULT_OK, KEYS.getPrivate());
        assertEquals(Arrays.asList("pre sword", "done sword true owned 1"), heard);
        // The completed purchase alone does not fill the manager's purchase list; only the update
        // broadcast below adds sword.
        assertFalse(manager._iabPurchase._iabPurchaseList.containsKey("sword"));
        activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        idle();
        assertEquals("sword", manager._iabPurchase._iabPurchaseList.get("sword").getSku());
        assertEquals("token-1", manager._iabPurchase._iabPurchaseList.get("sword").getToken());
    }

    @Test
    public void cancelledForeignSignedAndUnregisteredPurchasesFail() throws Exception
    {
        start();
        heard.clear();
        assertTrue(manager.Purchase("gem"));
        try
        {
            // The running purchase flow holds IabHelper's single async slot, so the query throws
            // before its null listener could matter.
            manager._iabPurchase._iabHelper.queryInventoryAsync(null);
            fail("the purchase flow is still in progress");
        }
        catch (IabHelper.IabAsyncInProgressException expected)
        {
        }
        // Another request's result leaves the purchase pending.
        shadowOf(activity).callOnActivityResult(LXSystemUtil.REQUEST_CODE_GOOGLEPLAY_UPDATE, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Arrays.asList("pre gem"), heard);
        // A cancelled result with the purchase request code ends the gem purchase as failed.
        shadowOf(activity).callOnActivityResult(LXIABPurchase.REQUEST_PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        idle();
        // Signed with the other key, the purchase fails signature verification.
        buy("sword", Activity.RESULT_OK, OTHER_KEYS.getPrivate());
        // shield is not among the loaded products: Purchase refuses and nothing is heard, keeping
        // heard at four entries.
        assertFalse(manager.Purchase("shield"));
        assertEquals(4, heard.size());
        assertTrue(heard.get(1), heard.get(1).startsWith("done gem false"));
        assertTrue(heard.get(3), heard.get(3).startsWith("done sword false"));
        // The store holds the foreign-signed purchase, but an inventory read leaves it out.
        activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        idle();
        assertTrue(manager._iabPurchase._iabPurchaseList.isEmpty());
    }

    @Test
    public void releaseUnregistersTheReceiverAndUnbindsTheService()
    {
        start();
        // Exactly one binding exists before release, from IabHelper's setup.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        manager.Release();
        assertFalse(receiverRegistered());
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // After release, purchases are refused.
        assertFalse(manager.Purchase("gem"));
    }
}
