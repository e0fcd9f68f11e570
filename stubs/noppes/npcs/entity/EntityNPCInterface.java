// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import noppes.npcs.DataDisplay;
import noppes.npcs.DataStats;
import noppes.npcs.controllers.data.Faction;

public class EntityNPCInterface extends EntityLivingBase {
    public DataDisplay display = new DataDisplay();
    public DataStats stats = new DataStats();
    /** Plain: the NPC's faction (may be null). */
    public Faction faction;
    /** Plain: true while the NPC has an attack target. */
    public boolean attacking;

    private Entity attackTarget;

    public EntityNPCInterface() {
    }

    public Faction getFaction() {
        return faction;
    }

    /** Attack target, or null. */
    public Entity func_70638_az() {
        return attackTarget;
    }

    /** Plain helper: sets the attack target (and the attacking flag). */
    public void setAttackTarget(Entity target) {
        this.attackTarget = target;
        this.attacking = target != null;
    }

    public boolean isAttacking() {
        return attacking;
    }

    public String getCommandSenderName() {
        return display.name;
    }

    /** Max health is the NPC's configured stats.maxHealth. */
    @Override
    public float func_110138_aP() {
        return stats.maxHealth;
    }

    /** Sets the max health and stats.maxHealth together. */
    @Override
    public void setMaxHealth(float value) {
        super.setMaxHealth(value);
        stats.maxHealth = (int) value;
    }
}
