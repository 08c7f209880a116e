// Stand-in for Amazon Device Messaging (com.amazon.device.messaging): this device has no ADM, so it reports itself unsupported.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
    public ADM(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
        // Throws here; Amazon's ADM starts registering and answers by intent.
        throw new UnsupportedOperationException("ADM is not on this device");
    }

    public void startUnregister() {
        throw new UnsupportedOperationException("ADM is not on this device");
    }
}
