/*
 * PRIVACY is bit 1, so flags 3 has it set and flags 2 does not.
 */
package com.netease.mpay.oversea.core;

/**
 * The bits of the login config's flags.
 */
public enum BitFlags {
    PRIVACY(1);

    private final int mask;

    BitFlags(int mask) {
        this.mask = mask;
    }

    public boolean isSet(int flags) {
        return (flags & mask) != 0;
    }
}
