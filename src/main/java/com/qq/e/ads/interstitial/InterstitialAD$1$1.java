/*
 * Builds the interstitial ad view from a plugin factory for the outer task's activity and IDs,
 * attaches a listener adapter, and then replays queued loads. access$3100 is called with true both
 * after setup and in finally, so it also runs on a null factory or an exception, which is logged
 * before a plugin rollback.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class InterstitialAD$1$1 implements Runnable {
    private InterstitialAD$1 outerTask;
    private POFactory factory;

    InterstitialAD$1$1(InterstitialAD$1 outerTask, POFactory factory) {
        this.outerTask = outerTask;
        this.factory = factory;
    }

    @Override
    public void run() {
        try {
            if (this.factory != null) {
                this.outerTask.interstitialAD.iadView = this.factory.getIADView(this.outerTask.activity, this.outerTask.appID, this.outerTask.posID);
                this.outerTask.interstitialAD.iadView.setAdListener(this.outerTask.interstitialAD.new ADListenerAdapter());
                InterstitialAD.access$3100(this.outerTask.interstitialAD, true);

                // getAndDecrement returns the old count, so a count of 2 gives two loadAD calls
                // and leaves -1.
                while(this.outerTask.interstitialAD.loadCount.getAndDecrement() > 0) {
                    this.outerTask.interstitialAD.loadAD();
                }
            }
        } catch (Throwable e) {
            GDTLogger.e("Exception while init IAD Core", e);
            GDTADManager.getInstance().getPM().autoRollbackPlugin(e.toString());
        } finally {
            InterstitialAD.access$3100(this.outerTask.interstitialAD, true);
        }

    }
}
