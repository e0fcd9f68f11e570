/*
 * Bounds-checked list lookup that returns null instead of throwing for a null list, a negative or
 * too-large index, or an out-of-range failure.
 */
package com.aldatra.npchealthbars.client;

import java.util.List;

public final class SafeListAccess {

    private SafeListAccess() {
    }

    public static Object get(List list, int index) {
        if (list == null || index < 0) {
            return null;
        }
        try {
            if (index >= list.size()) {
                return null;
            }
            return list.get(index);
        } catch (IndexOutOfBoundsException ignored) {
            return null;
        }
    }
}
