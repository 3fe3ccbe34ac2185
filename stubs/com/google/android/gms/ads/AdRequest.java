/*
 * Stand-in for the Google Mobile Ads request, an ad service that is not rebuilt here. It carries
 * nothing to any server.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
