package com.aldatra.npchealthbars.api;

import com.aldatra.npchealthbars.NpcBossBarConfig;

/**
 * Boss edit that stores a frame code narrowed to a byte.
 */
class BossBarAPI$11 implements BossBarAPI.BossEdit {
    final int frame;

    BossBarAPI$11(int n) {
        this.frame = n;
    }

    public void apply(NpcBossBarConfig c) {
        c.frame = (byte) frame;
    }
}
