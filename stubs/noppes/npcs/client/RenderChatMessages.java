// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client;

import java.util.Map;
import java.util.TreeMap;

/** Chat bubbles over an NPC, keyed by the time they were posted (ms). */
public class RenderChatMessages {
    private Map<Long, Object> messages = new TreeMap<Long, Object>();

    public void addMessage(String text) {
        addMessage(text, System.currentTimeMillis());
    }

    /** Plain: adds a message posted at the given time (ms); a taken time moves on by 1 ms. */
    public void addMessage(String text, long timeMillis) {
        long key = timeMillis;
        while (messages.containsKey(key)) key++;
        messages.put(key, text);
    }
}
