// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;

/** Posted when a living entity dies. */
public class LivingDeathEvent extends LivingEvent {
    public LivingDeathEvent(EntityLivingBase entity) {
        super(entity);
    }
}
