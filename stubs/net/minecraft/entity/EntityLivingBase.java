// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.entity;

public class EntityLivingBase extends Entity {
    private float health = 20.0F;
    private float maxHealth = 20.0F;

    public EntityLivingBase() {
    }

    /** Health. */
    public float func_110143_aJ() {
        return health;
    }

    /** Max health. */
    public float func_110138_aP() {
        return maxHealth;
    }

    /** Plain helper: sets the health, kept between 0 and the max health. */
    public void setHealth(float value) {
        float max = func_110138_aP();
        health = value < 0.0F ? 0.0F : (value > max ? max : value);
    }

    /** Plain helper: sets the max health. */
    public void setMaxHealth(float value) {
        maxHealth = value;
    }
}
