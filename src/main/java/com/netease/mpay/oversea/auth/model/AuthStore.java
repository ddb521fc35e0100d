/*
 * Holds per-channel tokens for one account, keyed by channel type. It also keeps the order in
 * which channels were added and the name given with the latest addition.
 */
package com.netease.mpay.oversea.auth.model;

import com.netease.mpay.oversea.common.model.BaseModel;
import com.netease.mpay.oversea.data.model.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthStore extends BaseModel {
    public static class Entry {
        public String value;

        public Entry(String value) {
            this.value = value;
        }
    }

    public String lastName = "";
    public HashMap<ChannelType, Entry> entries = new HashMap<ChannelType, Entry>();
    /**
     * A type is appended on every addEntry call, so re-adding a type overwrites its map entry but
     * lists it twice here.
     */
    public ArrayList<ChannelType> order = new ArrayList<ChannelType>();

    public void addEntry(ChannelType type, String name, Entry entry) {
        entries.put(type, entry);
        order.add(type);
        lastName = name;
    }

    public boolean contains(ChannelType type) {
        // The null check matters because entries is public and may be reassigned.
        return entries != null && entries.get(type) != null;
    }

    public String getToken(ChannelType type) {
        Entry entry = entries != null ? entries.get(type) : null;
        return entry != null ? entry.value : null;
    }
}
