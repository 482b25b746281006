package com.cydabex;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralnovio.cydabex.LXSystemUtil;
import com.cydabex.billing.IabBroadcastReceiver;
import com.cydabex.billing.IabHelper;
import com.cydabex.billing.IabInventory;
import com.cydabex.billing.IabPurchase;
import com.cydabex.billing.IabResult;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lx Android Google billing class
 * 
 */
public class LXIABPurchase implements IabBroadcastReceiver.IabBroadcastListener
{
	public static final int REQUEST_PURCHASE_CODE_BASE = 3100;
	// (arbitrary) request code for the purchase flow
	public static final int REQUEST_PURCHASE_REQUEST_CODE = REQUEST_PURCHASE_CODE_BASE + 1;

	protected String _iabKey = "";
	protected IabHelper _iabHelper = null;
	protected IabBroadcastReceiver _iabBroadcastReceiver = null;

	protected IabHelper.QueryInventoryFinishedListener _iabQueryInventoryFinishedListener = null;
	protected IabHelper.OnIabPurchaseFinishedListener _iabPurchaseFinishedListener = null;
	protected IabHelper.OnConsumeFinishedListener _iabConsumeFinishedListener = null;

	protected boolean _debugLoggingEnable = false;

	protected ConcurrentHashMap<String, LXIABProduct> _iabProductList = new ConcurrentHashMap<String, LXIABProduct>();
	protected ConcurrentHashMap<String, IabPurchase> _iabPurchaseList = null;

	private LXIABProduct _iabBuyingProduct = null;
    private LXIABProduct _iabBuyedProduct = null;

    private LXIABManager _iabManager = null;
    private LXIABPurchaseListener _iabPurchaseListener = null;

	/** Lx Android Google billing class Constructor */
    public LXIABPurchase(LXIABManager manager, LXIABPurchaseListener listener)
    {
    	this._iabManager = manager;
        this._iabPurchaseListener = listener;
    }

