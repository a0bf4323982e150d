package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.c.al;

public final class a {
    private final al a;

    public static class c {
        public c() {
        }
    }

    public static class b {
        public b() {
        }
    }

    public static class a_2 {
        public a_2() {
        }
    }

    public a(al measurement) {
        com.google.android.gms.common.internal.c.a(measurement);
        a = measurement;
    }

    public static a a(Context context) {
        // No instance is constructed here; the result comes from n() on al.a(context).
        return al.a(context).n();
    }

    /**
     * Passes name and params unchanged to m() of the held al.
     */
    public void a(String name, Bundle params) {
        this.a.m().a(name, params);
    }

    /**
     * Forwards like the Bundle overload, but with a single String value.
     */
    public void a(String name, String value) {
        this.a.m().a(name, value);
    }
}
