// Stand-in for the IronSource SDK's offerwall listener.
package com.ironsource.mediationsdk.e;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface o {

    void onOfferwallAvailable(boolean available);

    void onOfferwallOpened();

    void onOfferwallShowFailed(IronSourceError error);

    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetOfferwallCreditsFailed(IronSourceError error);

    void onOfferwallClosed();
}
