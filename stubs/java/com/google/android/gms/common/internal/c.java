// Stand-in for a Google Play services internal helper that com/google/firebase/a/a.java calls; it
// is no served package's class.
package com.google.android.gms.common.internal;

public final class c {
    /** Null check: returns its argument, and throws when it is null. */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
