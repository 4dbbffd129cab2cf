// Stand-in for the IronSource SDK's Supersonic adapter settings.
package com.ironsource.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig {

    private static final SupersonicConfig config = new SupersonicConfig();

    private boolean clientSideCallbacks;
    private final Map<String, String> offerwallCustomParams = new HashMap<String, String>();

    public static SupersonicConfig getConfigObj() {
        return config;
    }

    public void setClientSideCallbacks(boolean enabled) {
        clientSideCallbacks = enabled;
    }

    public boolean getClientSideCallbacks() {
        return clientSideCallbacks;
    }

    public void setOfferwallCustomParams(Map<String, String> params) {
        offerwallCustomParams.putAll(params);
    }

    public Map<String, String> getOfferwallCustomParams() {
        return offerwallCustomParams;
    }
}