	/** Logs for each registered product whether the inventory holds a purchase for it. */
	protected void CheckProductAll()
	{
		if (this._iabProductList == null)
			return;
		if (this._iabPurchaseList == null)
			return;

		if (this._iabProductList.size() > 0)
		{
			Enumeration<String> keys = this._iabProductList.keys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				if (key == null)
					break;

				if (this._iabPurchaseList.containsKey(key))
                {
					Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] Check product : (" + key + ") check [True]");
                }
				else
                {
                    Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] Check product : (" + key + ") check [False]");
                }
			}
		}
	}

	/** Consume item async <br>
	 * - Completes the purchase of a consumable item.<br>
	 * @return True is process in progress. False is process fail. */
	protected boolean ConsumeSync(IabPurchase purchase)
	{
		if (this._iabHelper == null)
			return false;
        if (this._iabBuyedProduct == null)
            return false;

        String sku = purchase.getSku();

		try
		{
			// Initialize the consume listener once.
			if (this._iabConsumeFinishedListener == null)
			{
				this._iabConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
				{
					@Override
					public void onConsumeFinished(IabPurchase purchase, IabResult result)
					{
						if (result.isSuccess() == false)
						{
							Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Consume : (fail) " + result.getMessage());

							if (LXIABPurchase.this._iabPurchaseListener != null)
                            {
								LXIABPurchase.this._iabPurchaseListener.OnPurchaseCompleted(LXIABPurchase.this._iabBuyedProduct.getId(), LXIABPurchase.this._iabBuyedProduct,false, "Consume Error");
                            }

							return;
						}

                        if (LXIABPurchase.this._iabPurchaseListener != null)
                        {
                            LXIABPurchase.this._iabPurchaseListener.OnPurchaseCompleted(LXIABPurchase.this._iabBuyedProduct.getId(), LXIABPurchase.this._iabBuyedProduct, true, "");
                        }

					}
				};
			}


			this._iabHelper.consumeAsync(purchase, this._iabConsumeFinishedListener);

			return true;
		}
		catch (IabHelper.IabAsyncInProgressException e)
		{
			Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Consume : (error) [" + sku + "]" + e.getMessage());
		}
		return false;
	}


	/** Google billing library initialize <br>
	 * - On successful setup registers the IabBroadcastReceiver and queries the inventory. <br>
	 * @param helper
	 *            IabHelper class
	 * @return True is success or process in progress. False is process fail. */
	public boolean InitIabHelper(IabHelper helper)
	{
		if (helper == null)
			return false;

		helper.enableDebugLogging(this._debugLoggingEnable);

		// initialize IabHelper w/ RSA key
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				// Continue the process only if the helper setup succeeded

				if (! result.isSuccess())
				{
					Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabHelper init : (fail) " + result.getMessage());

					if (LXIABPurchase.this._iabPurchaseListener != null)
						LXIABPurchase.this._iabPurchaseListener.OnInitializeIAP(false, result.getMessage());

					return;
				}
				Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] IabHelper init : ok ");


				// Listen for purchase updates to refresh the inventory.
				LXIABPurchase.this._iabBroadcastReceiver = new IabBroadcastReceiver(LXIABPurchase.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				LXSystemUtil.getSingleton().getContext().registerReceiver(LXIABPurchase.this._iabBroadcastReceiver, broadcastFilter);

				if (LXIABPurchase.this.InitIabInventory(helper) == false )
				{
					if (LXIABPurchase.this._iabPurchaseListener != null)
						LXIABPurchase.this._iabPurchaseListener.OnInitializeIAP(false, "IabInventory Error");

					return;
				}

				if (LXIABPurchase.this._iabPurchaseListener != null)
					LXIABPurchase.this._iabPurchaseListener.OnInitializeIAP(true, "");
			}
		});
		return true;
	}

	/** Query the inventory of owned items<br>
	 * @param helper
	 *            IabHelper class
	 * @return true is process in progress. false is process fail. */
	public boolean InitIabInventory(IabHelper helper)
	{
		try
		{
			// Initialize the inventory query listener once.
			if (this._iabQueryInventoryFinishedListener == null)
			{
				this._iabQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
				{
					@Override
					public void onQueryInventoryFinished(IabResult result, IabInventory inventory)
					{
						if (result.isSuccess() == false)
						{
							Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabInventory init : (fail) " + result.getMessage());
							return;
						}
						Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] IabInventory init : ok ");
						Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] IabInventory sku count : " + inventory.getAllOwnedSkus().size());
						Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] IabInventory purchases count : " + inventory.getAllPurchases().size());

						// Rebuild the list of owned purchases
						LXIABPurchase.this._iabPurchaseList = new ConcurrentHashMap<String, IabPurchase>();

						if (inventory.getAllPurchases().size() > 0)
						{
							for (IabPurchase v : inventory.getAllPurchases())
							{
								if(v == null)
									break;

								LXIABPurchase.this._iabPurchaseList.put(v.getSku(), v);
							}
						}

						LXIABPurchase.this.CheckProductAll();

						if (LXIABPurchase.this._iabPurchaseListener != null)
                        {
                            ArrayList<IabPurchase> purchaseData = new ArrayList<IabPurchase>(LXIABPurchase.this._iabPurchaseList.values());
                            LXIABPurchase.this._iabPurchaseListener.OnQueryInventory(purchaseData);
                        }

					}
				};
			}
			helper.queryInventoryAsync(this._iabQueryInventoryFinishedListener);
			return true;
		}
		catch (Exception ex)
		{
			Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabInventory init : (error) " + ex.getMessage());
		}
		return false;
	}

	/** Creates the IabHelper with the RSA public key of the manager and starts its setup. <br>
	 * @return True is success or process in progress. False is process fail. */
	@CallSuper
	public boolean Initialize()
	{
        this._iabKey = this._iabManager.getIabKey();
        this._iabHelper = new IabHelper(this._iabManager.getMainActivity(), this._iabKey);
		if (this.InitIabHelper(this._iabHelper) == false )
		{
			this._iabHelper = null;

			Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabHelper init : error");

			if (this._iabPurchaseListener != null)
				this._iabPurchaseListener.OnInitializeCompleted(false, "unknow");

			return false;
		}

		this._iabProductList = new ConcurrentHashMap<String, LXIABProduct>();
		Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] completed : on module");

		if (this._iabPurchaseListener != null)
			this._iabPurchaseListener.OnInitializeCompleted(true,"");

		return true;
	}

	/** Register the products to buy.<br>
	 * @param products
	 *            The product list
	 * @return True is success or process in progress. False is process fail. */
	public boolean InitializeProducts(ArrayList<LXIABProduct> products)
	{
		this._iabProductList.clear();

		if (products.size() > 0)
		{
			for(LXIABProduct v : products)
			{
				if (v == null)
					break;

				this._iabProductList.put(v.getId(), v);
			}
		}

		if (this._iabPurchaseListener != null)
			this._iabPurchaseListener.OnInitializeProducts(products);

		this.CheckProductAll();
		return true;
	}

	/** Purchase an item.<br>
	 * - Only registered products can be purchased.<br>
	 * @param productId
	 *            Product Id
	 * @return True is success or process in progress. False is process fail. */
	public boolean Purchase(String productId)
	{
		if (this._iabHelper == null)
			return false;
		if (this._iabBuyingProduct != null)
			return false;

		try
		{
			// Initialize the purchase listener once.
			if (this._iabPurchaseFinishedListener == null)
			{
				this._iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, IabPurchase info) {

                        LXIABProduct product = LXIABPurchase.this._iabBuyingProduct;
                        String id = LXIABPurchase.this._iabBuyingProduct.getId();

						LXIABPurchase.this._iabBuyingProduct = null;
                        LXIABPurchase.this._iabBuyedProduct = null;

						if (!result.isSuccess()) {
							Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Purchase : (fail) " + result.getMessage());

							if (LXIABPurchase.this._iabPurchaseListener != null)
								LXIABPurchase.this._iabPurchaseListener.OnPurchaseCompleted(id, product, false, result.getMessage());

							return;
						}

						// Verify the developer payload before continuing.
						if (!LXIABPurchase.this.verifyDeveloperPayload(info)) {
							Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Purchase : (fail) Authenticity verification failed");

							if (LXIABPurchase.this._iabPurchaseListener != null)
								LXIABPurchase.this._iabPurchaseListener.OnPurchaseCompleted(id, product, false, "Authenticity verification failed");

							return;
						}

						Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] Purchase : (ok) Sku:" + info.getSku() + ", Item:" + info.getItemType() + ", Order:" + info.getOrderId());

                        LXIABPurchase.this._iabBuyedProduct = product;

						if (LXIABPurchase.this._iabBuyedProduct.getType() == 0)
						{
							// Consumable items must be consumed to complete the purchase.
							if (LXIABPurchase.this.ConsumeSync(info) == false) {
								if (LXIABPurchase.this._iabPurchaseListener != null)
									LXIABPurchase.this._iabPurchaseListener.OnPurchaseCompleted(id, LXIABPurchase.this._iabBuyedProduct, false, "Unknow");

								return;
							}
                        } else {
                            if (LXIABPurchase.this._iabPurchaseListener != null)
                                LXIABPurchase.this._iabPurchaseListener.OnPurchaseCompleted(id, LXIABPurchase.this._iabBuyedProduct, true, "");
                        }


					}
				};
			}

			// Only registered products can be purchased.
			if(this._iabProductList.containsKey(productId) == false)
			{
				return false;
			}

			this._iabBuyingProduct = this._iabProductList.get(productId);

			if (this._iabPurchaseListener != null)
				this._iabPurchaseListener.OnPurchase(productId, this._iabBuyingProduct);

			this._iabHelper.launchPurchaseFlow(this._iabManager.getMainActivity(), productId, REQUEST_PURCHASE_REQUEST_CODE, this._iabPurchaseFinishedListener, "");
			return true;
		}
		catch (IabHelper.IabAsyncInProgressException e) {
			// The purchase flow did not start, so no purchase is pending.
			this._iabBuyingProduct = null;
			Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Purchase : (error) [" + productId + "]" + e.getMessage());
		}

		return false;
	}

	/** Release the billing library. <br>
	 * - Unregisters the broadcast receiver and disposes the helper. <br>
	 */
	@CallSuper
	public void Release()
	{
		try
		{
			// Disable broadcast controls.
			if (this._iabBroadcastReceiver != null)
			{
                this._iabManager.getMainActivity().unregisterReceiver(this._iabBroadcastReceiver);
				this._iabBroadcastReceiver = null;
			}

			// Release the iabHelper control.
			if (this._iabHelper != null)
			{
				this._iabHelper.dispose();
				this._iabHelper = null;
			}
		}
		catch (Exception ex)
		{
			Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Release : (error) " + ex.getMessage());
		}
	}

	/** Passes the result of the purchase dialog to the helper. */
	@CallSuper
	public void activityResult(final int requestCode, final int resultCode, @Nullable final Intent data)
	{
		if (this._iabHelper != null)
		{
			if (!this._iabHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabHelper handleActivityResult : (fail) ");
			}
		}
	}

	/** Queries the inventory again when a purchases-updated broadcast is received. */
	@Override
	public void receivedBroadcast() {
		if (this._iabHelper == null)
			return;

		try
		{
			if (this._iabQueryInventoryFinishedListener != null)
				this._iabHelper.queryInventoryAsync(this._iabQueryInventoryFinishedListener);
		}
		catch (Exception ex)
		{
			Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabInventory init : (error) " + ex.getMessage());
		}
	}


	/** Enable / disable the IAB library log.<br>
	 * @param isDebugLoggingEnable
	 *            Log output settings. True is enabled, false is disabled. */
	public void setDebugLoggingEnable(boolean isDebugLoggingEnable)
	{
		this._debugLoggingEnable = isDebugLoggingEnable;
	}

	/** Verifies the developer payload of a purchase.<br>
	 * - Currently always returns true.<br>
	 * @param p
	 *            IabPurchase instance
	 * @return True is success. False is fail. */
	protected boolean verifyDeveloperPayload(IabPurchase p)
	{
		p.getDeveloperPayload();

		// TODO: compare the payload with a stored or server-generated value.
		return true;
	}
}
