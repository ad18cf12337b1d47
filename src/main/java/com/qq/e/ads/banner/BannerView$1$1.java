/*
 * Creates the banner's ad delegate from a plugin factory and wires it into the owning BannerView.
 * With a non-null factory it builds the delegate from the outer task's context, size and IDs,
 * attaches a listener adapter and adds the delegate's view as a child. It then passes each
 * non-null stored setting back through the view's setters and replays queued loads. Any Throwable
 * is logged and triggers a plugin rollback with its text.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class BannerView$1$1 implements Runnable {
    private BannerView$1 outerTask;
    private POFactory factory;

    BannerView$1$1(BannerView$1 outerTask, POFactory factory) {
        this.outerTask = outerTask;
        this.factory = factory;
    }

    @Override
    public void run() {
        try {
            if (this.factory != null) {
                this.outerTask.bannerView.bannerDelegate = this.factory.getBannerView(this.outerTask.context, this.outerTask.size, this.outerTask.appID, this.outerTask.posID);
                this.outerTask.bannerView.bannerDelegate.setAdListener(this.outerTask.bannerView.new ADListenerAdapter());
                this.outerTask.bannerView.addView(this.outerTask.bannerView.bannerDelegate.getView());
                BannerView.access$3100(this.outerTask.bannerView, true);
                if (this.outerTask.bannerView.downConfirmPolicy != null) {
                    this.outerTask.bannerView.setDownConfirmPilicy(this.outerTask.bannerView.downConfirmPolicy);
                }

                if (this.outerTask.bannerView.refresh != null) {
                    this.outerTask.bannerView.setRefresh(this.outerTask.bannerView.refresh);
                }

                if (this.outerTask.bannerView.rollAnimation != null) {
                    this.outerTask.bannerView.setRollAnimation(this.outerTask.bannerView.rollAnimation);
                }

                if (this.outerTask.bannerView.showClose != null) {
                    this.outerTask.bannerView.setShowClose(this.outerTask.bannerView.showClose);
                }

                // Post-decrement loop: a loadCount of 2 calls loadAD twice and leaves the count at
                // -1.
                while(this.outerTask.bannerView.loadCount-- > 0) {
                    this.outerTask.bannerView.loadAD();
                }
            }
        } catch (Throwable e) {
            GDTLogger.e("Exception while init Banner Core", e);
            GDTADManager.getInstance().getPM().autoRollbackPlugin(e.toString());
        } finally {
            // Runs with true whether the factory was null, setup finished or the try block threw.
            BannerView.access$3100(this.outerTask.bannerView, true);
        }

    }
}
