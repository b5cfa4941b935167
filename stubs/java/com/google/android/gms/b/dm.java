// Stand-in for a Google Play services internal type that com/google/firebase/a/a.java names; it
// is no served package's class.
package com.google.android.gms.b;

public class dm {
}
