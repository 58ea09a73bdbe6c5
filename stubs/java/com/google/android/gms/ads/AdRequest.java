// Stand-in for Google Mobile Ads' AdRequest. The placeholder ads of this host take no targeting, so a request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
