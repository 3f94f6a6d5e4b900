/*
 * Keeps a bounded list of recent Snitchable items, read by Gson from the "snitchables" key. The
 * list is created lazily on first access, so an instance whose JSON lacks the key still works.
 */
package com.dallemex.lib.api;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SnitchableList {
    public static final int MAX_RECENT_SNITCHABLES = 20;

    @SerializedName("snitchables")
    List<Snitchable> snitchables;

    public List<Snitchable> getSnitchables() {
        ensureSnitchables();
        return snitchables;
    }

    /**
     * An equal item already present is removed first, so it moves to the end. The oldest entry at
     * index 0 is dropped only once 20 items are held, which keeps the size at most 20.
     */
    public void addSnitchable(Snitchable snitchable) {
        ensureSnitchables();
        if (snitchables.contains(snitchable)) {
            snitchables.remove(snitchable);
        }

        if (snitchables.size() >= MAX_RECENT_SNITCHABLES) {
            snitchables.remove(0);
        }
        snitchables.add(snitchable);
    }

    private void ensureSnitchables() {
        if (snitchables == null) {
            snitchables = Lists.newArrayList();
        }
    }
}
