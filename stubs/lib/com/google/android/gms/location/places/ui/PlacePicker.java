// Stand-in for Google Places' PlacePicker (a Google service, not served). build() gives the
// Intent that asks the device's place picker for a place; getPlace() reads the place that the
// picker returned in its result Intent (extras EXTRA_ADDRESS and EXTRA_NAME).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_NAME = "name";

    public static Place getPlace(Intent intent, final Context context) {
        final String address = intent.getStringExtra(EXTRA_ADDRESS);
        final String name = intent.getStringExtra(EXTRA_NAME);
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public CharSequence getName() {
                return name;
            }
        };
    }

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
