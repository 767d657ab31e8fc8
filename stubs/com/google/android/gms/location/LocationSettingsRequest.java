// Stand-in for Google Play services' LocationSettingsRequest: the location requests whose settings are checked.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        /** Any request needs location switched on, which is all the check looks at. */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /** There is no settings dialog here (the resolution opens the settings screen). */
        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
