// Local stand-in for play-services-ads (not served by the project's registries); written from
// this project's callers (helpers/AdFactory). An ad request; this stand-in only records test devices.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> mTestDevices;

    private AdRequest(Builder builder) {
        mTestDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.mTestDevices));
    }

    public Set<String> getTestDevices() {
        return mTestDevices;
    }

    public static final class Builder {
        private final Set<String> mTestDevices = new LinkedHashSet<String>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
