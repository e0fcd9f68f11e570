// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.controllers.data;

public class Faction {
    public int id;
    public String name;

    public Faction(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
