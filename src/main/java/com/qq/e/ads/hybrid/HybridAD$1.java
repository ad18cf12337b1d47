/*
 * Initializes the ad manager with the given context and app ID and, on success, hands the plugin's
 * factory to a follow-up task posted on the main thread's looper. If initialization fails or
 * getting the factory throws, it passes 2001 to access$3100 and counts down initLatch so waiters
 * are released.
 */
package com.qq.e.ads.hybrid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.plugin.PM;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class HybridAD$1 implements Runnable {
	private Context context;
	private String appID;
	final HybridADSetting setting;
	final HybridAD hybridAD;
	final HybridADListener listener;

	HybridAD$1(HybridAD hybridAD, Context context, String appID,
			HybridADSetting setting, HybridADListener listener) {
		this.hybridAD = hybridAD;
		this.context = context;
		this.appID = appID;
		this.setting = setting;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (GDTADManager.getInstance().initWith(this.context, this.appID)) {
			try {
				POFactory poFactory = GDTADManager.getInstance().getPM()
						.getPOFactory();
				(new Handler(Looper.getMainLooper())).post(new HybridAD$1$1(
						this, poFactory));
				// Returning here skips the failure path, so this task does not count down
				// initLatch on success.
				return;
			} catch (Throwable e) {
				GDTLogger.e("Exception while init HybridAD plugin", e);
				PM pm = GDTADManager.getInstance().getPM();
				if (pm != null) {
					pm.autoRollbackPlugin(e.toString());
				}

				HybridAD.access$3100(this.hybridAD, 2001);
				this.hybridAD.initLatch.countDown();
			}
		} else {
			GDTLogger.e("Fail to init ADManager");
			HybridAD.access$3100(this.hybridAD, 2001);
			this.hybridAD.initLatch.countDown();
		}

	}
}
