/*
 * Wraps one delegate given to the constructor in a final field; the three nested classes are
 * empty.
 */
package com.google.firebase.a;

import com.google.android.gms.b.dm;

public final class a {
    private final dm a;

    public static class c {
    }

    public static class b {
    }

    public static class Callback {
    }

    public a(dm delegate) {
        com.google.android.gms.common.internal.c.a(delegate);
        this.a = delegate;
    }
}
