/*
 * Creates the unified banner's delegate from a plugin factory, handing it the owning
 * UnifiedBannerView, context, IDs and listener, then finishes setup on that view. Tags and the
 * position ID go to access$3100, a stored non-null download-confirm policy is reapplied, refresh
 * is reapplied unconditionally, and queued loads are replayed. Failures are logged and roll back
 * the plugin.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class UnifiedBannerView$1$1 implements Runnable {
    private UnifiedBannerView$1 outerTask;
    private POFactory factory;

    UnifiedBannerView$1$1(UnifiedBannerView$1 outerTask, POFactory factory) {
        this.outerTask = outerTask;
        this.factory = factory;
    }

    @Override
    public void run() {
        try {
            if (this.factory != null) {
                this.outerTask.unifiedBannerView.unifiedDelegate = this.factory.getUnifiedBannerViewDelegate(this.outerTask.unifiedBannerView, this.outerTask.context, this.outerTask.appID, this.outerTask.posID, this.outerTask.listener);
                UnifiedBannerView.access$3200(this.outerTask.unifiedBannerView, true);
                UnifiedBannerView.access$3100(this.outerTask.unifiedBannerView, this.outerTask.tags, this.outerTask.posID);
                if (this.outerTask.unifiedBannerView.downConfirmPolicy != null) {
                    this.outerTask.unifiedBannerView.setDownConfirmPolicy(this.outerTask.unifiedBannerView.downConfirmPolicy);
                }

                // Unlike the policy, refresh has no null check and is passed on every setup with a
                // non-null factory.
                this.outerTask.unifiedBannerView.setRefresh(this.outerTask.unifiedBannerView.refresh);

                while(this.outerTask.unifiedBannerView.loadCount-- > 0) {
                    this.outerTask.unifiedBannerView.loadAD();
                }
            }
        } catch (Throwable e) {
            GDTLogger.e("Exception while init UnifiedBannerView Core", e);
            GDTADManager.getInstance().getPM().autoRollbackPlugin(e.toString());
        } finally {
            // Repeats the access$3200 call with true so it also happens on a null factory or an
            // exception.
            UnifiedBannerView.access$3200(this.outerTask.unifiedBannerView, true);
        }

    }
}
