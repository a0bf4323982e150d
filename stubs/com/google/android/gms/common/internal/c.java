package com.google.android.gms.common.internal;

/**
 * Stand-in for the obfuscated precondition helper of Google Play services, which no registry
 * serves under this name: refuses null.
 */
public final class c {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
