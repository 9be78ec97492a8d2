// Stand-in for Facebook Account Kit (a sign-in service, not rebuilt): initializing it does nothing.
package com.facebook.accountkit;

import android.content.Context;

public final class AccountKit {
    private AccountKit() {
    }

    public static void initialize(Context context) {
    }
}
