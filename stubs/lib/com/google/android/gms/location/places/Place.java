// Stand-in for Google Places' Place (a Google service, not served): the picked place's address and name.
package com.google.android.gms.location.places;

public interface Place {
    CharSequence getAddress();

    CharSequence getName();
}
