/*
 * Draws health bars for custom NPCs: small camera-facing bars above NPCs in the world, and one
 * screen-space boss bar at the top of the HUD. Each frame, onRenderWorld refreshes a cached NPC
 * list once per world tick. It then sorts each NPC by its boss mode: it either becomes a
 * boss-overlay candidate or gets a world bar drawn straight away. The chosen boss candidate and a
 * suppression flag are stored in fields that the two overlay handlers read later in the frame, so
 * the world pass must run before the overlay pass. Per-entity animation state (health trail, heal
 * glow, shield trail, focus hold, phase banner) lives in maps keyed by entity id and is pruned
 * after each world pass.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.HealthBarMode;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;

import noppes.npcs.client.RenderChatMessages;
import noppes.npcs.entity.EntityCustomNpc;

import org.lwjgl.opengl.GL11;

public class NpcHealthBarRenderer {
    /**
     * A chat message keyed by a timestamp at most 10000 ms old counts as a visible bubble, and
     * such an NPC gets no world bar.
     */
    private static final long CHAT_BUBBLE_LIFETIME_MS = 10000L;
    /**
     * Fallback settings for NPCs with no faction (id -1), so the world-bar path always has a
     * FactionBarConfig to read.
     */
    private static final FactionBarConfig DEFAULT_CONFIG = new FactionBarConfig();

    // --- Fields ---
    private final List<EntityCustomNpc> cachedNpcs = new ArrayList<EntityCustomNpc>();
    /**
     * Created on first sighting by updateDamage and removed by cleanup once an entry goes more
     * than 12000 ms without an update.
     */
    private final Map<Integer, DamageState> damageStates = new ConcurrentHashMap<Integer, DamageState>();
    /**
     * Same lifecycle as damageStates, but for the shield value fed in from the synced NPC state.
     */
    private final Map<Integer, ShieldState> shieldStates = new ConcurrentHashMap<Integer, ShieldState>();
    /**
     * World tick up to and including which an NPC still counts as focused after it was last an
     * explicit combat target; pruneFocus drops entries whose tick has passed.
     */
    private final Map<Integer, Long> focusUntil = new ConcurrentHashMap<Integer, Long>();
    /**
     * Phase-banner state, created lazily by bossState while the custom boss bar is drawn and
     * pruned by cleanup like the other maps.
     */
    private final Map<Integer, BossVisualState> bossVisuals = new ConcurrentHashMap<Integer, BossVisualState>();
    /**
     * Passed back into HealthBarPerfPatch.copyToOncePerTick with lastScanTick so the copy can
     * compare the current world and tick against the previous refresh.
     */
    private Object cachedWorld;
    /**
     * Initial Long.MIN_VALUE marks that no refresh has happened yet.
     */
    private long lastScanTick = Long.MIN_VALUE;

    // Chat bubble reflection
    private Field chatMessageTimes;
    /**
     * Set to true before the lookup runs, so a failed lookup is never retried; after a failure
     * chatMessageTimes stays null and every bubble check returns false.
     */
    private boolean chatMessageFieldResolved;

    // Boss overlay state (set during world render, consumed during overlay render)
    private BossCandidate customBossForOverlay;
    /**
     * Non-null only when no custom boss won this frame, so the overlay draws at most one of the
     * two candidates.
     */
    private BossCandidate tintedNativeBossForOverlay;
    /**
     * True when any mode 3 or 4 NPC was within 96 blocks, even if its bar was hidden, so the
     * native boss bar stays canceled near such NPCs.
     */
    private boolean suppressNativeBossOverlay;

    public NpcHealthBarRenderer() {
        NpcCacheEvents.bindRenderer(this);
    }

    // ==================== World Bar ====================

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Returns before the GL guard is pushed, so the push below and the pop at the end stay
        // paired; inside the loop only continue is used.
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return;

        // The world tick drives focus-hold expiry and the once-per-tick cache refresh, while the
        // millisecond clock in now drives every animation.
        long worldTick = mc.field_71441_e.func_82737_E();
        refreshCache(mc, worldTick);

        RenderSafety.pushGlGuard();

        // Determine which NPC the player is currently looking at
        EntityCustomNpc aimedNpc = null;
        if (mc.field_71476_x != null && mc.field_71476_x.field_72308_g instanceof EntityCustomNpc) {
            aimedNpc = (EntityCustomNpc) mc.field_71476_x.field_72308_g;
        }

        BossCandidate bestCustomBoss = null;
        BossCandidate bestNativeBoss = null;
        boolean bossOverlaysNeedSuppression = false;
        long now = System.currentTimeMillis();

        for (int i = 0; i < cachedNpcs.size(); i++) {
            // SafeListAccess.get can yield null, which is skipped just like an NPC failing the
            // func_70089_S check.
            EntityCustomNpc npc = (EntityCustomNpc) SafeListAccess.get(cachedNpcs, i);
            if (npc == null || !npc.func_70089_S()) continue;

            ClientHealthBarModes.NpcState ns = ClientHealthBarModes.getStateShared(npc.func_145782_y());
            float maxHealthF = HighHpSupport.maxHealthFloat(npc);
            float currentHealth = HighHpSupport.currentHealthFloat(npc);
            // Skipping a zero or negative maximum keeps the division below from producing infinity
            // or NaN.
            if (maxHealthF <= 0.0F) continue;
            // For example, 30 of 120 health gives 0.25; overheal above the maximum is clamped to
            // 1.
            float pct = clamp01(currentHealth / maxHealthF);

            double distSq = mc.field_71439_g.func_70068_e(npc);
            float distance = (float) Math.sqrt(distSq);
            boolean aimedAt = npc == aimedNpc;
            boolean explicitTarget = Targeting049.isCombatTarget(npc, mc.field_71439_g);

            // NPCs without a faction get mode HIDE and DEFAULT_CONFIG, so they show a world bar
            // only when their own synced override supplies another mode.
            int factionId = npc.getFaction() == null ? -1 : npc.getFaction().id;
            byte factionMode = factionId < 0 ? HealthBarMode.HIDE : ClientFactionDefaults.get(factionId);
            FactionBarConfig fc = factionId < 0 ? DEFAULT_CONFIG : ClientFactionDefaults.getAdvancedShared(factionId);

            // Resolve boss mode
            byte bossMode = ns.lastSyncMs > 0L ? ns.bossMode
                    : npc.display == null ? (byte) 0 : npc.display.showBossBar;
            // Once a sync has arrived (lastSyncMs > 0) the synced boss mode wins over the display
            // setting; any value outside 0..4 falls back to 0, which means no boss handling and
            // the normal world-bar path.
            if (bossMode < 0 || bossMode > 4) bossMode = 0;
            // A fresh default per frame when nothing is synced, so this code never writes to a
            // shared config.
            NpcBossBarConfig boss = ns.bossConfig == null ? new NpcBossBarConfig() : ns.bossConfig;

            // Handle boss bar rendering
            if (bossMode == 3 || bossMode == 4) {
                // Modes 3 and 4 use the custom screen bar, and mode 4 takes its look from the
                // faction through factionBossConfig. NPCs in these modes never get a world bar,
                // even beyond the 96-block range, because the branch always ends in continue.
                if (distance <= 96.0F) {
                    bossOverlaysNeedSuppression = true;
                    NpcBossBarConfig resolvedBoss = HpColorPriority051.applyFactionBossColors(bossMode,
                            bossMode == 4
                                    ? factionBossConfig(boss, fc)
                                    : boss,
                            ns.worldColors);
                    // Mode 4 holds focus for the faction's targetHoldTicks, while mode 3 uses the
                    // boss config's own value.
                    int focusHoldTicks = bossMode == 4
                            ? fc.targetHoldTicks : resolvedBoss.targetHoldTicks;
                    // An explicit target refreshes the expiry each frame; with worldTick 1000 and
                    // a hold of 60, the NPC stays focused through tick 1060 after targeting stops.
                    if (explicitTarget) focusUntil.put(npc.func_145782_y(), worldTick + focusHoldTicks);
                    Long fu = focusUntil.get(npc.func_145782_y());
                    boolean focused = explicitTarget || fu != null && worldTick <= fu.longValue();
                    // Mode 4 checks the faction world mode directly, while mode 3 uses the boss
                    // config's visibility, which can also defer to the faction mode or follow
                    // isAttacking.
                    boolean canShowBoss = bossMode == 4
                            ? visibleForMode(factionMode, currentHealth, maxHealthF, focused)
                            : visibleForBossMode(resolvedBoss.visibility, factionMode, currentHealth, maxHealthF, focused, npc.isAttacking());
                    if (canShowBoss) {
                        // Animation state advances only while the boss bar can show; a hidden
                        // NPC's state goes stale and is removed after 12000 ms, after which it
                        // restarts without a trail.
                        DamageState ds = updateDamage(npc.func_145782_y(), pct, resolvedBoss.damageTrail,
                                resolvedBoss.trailDelayMs, resolvedBoss.trailSpeed, resolvedBoss.hitFlash,
                                resolvedBoss.healingFlash, resolvedBoss.largeHitPulse, now, ns.flashSerial);
                        ShieldState shield = updateShield(npc.func_145782_y(), ns.shield, ns.shieldMax,
                                resolvedBoss.damageTrail, resolvedBoss.trailDelayMs, resolvedBoss.trailSpeed, now);
                        // A zero override means none, so pure black can never act as an override
                        // colour.
                        int primary = ns.primaryColorOverride != 0 ? ns.primaryColorOverride : resolvedBoss.primaryColor;
                        int damage = ns.damageColorOverride != 0 ? ns.damageColorOverride : resolvedBoss.damageColor;
                        primary = HpColorPriority051.factionBossPrimary(bossMode, ns.worldColors, primary);
                        damage = HpColorPriority051.factionBossDamage(bossMode, ns.worldColors, damage);
                        BossCandidate candidate = new BossCandidate(npc, resolvedBoss, ns, pct, ds, shield, primary, damage, distance, focused);
                        // Keeps one custom boss across all NPCs this frame, chosen by better.
                        if (better(candidate, bestCustomBoss)) bestCustomBoss = candidate;
                    }
                }
                continue;
            }
            // Because && binds tighter than ||, this reads as mode 1, or mode 2 while attacking; a
            // mode 2 NPC that is not attacking falls through to the world bar.
            if (bossMode == 1 || bossMode == 2 && npc.isAttacking()) {
                // A native boss NPC is tinted only when its config has a vanilla colour override,
                // but it always skips the world bar.
                if (distance <= 96.0F && boss.hasVanillaColorOverride()) {
                    // Trail, hit flash, heal flash and pulse are all off here, so only a
                    // flash-serial change alters the state beyond tracking current HP.
                    DamageState ds = updateDamage(npc.func_145782_y(), pct, false, 0, 1.0F, false, false, false, now,
                            ns.flashSerial);
                    BossCandidate candidate = new BossCandidate(npc, boss, ns, pct, ds, null, boss.vanillaColor,
                            boss.vanillaColor, distance, explicitTarget);
                    if (better(candidate, bestNativeBoss)) bestNativeBoss = candidate;
                }
                continue;
            }

            // Chat bubble check
            if (hasVisibleChatBubble(npc)) continue;

            // Resolve world-bar config
            NpcWorldBarConfig world = ns.worldConfig == null ? new NpcWorldBarConfig() : ns.worldConfig;
            // Each per-NPC world setting overrides the faction value only when its flag is
            // present; a per-NPC fade length is capped at the resolved maximum distance.
            float maxDistance = world.has(NpcWorldBarConfig.MAX_DISTANCE) ? world.maxDistance : fc.maxDistance;
            float fadeLength = world.has(NpcWorldBarConfig.FADE_LENGTH) ? Math.min(world.fadeLength, maxDistance)
                    : fc.fadeLength;
            // Compares squared distances, so with maxDistance 32 any distSq above 1024 is skipped.
            if (distSq > maxDistance * maxDistance) continue;

            int focusHoldTicks = world.has(NpcWorldBarConfig.TARGET_HOLD) ? world.targetHoldTicks : fc.targetHoldTicks;
            if (explicitTarget) focusUntil.put(npc.func_145782_y(), worldTick + focusHoldTicks);
            Long fu = focusUntil.get(npc.func_145782_y());
            boolean focused = explicitTarget || fu != null && worldTick <= fu.longValue();

            // A per-NPC override mode replaces the faction mode entirely when ns.override is set.
            boolean visible = visibleForMode(ns.override ? ns.mode : factionMode, currentHealth, maxHealthF, focused);
            if (!visible) continue;

            // Alpha 1 inside the fade start, easing to 0 at maxDistance; NPCs faded to zero are
            // skipped before any state update.
            float alpha = fadeAlpha(distance, maxDistance, fadeLength);
            if (alpha <= 0.0F) continue;

            // Resolve category
            byte category = ns.categoryOverride >= 0 ? ns.categoryOverride : fc.category;
            // The BOSS category is passed only by the screen boss bar, so a world bar caps at
            // MINI_BOSS sizing and markers.
            if (category == FactionBarConfig.BOSS) category = FactionBarConfig.MINI_BOSS;

            // Resolve style
            byte style = world.has(NpcWorldBarConfig.STYLE) ? world.style : fc.style;
            byte frame = world.has(NpcWorldBarConfig.FRAME) ? world.frame : fc.frame;
            byte hpText = world.has(NpcWorldBarConfig.HP_TEXT) ? world.hpText : fc.hpText;
            boolean damageTrail = world.has(NpcWorldBarConfig.DAMAGE_TRAIL) ? world.damageTrail : fc.damageTrail;
            int trailDelayMs = world.has(NpcWorldBarConfig.TRAIL_DELAY) ? world.trailDelayMs : fc.trailDelayMs;
            float trailSpeed = world.has(NpcWorldBarConfig.TRAIL_SPEED) ? world.trailSpeed : fc.trailSpeed;
            boolean hitFlash = world.has(NpcWorldBarConfig.HIT_FLASH) ? world.hitFlash : fc.hitFlash;
            boolean healing = world.has(NpcWorldBarConfig.HEALING) ? world.healing : fc.healingFlash;
            boolean largeHitPulse = world.has(NpcWorldBarConfig.LARGE_PULSE) ? world.largeHitPulse : fc.largeHitPulse;
            // Defaults to 0 because the faction offset is added separately in renderWorldBar.
            float vOffset = world.has(NpcWorldBarConfig.VERTICAL_OFFSET) ? world.verticalOffset : 0.0F;

            // Unlike the boss branch, world-bar state is updated only after the distance,
            // visibility and fade checks pass.
            DamageState ds = updateDamage(npc.func_145782_y(), pct, damageTrail,
                    trailDelayMs, trailSpeed, hitFlash, healing, largeHitPulse, now, ns.flashSerial);
            ShieldState shield = updateShield(npc.func_145782_y(), ns.shield, ns.shieldMax,
                    damageTrail, trailDelayMs, trailSpeed, now);

            // A scale override of zero or less means none; a faction scale of 1.2 with override
            // 0.5 gives 0.6.
            float scale = fc.scale * (ns.scaleOverride > 0.0F ? ns.scaleOverride : 1.0F);

            // Resolve colors (default vs custom)
            NpcBarColorConfig wc = ns.worldColors;
            // With CUSTOM colour mode the per-NPC palette replaces every faction colour; the
            // HpColorPriority051 calls below then get the last say on each channel given that
            // palette.
            boolean customColors = wc != null && wc.mode == NpcBarColorConfig.CUSTOM;
            int primary = customColors ? wc.primaryColor : fc.primaryColor;
            int damage = customColors ? wc.damageColor : fc.damageColor;
            int heal = customColors ? wc.healColor : fc.healColor;
            int background = customColors ? wc.backgroundColor : fc.backgroundColor;
            int border = customColors ? wc.borderColor : fc.borderColor;
            int shieldColor = customColors ? wc.shieldColor : fc.shieldColor;
            // Non-zero per-NPC overrides replace the resolved primary, and the damage override is
            // routed through worldDamage.
            if (ns.primaryColorOverride != 0) primary = ns.primaryColorOverride;
            if (ns.damageColorOverride != 0) {
                primary = HpColorPriority051.worldPrimary(wc, primary);
                damage = HpColorPriority051.worldDamage(wc, ns.damageColorOverride);
            }
            primary = HpColorPriority051.worldPrimary(wc, primary);
            damage = HpColorPriority051.worldDamage(wc, damage);
            heal = HpColorPriority051.worldHeal(wc, heal);
            background = HpColorPriority051.worldBackground(wc, background);
            border = HpColorPriority051.worldBorder(wc, border);
            shieldColor = HpColorPriority051.worldShield(wc, shieldColor);

            // Draws immediately inside the world pass, unlike boss bars, which wait for the
            // overlay event.
            renderWorldBar(npc, event.partialTicks, currentHealth, maxHealthF, ns, category, scale, alpha,
                    primary, damage, heal, background, border, shieldColor, now, ds, shield,
                    style, frame, hpText, hitFlash, damageTrail, vOffset);
        }

        // Read by the overlay handlers until the next world pass replaces them; when the world
        // pass returns early, the previous frame's values stay in place.
        customBossForOverlay = bestCustomBoss;
        tintedNativeBossForOverlay = bestCustomBoss == null ? bestNativeBoss : null;
        suppressNativeBossOverlay = bossOverlaysNeedSuppression;
        // Both prune steps run after the loop, so entries touched this frame always survive.
        pruneFocus(worldTick);
        cleanup(now);
        RenderSafety.popGlGuard();
    }

    /**
     * A candidate replaces the best if there is none, if it is focused and the best is not, or if
     * the best is unfocused and the candidate is closer. Between two focused NPCs the first one
     * seen stays, so focus outranks distance: a focused NPC at 80 blocks beats an unfocused one at
     * 10.
     */
    private static boolean better(NpcHealthBarRenderer.BossCandidate a, NpcHealthBarRenderer.BossCandidate b) {
        return b == null || a.focused && !b.focused || !b.focused && a.distance < b.distance;
    }

    // ==================== Overlay Hooks ====================

    @SubscribeEvent
    public void onOverlayPre(RenderGameOverlayEvent.Pre event) {
        // Hides the native boss health element whenever any custom path is active or any mode 3 or
        // 4 NPC is near.
        if (event.type == RenderGameOverlayEvent.ElementType.BOSSHEALTH) {
            if (suppressNativeBossOverlay || customBossForOverlay != null || tintedNativeBossForOverlay != null) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        // Draws once per frame, after all other HUD elements.
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;

        // Checks liveness again, since the NPC may have died after the world pass chose it.
        if (customBossForOverlay != null && customBossForOverlay.npc != null && customBossForOverlay.npc.func_70089_S()) {
            renderCustomBossBar(event, customBossForOverlay);
        } else if (tintedNativeBossForOverlay != null && tintedNativeBossForOverlay.npc != null && tintedNativeBossForOverlay.npc.func_70089_S()) {
            renderTintedNativeBossBar(event, tintedNativeBossForOverlay);
        }
    }

    // ==================== Cache ====================

    private void refreshCache(Minecraft mc, long worldTick) {
        // The previous world and tick are passed before the fields are overwritten, so the helper
        // sees what changed since the last refresh.
        HealthBarPerfPatch.copyToOncePerTick(cachedNpcs, cachedWorld, lastScanTick, mc.field_71441_e, worldTick);
        cachedWorld = mc.field_71441_e;
        lastScanTick = worldTick;
    }

    // ==================== Visibility Logic ====================

    private static boolean visibleForMode(byte mode, float health, float maxHealth, boolean focused) {
        if (mode == HealthBarMode.SHOW) return true;
        if (mode == HealthBarMode.HIDE) return false;
        if (mode == HealthBarMode.ON_HIT) return health < maxHealth - 0.01F;
        if (mode == HealthBarMode.ON_TARGET) return focused;
        return false;
    }

    /**
     * Adds an attacking-only option to the faction visibility modes; an unknown visibility value
     * hides the bar.
     */
    private static boolean visibleForBossMode(byte bossVisibility, byte factionMode,
                                               float health, float maxHealth, boolean focused, boolean attacking) {
        // Visibility 4 defers to the faction's mode; factionBossConfig always sets it.
        if (bossVisibility == NpcBossBarConfig.VIS_FACTION) {
            return visibleForMode(factionMode, health, maxHealth, focused);
        }
        if (bossVisibility == NpcBossBarConfig.VIS_ALWAYS) return true;
        if (bossVisibility == NpcBossBarConfig.VIS_ON_HIT) return health < maxHealth - 0.01F;
        if (bossVisibility == NpcBossBarConfig.VIS_ON_TARGET) return focused;
        if (bossVisibility == NpcBossBarConfig.VIS_ATTACKING) return attacking;
        return false;
    }

    /**
     * Works on settings.copy() rather than settings, replaces style, timing and colours with the
     * faction's values, and forces VIS_FACTION before clamp. A null faction yields the unchanged
     * copy.
     */
    private static NpcBossBarConfig factionBossConfig(NpcBossBarConfig settings, FactionBarConfig faction) {
        NpcBossBarConfig copy = settings == null ? new NpcBossBarConfig() : settings.copy();
        if (faction == null) return copy;
        copy.style = faction.style;
        copy.frame = faction.frame;
        copy.hpText = faction.hpText;
        copy.damageTrail = faction.damageTrail;
        copy.trailDelayMs = faction.trailDelayMs;
        copy.trailSpeed = faction.trailSpeed;
        copy.hitFlash = faction.hitFlash;
        copy.healingFlash = faction.healingFlash;
        copy.largeHitPulse = faction.largeHitPulse;
        copy.targetHoldTicks = faction.targetHoldTicks;
        copy.primaryColor = faction.primaryColor;
        copy.damageColor = faction.damageColor;
        copy.healColor = faction.healColor;
        copy.backgroundColor = faction.backgroundColor;
        copy.borderColor = faction.borderColor;
        copy.shieldColor = faction.shieldColor;
        copy.colorPreset = faction.colorPreset;
        copy.visibility = NpcBossBarConfig.VIS_FACTION;
        copy.clamp();
        return copy;
    }

    // ==================== Damage / Shield State Tracking ====================

    private DamageState updateDamage(int entityId, float pct, boolean damageTrail, int trailDelayMs,
                                      float trailSpeed, boolean hitFlash, boolean healingFlash,
                                      boolean largeHitPulse, long now, int flashSerial) {
        DamageState state = damageStates.get(Integer.valueOf(entityId));
        long nowNs = System.nanoTime();
        if (state == null) {
            state = new DamageState(pct, now, nowNs);
            state.flashSerial = flashSerial;
            damageStates.put(Integer.valueOf(entityId), state);
            return state;
        }

        state.lastTouched = now;
        // Animations are advanced before the comparison, so restingVisual is where the fill stands
        // at this instant rather than where it was last frame.
        advanceTrail(state, nowNs);
        advanceHeal(state, nowNs, now);
        float oldCurrent = state.current;
        float restingVisual = state.visual;

        // The 0.0001 tolerance ignores float jitter between frames.
        if (pct < oldCurrent - 0.0001F) {
            // Taking damage
            float damageAmount = oldCurrent - pct;
            state.healActive = false;
            state.healUntil = 0L;
            if (pct < restingVisual - 0.0001F) {
                // New damage below the current easing point: the red trail starts
                // from wherever the dark bar currently reached, even if that point
                // was a previous red trail, and eases down to the live current HP.
                state.trailFrom = Math.max(state.delayed, restingVisual);
                state.visual = pct;
                state.delayed = state.trailFrom;
                state.trailTo = pct;
                // The delay is converted from milliseconds to nanoseconds, and a negative delay
                // counts as zero.
                state.trailStartNs = nowNs + Math.max(0, trailDelayMs) * 1000000L;
                // With trailSpeed 1 and a 0.25 hit, 1500 + 42.5 is capped to 720 ms; with speed 5
                // it gives 342.5 ms. Speeds below 0.75 count as 0.75, so durations always fall
                // between 95 and 720 ms.
                double trailDuration = Math.max(95.0D, Math.min(720.0D, 1500.0D / Math.max(0.75F, trailSpeed) + damageAmount * 170.0D));
                // The cast applies before the multiplication, so 342.5 ms truncates to 342 ms
                // before becoming nanoseconds.
                state.trailDurationNs = Math.max(1L, (long) trailDuration * 1000000L);
                // With trails off, the trail fields are still set but inactive, and the fix-up at
                // the end snaps delayed onto visual.
                state.trailActive = damageTrail;
            } else if (pct > restingVisual + 0.0001F && healingFlash) {
                // Trail/pending damage is lower than the regenerated actual HP:
                // heal from the trailing pixel.
                startHeal(state, restingVisual, pct, nowNs, oldCurrent - pct);
                state.trailActive = false;
                state.delayed = restingVisual;
            } else {
                // Old and new target are the same, or no damage/no heal happened.
                state.visual = pct;
                state.delayed = pct;
                state.trailActive = false;
            }

            state.lastDamage = damageAmount;
            if (hitFlash) {
                // A hit of at least 0.18 of maximum health, such as 25 of 120, flashes for 220 ms,
                // and smaller hits flash for 120 ms.
                state.flashUntil = now + (damageAmount >= 0.18F ? 220L : 120L);
            }
            if (largeHitPulse && damageAmount >= 0.18F) {
                state.pulseUntil = now + 220L;
            }
        } else if (pct > oldCurrent + 0.0001F) {
            // Healing or regeneration detected from actual NPC HP.
            float gain = pct - oldCurrent;
            // The red trail is dropped because delayed is reset to the fill below.
            state.trailActive = false; // the old trail transfers into heal
            if (healingFlash) {
                startHeal(state, restingVisual, pct, nowNs, gain);
                state.delayed = restingVisual;
            } else {
                // Remove stale trail when healing is disabled.
                state.visual = pct;
                state.delayed = pct;
                state.healActive = false;
                state.healUntil = 0L;
            }
        }

        // Stored after the branches so the next call compares against this frame's raw value.
        state.current = pct;

        // Flash serial changed: trigger flash and pulse
        if (flashSerial != state.flashSerial) {
            state.flashSerial = flashSerial;
            state.flashUntil = now + 340L;
            state.pulseUntil = now + 240L;
        }

        // Advanced again so a trail or heal started above already reports its value for this
        // instant; a trail still in its delay holds at trailFrom.
        advanceHeal(state, nowNs, now);
        advanceTrail(state, nowNs);
        if (!damageTrail && !state.healActive) state.delayed = state.visual;
        // Restores the invariant that delayed never sits below visual.
        if (state.delayed < state.visual) state.delayed = state.visual;
        return state;
    }

    /**
     * Follows the same trail rules as health, but shield gains snap instantly with no heal
     * animation. A zero or negative shieldMax gives a fraction of 0, and the first sighting only
     * seeds the state.
     */
    private ShieldState updateShield(int entityId, float shield, float shieldMax, boolean damageTrail,
                                      int trailDelayMs, float trailSpeed, long now) {
        float pct = shieldMax > 0.0F ? clamp01(shield / shieldMax) : 0.0F;
        ShieldState state = shieldStates.get(Integer.valueOf(entityId));
        long nowNs = System.nanoTime();
        if (state == null) {
            state = new ShieldState(pct, now, nowNs);
            shieldStates.put(Integer.valueOf(entityId), state);
            return state;
        }

        state.lastTouched = now;
        advanceShieldTrail(state, nowNs);
        float old = state.current;
        if (pct < old - 0.0001F) {
            // Shield damaged
            float lost = old - pct;
            state.current = pct;
            // Starts from the higher of the running trail edge and the old value, so stacked hits
            // continue one trail.
            state.trailFrom = Math.max(state.delayed, old);
            state.delayed = state.trailFrom;
            state.trailTo = pct;
            state.trailStartNs = nowNs + Math.max(0, trailDelayMs) * 1000000L;
            double duration = Math.max(95.0D, Math.min(720.0D, 1500.0D / Math.max(0.75F, trailSpeed) + lost * 170.0D));
            state.trailDurationNs = Math.max(1L, (long) duration * 1000000L);
            state.trailActive = damageTrail;
        } else if (pct > old + 0.0001F) {
            // Shield healed
            state.current = pct;
            state.delayed = pct;
            state.trailFrom = pct;
            state.trailTo = pct;
            state.trailActive = false;
        } else {
            state.current = pct;
        }

        advanceShieldTrail(state, nowNs);
        // With trails off, the lighter trailing segment is hidden by keeping delayed on current.
        if (!damageTrail) state.delayed = state.current;
        if (state.delayed < state.current) state.delayed = state.current;
        return state;
    }

    /**
     * Moves delayed from trailFrom to trailTo with the curve 6t^5 - 15t^4 + 10t^3; at t = 0.25 the
     * eased value is about 0.104, and at t = 0.5 it is 0.5. Before the start time it holds at
     * trailFrom, and it deactivates once progress reaches 1.
     */
    private static void advanceShieldTrail(ShieldState state, long nowNs) {
        if (!state.trailActive) return;
        if (nowNs <= state.trailStartNs) {
            state.delayed = state.trailFrom;
            return;
        }
        double progress = (double) (nowNs - state.trailStartNs) / Math.max(1L, state.trailDurationNs);
        if (progress >= 1.0D) {
            state.delayed = state.trailTo;
            state.trailActive = false;
        } else if (progress <= 0.0D) {
            state.delayed = state.trailFrom;
        } else {
            double eased = progress * progress * progress * (progress * (progress * 6.0D - 15.0D) + 10.0D);
            state.delayed = (float) (state.trailFrom + ((double) state.trailTo - (double) state.trailFrom) * eased);
        }
    }

    /**
     * The length grows with the span and the gain: from 0.4 to 0.6 with gain 0.2 gives 220 + 124 +
     * 18 = 362 ms, kept between 180 and 560 ms. healUntil is cleared so the afterglow starts only
     * when the heal completes.
     */
    private static void startHeal(DamageState state, float from, float to, long nowNs, float gain) {
        from = clamp01(from);
        to = clamp01(to);
        state.healFrom = from;
        // Taking the maximum means the glow never animates backwards, even if to is below from.
        state.healTo = Math.max(from, to);
        state.visual = from;
        state.healStartNs = nowNs;
        double duration = Math.max(180.0D, Math.min(560.0D, 220.0D + Math.abs(to - from) * 620.0D + gain * 90.0D));
        state.healDurationNs = Math.max(1L, (long) duration * 1000000L);
        state.healActive = true;
        state.healUntil = 0L;
    }

    /**
     * Eases visual with smoothstep t^2(3 - 2t) and keeps delayed on visual while the heal runs. On
     * completion it starts a 380 ms afterglow through healUntil.
     */
    private static void advanceHeal(DamageState state, long nowNs, long now) {
        if (!state.healActive) return;
        double progress = (double) (nowNs - state.healStartNs) / Math.max(1L, state.healDurationNs);
        if (progress >= 1.0D) {
            state.visual = state.healTo;
            state.delayed = state.visual;
            state.healActive = false;
            state.healUntil = now + 380L;
        } else if (progress <= 0.0D) {
            state.visual = state.healFrom;
        } else {
            double eased = progress * progress * (3.0D - 2.0D * progress);
            state.visual = (float) (state.healFrom + ((double) state.healTo - (double) state.healFrom) * eased);
            state.delayed = state.visual;
        }
    }

    /**
     * Same smootherstep trail as advanceShieldTrail, applied to the health trail fields of
     * DamageState.
     */
    private static void advanceTrail(DamageState state, long nowNs) {
        if (!state.trailActive) return;
        if (nowNs <= state.trailStartNs) {
            state.delayed = state.trailFrom;
            return;
        }
        double progress = (double) (nowNs - state.trailStartNs) / Math.max(1L, state.trailDurationNs);
        if (progress >= 1.0D) {
            state.delayed = state.trailTo;
            state.trailActive = false;
        } else if (progress <= 0.0D) {
            state.delayed = state.trailFrom;
        } else {
            double eased = progress * progress * progress * (progress * (progress * 6.0D - 15.0D) + 10.0D);
            state.delayed = (float) (state.trailFrom + ((double) state.trailTo - (double) state.trailFrom) * eased);
        }
    }

    /**
     * Returns 0.82 during a heal, then fades quadratically over the 380 ms afterglow; with 190 ms
     * left the fade is 0.5 and the alpha 0.18.
     */
    private static float healOverlayAlpha(DamageState state, long now) {
        if (state.healActive) return 0.82F;
        if (now < state.healUntil) {
            float fade = clamp01((state.healUntil - now) / 380.0F);
            return 0.72F * fade * fade;
        }
        return 0.0F;
    }

    /**
     * The glow ends at the moving fill during a heal and at the final target afterwards.
     */
    private static float healOverlayEnd(DamageState state) {
        return state.healActive ? state.visual : state.healTo;
    }

    /**
     * Sizes the bar from style and category, widens it during a pulse, places it above the NPC's
     * interpolated position and draws the bar, HP text and hit-flash marker. Every GL change is
     * undone by the matrix and attribute pops.
     */
    private void renderWorldBar(EntityCustomNpc npc, float partialTicks, float health, float maxHealth,
                                 ClientHealthBarModes.NpcState ns, byte category, float scale, float alpha,
                                 int primary, int damage, int heal, int background, int border, int shieldColor,
                                 long now, DamageState ds, ShieldState shield,
                                 byte style, byte frame, byte hpText, boolean hitFlash, boolean damageTrail,
                                 float verticalOffset) {
        // Base sizes scale with category: a modern MINI_BOSS bar becomes round(76 * 1.22) = 93 by
        // 15, and at scale 0.5 that is 47 by 8 once minimums apply.
        int baseWidth = style == FactionBarConfig.STYLE_MODERN ? 76 : 62;
        int baseHeight = style == FactionBarConfig.STYLE_MODERN ? 13 : 11;
        if (category == FactionBarConfig.ELITE) {
            baseWidth = Math.round(baseWidth * 1.10F);
            baseHeight += 1;
        } else if (category == FactionBarConfig.MINI_BOSS) {
            baseWidth = Math.round(baseWidth * 1.22F);
            baseHeight += 2;
        }

        float flashScale = 1.0F;
        if (now < ds.pulseUntil) {
            // A half-sine over the last 220 ms before pulseUntil, peaking 4.5% wider at its
            // middle; a 240 ms pulse stays at width 1.0 for its first 20 ms because the ratio
            // clamps to 1.
            float p = (float) Math.sin((1.0F - clamp01((ds.pulseUntil - now) / 220.0F)) * Math.PI);
            flashScale = 1.0F + 0.045F * p;
        }

        int width = Math.max(32, Math.round(baseWidth * scale * flashScale));
        int height = Math.max(8, Math.round(baseHeight * scale));
        // Centering on the origin makes the translated NPC position the middle of the bar.
        int x = -width / 2;
        int y = -height / 2;

        int factionId = npc.getFaction() == null ? -1 : npc.getFaction().id;
        double worldX = npc.field_70142_S + (npc.field_70165_t - npc.field_70142_S) * partialTicks - RenderManager.field_78725_b;
        // The position is interpolated with partialTicks and made relative to the render origin.
        // Height adds 0.72, 0.18 per unit of faction offset and the per-NPC offset.
        double worldY = npc.field_70137_T + (npc.field_70163_u - npc.field_70137_T) * partialTicks - RenderManager.field_78726_c
                + npc.field_70131_O + 0.72D + ClientFactionDefaults.getVerticalOffset(factionId) * 0.18D + verticalOffset;
        double worldZ = npc.field_70136_U + (npc.field_70161_v - npc.field_70136_U) * partialTicks - RenderManager.field_78723_d;

        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_CURRENT_BIT);
        GL11.glPushMatrix();
        GL11.glTranslated(worldX, worldY, worldZ);
        // The two rotations and the negative y scale turn the bar into a flat quad in GUI-style
        // units where y grows downward; one unit is 0.025 blocks.
        GL11.glRotatef(-RenderManager.field_78727_a.field_78735_i, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(RenderManager.field_78727_a.field_78732_j, 1.0F, 0.0F, 0.0F);
        GL11.glScalef(-0.025F, -0.025F, 0.025F);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Depth writes stay off while the translucent quads are drawn and are turned back on
        // before the pops.
        GL11.glDepthMask(false);

        drawBar(x, y, width, height, ds.visual, ds.delayed,
                ds.healFrom, healOverlayEnd(ds), healOverlayAlpha(ds, now),
                primary, damage, heal, background, border, alpha, style, frame,
                category, damageTrail,
                shield == null ? 0.0F : shield.current, shield == null ? 0.0F : shield.delayed,
                shieldColor, NpcBossBarConfig.SHIELD_BELOW, false);

        String text = formatHp(hpText, health, maxHealth, clamp01(health / maxHealth));
        // Text fades out faster than the bar, so it disappears before the bar itself at long
        // range.
        float textAlpha = worldTextAlpha(alpha);
        if (text.length() > 0 && textAlpha > 0.01F) {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            Minecraft mc = Minecraft.func_71410_x();
            drawTextInside(mc.field_71466_p, text, ClientLayoutSettings.worldX(x), ClientLayoutSettings.worldY(y), width, height,
                    argb(HpTextColorSupport050.worldColor(ns.worldColors, ClientFactionDefaults.getAdvancedShared(factionId)), textAlpha),
                    ClientLayoutSettings.worldScale(style == FactionBarConfig.STYLE_MODERN ? 0.94F : 0.87F));
            GL11.glDisable(GL11.GL_TEXTURE_2D);
        }

        if (now < ds.flashUntil && hitFlash) {
            // The marker sits at the fill edge inside the 2-unit inset; at visual 0.5 on a 62-wide
            // bar it lands 29 units in.
            float ox = x + 2.0F + Math.max(0.0F, Math.min(width - 4.0F, (width - 4.0F) * ds.visual));
            floatRect(ox - 1.15F, y + 2, ox + 1.15F, y + height - 2,
                    argb(lighten(background, 0.36F),
                            HitFlashSmoothing051.alpha(now, ds.flashUntil, ds.lastDamage, alpha)));
        }

        GL11.glDepthMask(true);
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    // ==================== Boss Overlay Render ====================

    private void renderCustomBossBar(RenderGameOverlayEvent.Post event, BossCandidate c) {
        // Draws the selected custom boss bar on the HUD with live health, its DamageState
        // animations and shield. It adds boss enhancements, a hit flash, HP text, a title with
        // optional phase numerals and a temporary phase-change banner.
        Minecraft mc = Minecraft.func_71410_x();
        FontRenderer fr = mc.field_71466_p;
        NpcBossBarConfig cfg = c.cfg;
        float maxHealth = HighHpSupport.maxHealthFloat(c.npc);
        float health = HighHpSupport.currentHealthFloat(c.npc);
        // Health is read fresh here rather than from the candidate, so the text matches this
        // frame.
        if (maxHealth <= 0.0F) return;
        float pct = clamp01(health / maxHealth);
        long now = System.currentTimeMillis();
        BossVisualState visual = bossState(c.npc.func_145782_y(), c.ns);

        int screenW = event.resolution.func_78326_a();
        // The width is a share of the screen, at least 140 and at most screenW - 20; 40% of a
        // 427-wide screen gives 170.
        int barW = Math.max(140, screenW * cfg.widthPercent / 100);
        if (barW > screenW - 20) barW = screenW - 20;
        int barH = cfg.height;
        int x = (screenW - barW) / 2;
        int y = cfg.screenY;

        // Pulse on large hits and for the first 350 ms of the 1900 ms phase banner
        float pulse = now < c.ds.pulseUntil || now < visual.bannerUntil - (1900L - 350L) ? 1.025F : 1.0F;
        if (pulse > 1.0F) {
            // A 1.025 pulse turns 170 into 174, and the bar stays centered.
            barW = Math.min(screenW - 12, Math.round(barW * pulse));
            x = (screenW - barW) / 2;
        }
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Always drawn at full alpha with category BOSS, so the world-only category markers never
        // appear.
        drawBar(x, y, barW, barH, c.ds.visual, c.ds.delayed, c.ds.healFrom, healOverlayEnd(c.ds), healOverlayAlpha(c.ds, now),
                c.primaryColor, c.damageColor, cfg.healColor, cfg.backgroundColor, cfg.borderColor, 1.0F,
                cfg.style, cfg.frame, FactionBarConfig.BOSS, cfg.damageTrail,
                c.shield == null ? 0.0F : c.shield.current, c.shield == null ? 0.0F : c.shield.delayed,
                cfg.shieldColor, cfg.shieldMode, true);

        // Draw boss enhancements
        BossBarEnhancements.draw(c.npc.func_145782_y(), x, y, barW, barH, health, maxHealth,
                c.ds.visual, c.ds.delayed, c.primaryColor, c.damageColor, now);

        if (now < c.ds.flashUntil && cfg.hitFlash) {
            float ox = x + 2.0F + Math.max(0.0F, Math.min(barW - 4.0F, (barW - 4.0F) * c.ds.visual));
            floatRect(ox - 1.25F, y + 2, ox + 1.25F, y + barH - 2,
                    argb(lighten(cfg.backgroundColor, 0.36F),
                            HitFlashSmoothing051.alpha(now, c.ds.flashUntil, c.ds.lastDamage, 0.92F)));
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        // HP text
        String text = formatBossHp(cfg, health, maxHealth, pct);
        if (text.length() > 0) {
            drawTextInside(fr, text, ClientLayoutSettings.bossX(x), ClientLayoutSettings.bossY(y), barW, barH,
                    cfg.hpTextColor | 0xFF000000, ClientLayoutSettings.bossScale(cfg.style == NpcBossBarConfig.STYLE_MODERN ? 0.0F : 0.92F));
        }

        // Title with phase
        String title = c.npc.display == null ? "Boss" : c.npc.display.name;
        if (title == null || title.length() == 0) title = "Boss";
        String phaseText = "";
        // Phase numerals show only when enabled and the phase is positive; a positive total adds a
        // suffix such as "/III".
        if (cfg.showPhase && c.ns.phase > 0) {
            phaseText = "  -  Phase " + roman(c.ns.phase)
                    + (c.ns.phaseTotal > 0 ? "/" + roman(c.ns.phaseTotal) : "");
        }
        String full = title + phaseText;
        int textW = fr.func_78256_a(full);
        // The frame's vertical padding pushes the title up by 65% and the below-bar line down by
        // 35% of that padding.
        int titleTop = y - 12 - (int) Math.ceil(HealthBarFrames.padY(cfg.frame, true) * 0.65F);
        int bossPhaseY = y + barH + 1 + (int) Math.ceil(HealthBarFrames.padY(cfg.frame, true) * 0.35F);
        int titleY = cfg.namePosition == NpcBossBarConfig.NAME_BELOW ? bossPhaseY : titleTop;
        ClientLayoutSettings.drawBossName(fr, full, (screenW - textW) / 2, titleY, 0xFFFFFFFF);

        // Phase change banner
        if (now < visual.bannerUntil && c.ns.phase > 0 && c.ns.phaseName != null && c.ns.phaseName.length() > 0) {
            String banner = "PHASE " + roman(c.ns.phase) + "  -  " + c.ns.phaseName;
            int bannerW = fr.func_78256_a(banner);
            int bannerY = cfg.namePosition == NpcBossBarConfig.NAME_BELOW ? titleTop : bossPhaseY;
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            floatRect((screenW - bannerW) / 2.0F - 5.0F, bannerY - 2, (screenW + bannerW) / 2.0F + 5.0F, bannerY + 9, 0xA0101010);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            fr.func_78276_b(banner, (screenW - bannerW) / 2, bannerY, 0xFFFFE7A8);
        }

        GL11.glPopAttrib();
    }

    /**
     * Draws a fixed 182-by-5 strip at y 12, narrower on small screens, with only the bar colour
     * taken from the config and the NPC name centered above it.
     */
    private void renderTintedNativeBossBar(RenderGameOverlayEvent.Post event, BossCandidate c) {
        Minecraft mc = Minecraft.func_71410_x();
        FontRenderer fr = mc.field_71466_p;
        float maxHealth = HighHpSupport.maxHealthFloat(c.npc);
        if (maxHealth <= 0.0F) return;
        float pct = clamp01(HighHpSupport.currentHealthFloat(c.npc) / maxHealth);
        int screenW = event.resolution.func_78326_a();
        int width = Math.min(182, screenW - 20);
        int height = 5;
        int x = (screenW - width) / 2;
        int y = 12;
        // Only the RGB of vanillaColor is kept; the alpha byte is forced to full when filling.
        int color = c.cfg.vanillaColor & 0xFFFFFF;

        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        floatRect(x - 1, y - 1, x + width + 1, y + height + 1, 0xD9000000);
        floatRect(x, y, x + width, y + height, 0xFF2A2A2A);
        floatRect(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF151515);
        float filled = (width - 2) * pct;
        if (filled > 0.0F) {
            floatRect(x + 1, y + 1, x + 1 + filled, y + height - 1, 0xFF000000 | color);
            if (height >= 4) floatRect(x + 1, y + 1, x + 1 + filled, y + 2, 0xFF000000 | lighten(color, 0.08F));
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        String title = c.npc.display == null ? "Boss" : c.npc.display.name;
        if (title == null || title.length() == 0) title = "Boss";
        fr.func_78276_b(title, (screenW - fr.func_78256_a(title)) / 2, y - 10, 0xFFFFFFFF);
        GL11.glPopAttrib();
    }

    // ==================== Drawing Primitives ====================

    private static void drawBar(float x, float y, float width, float height, float healthPct,
                                 float delayedPct, float healStart, float healEnd, float healAlpha,
                                 int primary, int damage, int heal, int background, int border,
                                 float alpha, int style, byte frame, byte category, boolean damageTrail,
                                 float shield, float shieldDelayed, int shieldColor, byte shieldMode, boolean boss) {
        int accent = ColorPolish051.vivid(primary);
        healthPct = clamp01(healthPct);
        delayedPct = clamp01(delayedPct);
        boolean framed = frame > 0;
        int outline = argb(0x000000, alpha * 0.72F);
        int borderColor = argb(border, alpha);
        int backgroundColor = argb(background, RenderSafety.backgroundAlpha(alpha));
        int highlight = argb(lighten(background, 0.09F), alpha);
        int fill = argb(accent, alpha);
        int fillDark = argb(darken(accent, boss ? 0.12F : 0.16F), alpha);
        int fillLight = argb(lighten(accent, boss ? 0.14F : style == FactionBarConfig.STYLE_MODERN ? 0.18F : 0.07F), alpha);
        int trail = argb(damage, alpha);
        int trailLight = argb(lighten(damage, 0.07F), alpha);
        int trailDark = argb(darken(damage, 0.12F), alpha);

        // Modern style drops the dark outline; a zero-alpha colour draws nothing visible.
        if (style == FactionBarConfig.STYLE_MODERN) outline = 0x00000000;

        float ix;
        float iy;
        float iw;
        float ih;
        if (framed) {
            floatRect(x - 1.0F, y - 1.0F, x + width + 1.0F, y + height + 1.0F, outline);
            floatRect(x, y, x + width, y + height, backgroundColor);
            if (height >= 8.0F) floatRect(x + 1.0F, y + 1.0F, x + width - 1.0F, y + 2.0F, highlight);
            ix = x + 1.0F;
            iy = y + 1.0F;
            iw = Math.max(1.0F, width - 2.0F);
            ih = Math.max(1.0F, height - 2.0F);
        } else {
            floatRect(x - 2.0F, y - 1.0F, x + width + 2.0F, y + height + 2.0F, outline);
            floatRect(x - 1.0F, y - 1.0F, x + width + 1.0F, y + height + 1.0F, borderColor);
            floatRect(x, y, x + width, y + height, backgroundColor);
            if (height >= 8.0F) floatRect(x + 1.0F, y + 1.0F, x + width - 1.0F, y + 2.0F, highlight);
            ix = x + 2.0F;
            iy = y + 2.0F;
            iw = Math.max(1.0F, width - 4.0F);
            ih = Math.max(1.0F, height - 4.0F);
        }

        // With an inner width of 58, delayed 0.6 and health 0.4, the trail spans 34.8 units and
        // the fill 23.2, leaving 11.6 units of trail in view.
        float trailWidth = iw * delayedPct;
        float healthWidth = iw * healthPct;
        if (damageTrail && trailWidth > healthWidth + 0.01F) {
            floatRect(ix, iy, ix + trailWidth, iy + ih, trail);
            if (ih >= 3.0F) {
                floatRect(ix, iy, ix + trailWidth, iy + 1.0F, trailLight);
                floatRect(ix, iy + ih - 1.0F, ix + trailWidth, iy + ih, trailDark);
            }
        }

        if (healthWidth > 0.0F) {
            floatRect(ix, iy, ix + healthWidth, iy + ih, fill);
            if (ih >= 3.0F) {
                floatRect(ix, iy, ix + healthWidth, iy + 1.0F, fillLight);
                floatRect(ix, iy + ih - 1.0F, ix + healthWidth, iy + ih, fillDark);
            }
            if (style == FactionBarConfig.STYLE_MODERN && ih >= 5.0F) {
                floatRect(ix, iy + 1.0F, ix + healthWidth, iy + 2.0F, argb(lighten(accent, 0.16F), alpha * 0.38F));
            }
        }

        // The glow covers the span from healStart to healEnd on top of the fill, so it lights up
        // the part being regained.
        if (healAlpha > 0.0F && healEnd > healStart) {
            float hx0 = ix + iw * clamp01(healStart);
            float hx1 = ix + iw * clamp01(healEnd);
            if (hx1 > hx0) {
                floatRect(hx0, iy, hx1, iy + ih, argb(heal, alpha * healAlpha));
                if (ih >= 3.0F) {
                    floatRect(hx0, iy, hx1, iy + 1.0F, argb(lighten(heal, 0.30F), alpha * Math.min(1.0F, healAlpha + 0.15F)));
                }
            }
        }

        if (style == FactionBarConfig.STYLE_MODERN && !framed) {
            floatRect(x + 1.0F, y, x + width - 1.0F, y + 1.0F, argb(lighten(border, 0.38F), alpha));
        }

        if (!framed) {
            if (category == FactionBarConfig.ELITE) {
                int markerColor = argb(0xD8C56A, alpha);
                floatRect(x, y - 2.0F, x + 7.0F, y - 1.0F, markerColor);
                floatRect(x + width - 7.0F, y - 2.0F, x + width, y - 1.0F, markerColor);
            } else if (category == FactionBarConfig.MINI_BOSS) {
                floatRect(x + 3.0F, y - 2.0F, x + width - 3.0F, y - 1.0F, argb(0xD7A849, alpha));
            }
        }

        // Shields draw only on bars at least 8 units tall and when the mode is not off. Overlay
        // mode paints over the health fill; every other mode draws a thin strip along the bottom
        // edge.
        if ((shield > 0.0F || shieldDelayed > 0.0F) && height >= 8.0F && shieldMode != NpcBossBarConfig.SHIELD_OFF) {
            float shieldPct = clamp01(shield);
            float delayedShieldPct = clamp01(Math.max(shieldDelayed, shieldPct));
            int shieldTrail = argb(lighten(shieldColor, 0.34F), alpha * 0.62F);
            int shieldTrailLight = argb(lighten(shieldColor, 0.48F), alpha * 0.72F);
            if (shieldMode == NpcBossBarConfig.SHIELD_OVERLAY) {
                float shieldDelayedW = iw * delayedShieldPct;
                if (damageTrail && shieldDelayedW > iw * shieldPct + 0.01F) {
                    floatRect(ix, iy, ix + shieldDelayedW, iy + ih, shieldTrail);
                    if (ih >= 3.0F) floatRect(ix, iy, ix + shieldDelayedW, iy + 1.0F, shieldTrailLight);
                }
                float shieldW = iw * shieldPct;
                if (shieldW > 0.0F) {
                    floatRect(ix, iy, ix + shieldW, iy + ih, argb(shieldColor, alpha * 0.88F));
                    if (ih >= 3.0F) {
                        floatRect(ix, iy, ix + shieldW, iy + 1.0F, argb(lighten(shieldColor, 0.12F), alpha * 0.96F));
                        floatRect(ix, iy + ih - 1.0F, ix + shieldW, iy + ih, argb(darken(shieldColor, 0.14F), alpha * 0.90F));
                    }
                    if (ih >= 5.0F) {
                        floatRect(ix, iy + 1.0F, ix + shieldW, iy + 2.0F, argb(lighten(shieldColor, 0.22F), alpha * 0.24F));
                    }
                }
            } else {
                float sx = x + (framed ? 1.0F : 2.0F);
                float sxEnd = x + width - (framed ? 1.0F : 2.0F);
                // Strip height depends on boss and frame: a framed world bar uses the bottom 2.2
                // to 0.8 units.
                float shieldY = y + height - (boss ? framed ? 3.0F : 3.4F : framed ? 2.2F : 3.0F);
                float shieldEndY = y + height - (boss ? framed ? 0.7F : 1.4F : framed ? 0.8F : 2.0F);
                float shieldSpan = Math.max(1.0F, sxEnd - sx);
                floatRect(sx, shieldY, sxEnd, shieldEndY, argb(darken(background, 0.35F), alpha));
                float sdw = shieldSpan * delayedShieldPct;
                if (damageTrail && sdw > shieldSpan * shieldPct + 0.01F) {
                    floatRect(sx, shieldY, sx + sdw, shieldEndY, shieldTrail);
                    floatRect(sx, shieldY, sx + sdw, Math.min(shieldEndY, shieldY + 0.55F), shieldTrailLight);
                }
                float sw = shieldSpan * shieldPct;
                if (sw > 0.0F) {
                    floatRect(sx, shieldY, sx + sw, shieldEndY, argb(shieldColor, alpha));
                    floatRect(sx, shieldY, sx + sw, Math.min(shieldEndY, shieldY + 0.55F), argb(lighten(shieldColor, 0.12F), alpha));
                }
            }
        }

        // The frame is drawn last, so it sits over every fill layer.
        HealthBarFrames.draw((byte) style, boss, x, y, width, height, frameAccent(accent, category), alpha);
    }

    /**
     * Scales text to fit inside the bar with a 5-unit side margin, never above wantedScale and
     * never below 0.25. In a 62-by-11 bar, 40-unit text stays at 0.87, while 100-unit text shrinks
     * to 0.57.
     */
    private static void drawTextInside(FontRenderer fr, String text, float x, float y,
                                        float width, float height, int color, float wantedScale) {
        if (fr == null || text == null || text.length() == 0) return;
        int textW = fr.func_78256_a(text);
        // Falls back to 9 when the font reports no height.
        int fh = fr.field_78288_b > 0 ? fr.field_78288_b : 9;
        float scaleX = (width - 5.0F) / Math.max(1, textW);
        float scaleY = (height + 1.0F) / Math.max(1, fh);
        float scale = Math.max(0.25F, Math.min(wantedScale, Math.min(scaleX, scaleY)));
        GL11.glPushMatrix();
        GL11.glTranslated(x + width / 2.0D, y + height / 2.0D - 0.35D, 0.0D);
        GL11.glScalef(scale, scale, 1.0F);
        fr.func_78276_b(text, -textW / 2, -fh / 2, color);
        GL11.glPopMatrix();
    }

    /**
     * Text is hidden below bar alpha 0.25 and fully scaled from 0.70; at alpha 0.5 the smoothstep
     * gives about 0.58, so the text alpha is about 0.29.
     */
    private static float worldTextAlpha(float alpha) {
        float fade = clamp01((alpha - 0.25F) / 0.45F);
        return alpha * (fade * fade * (3.0F - 2.0F * fade));
    }

    private static int frameAccent(int primary, byte category) {
        return primary;
    }

    private static int mix(int a, int b, float amount) {
        amount = clamp01(amount);
        int ar = a >> 16 & 255;
        int ag = a >> 8 & 255;
        int ab = a & 255;
        int br = b >> 16 & 255;
        int bg = b >> 8 & 255;
        int bb = b & 255;
        int r = Math.round(ar + (br - ar) * amount);
        int g = Math.round(ag + (bg - ag) * amount);
        int blue = Math.round(ab + (bb - ab) * amount);
        return r << 16 | g << 8 | blue;
    }

    /**
     * Fills an axis-aligned quad from any two corners by swapping reversed coordinates. It then
     * resets the colour to white so later textured draws are not tinted.
     */
    private static void floatRect(float x0, float y0, float x1, float y1, int argb) {
        RenderSafety.pushGlGuard();
        if (x0 > x1) { float t = x0; x0 = x1; x1 = t; }
        if (y0 > y1) { float t = y0; y0 = y1; y1 = t; }
        // The unsigned shift keeps the alpha byte positive; 0xA0101010 gives alpha 160/255.
        float a = (argb >>> 24 & 255) / 255.0F;
        float r = (argb >> 16 & 255) / 255.0F;
        float g = (argb >> 8 & 255) / 255.0F;
        float b = (argb & 255) / 255.0F;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(r, g, b, a);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x0, y1);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x1, y0);
        GL11.glVertex2f(x0, y0);
        GL11.glEnd();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSafety.popGlGuard();
    }

    // ==================== Boss Visual State ====================

    private NpcHealthBarRenderer.BossVisualState bossState(int entityId, ClientHealthBarModes.NpcState ns) {
        Integer key = Integer.valueOf(entityId);
        NpcHealthBarRenderer.BossVisualState state = bossVisuals.get(key);
        long now = System.currentTimeMillis();
        if (state == null) {
            state = new NpcHealthBarRenderer.BossVisualState();
            state.phase = ns.phase;
            state.flashSerial = ns.flashSerial;
            bossVisuals.put(key, state);
        } else if (state.phase != ns.phase || state.flashSerial != ns.flashSerial) {
            state.phase = ns.phase;
            state.flashSerial = ns.flashSerial;
            state.bannerUntil = now + 1900L;
        }
        state.lastTouched = now;
        return state;
    }

    // ==================== Chat Bubble Check ====================

    private boolean hasVisibleChatBubble(EntityCustomNpc npc) {
        try {
            if (!(npc.messages instanceof RenderChatMessages)) return false;
            if (!chatMessageFieldResolved) {
                chatMessageFieldResolved = true;
                chatMessageTimes = RenderChatMessages.class.getDeclaredField("messages");
                chatMessageTimes.setAccessible(true);
            }
            if (chatMessageTimes == null) return false;
            Object value = chatMessageTimes.get(npc.messages);
            if (!(value instanceof Map)) return false;
            long now = System.currentTimeMillis();
            for (Object key : ((Map) value).keySet()) {
                if (!(key instanceof Long)) continue;
                if (now - ((Long) key).longValue() <= CHAT_BUBBLE_LIFETIME_MS) return true;
            }
            return false;
        } catch (Throwable ignored) {
            chatMessageTimes = null;
            return false;
        }
    }

    // ==================== Cleanup ====================

    private void pruneFocus(long worldTick) {
        Iterator<Map.Entry<Integer, Long>> it = focusUntil.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() < worldTick) it.remove();
        }
    }

    /**
     * Drops per-entity state not touched for more than 12000 ms, so despawned NPCs do not
     * accumulate.
     */
    private void cleanup(long now) {
        Iterator<Map.Entry<Integer, DamageState>> damageIt = damageStates.entrySet().iterator();
        while (damageIt.hasNext()) {
            DamageState ds = damageIt.next().getValue();
            if (now - ds.lastTouched > 12000L) damageIt.remove();
        }

        Iterator<Map.Entry<Integer, ShieldState>> shieldIt = shieldStates.entrySet().iterator();
        while (shieldIt.hasNext()) {
            ShieldState ss = shieldIt.next().getValue();
            if (now - ss.lastTouched > 12000L) shieldIt.remove();
        }

        Iterator<Map.Entry<Integer, BossVisualState>> bossIt = bossVisuals.entrySet().iterator();
        while (bossIt.hasNext()) {
            BossVisualState bs = bossIt.next().getValue();
            if (now - bs.lastTouched > 12000L) bossIt.remove();
        }
    }

    // ==================== Fade ====================

    private static float fadeAlpha(float distance, float maxDistance, float fadeLength) {
        float fadeStart = Math.max(0.0F, maxDistance - Math.max(1.0F, fadeLength));
        if (distance <= fadeStart) return 1.0F;
        if (distance >= maxDistance) return 0.0F;
        float t = 1.0F - (distance - fadeStart) / (maxDistance - fadeStart);
        return t * t * (3.0F - 2.0F * t);
    }

    // ==================== Color Helpers ====================

    private static int argb(int rgb, float alpha) {
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        return a << 24 | rgb & 0xFFFFFF;
    }

    private static float clamp01(float v) {
        return v < 0.0F ? 0.0F : v > 1.0F ? 1.0F : v;
    }

    /**
     * Moves each channel toward 255 by the given share, truncating; a red of 100 lightened by 0.36
     * becomes 155. The result has no alpha byte.
     */
    private static int lighten(int rgb, float amount) {
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        r += (int) ((255 - r) * amount);
        g += (int) ((255 - g) * amount);
        b += (int) ((255 - b) * amount);
        return r << 16 | g << 8 | b;
    }

    /**
     * Scales each channel toward 0 and truncates; 200 darkened by 0.12 becomes 176.
     */
    private static int darken(int rgb, float amount) {
        int r = (int) ((rgb >> 16 & 255) * (1.0F - amount));
        int g = (int) ((rgb >> 8 & 255) * (1.0F - amount));
        int b = (int) ((rgb & 255) * (1.0F - amount));
        return r << 16 | g << 8 | b;
    }

    // ==================== Formatting ====================

    private static String formatHp(byte format, float health, float maxHealth, float pct) {
        return HighHpSupport.formatWorld(format, health, maxHealth, pct);
    }

    private static String formatBossHp(NpcBossBarConfig cfg, float health, float maxHealth, float pct) {
        // A null config yields empty text, and the caller then skips drawing it.
        if (cfg == null) return "";
        return HighHpSupport.formatBoss(cfg.hpText, cfg.numberFormat, health, maxHealth, pct);
    }

    private static String compact(int value) {
        int v = Math.max(0, value);
        if (v >= 1000000) return oneDecimal(v / 1000000.0F) + "M";
        if (v >= 10000) return oneDecimal(v / 1000.0F) + "K";
        return String.valueOf(v);
    }

    private static String oneDecimal(float value) {
        int scaled = Math.round(value * 10.0F);
        return scaled % 10 == 0 ? String.valueOf(scaled / 10) : scaled / 10 + "." + scaled % 10;
    }

    /**
     * Values 1 to 10 become numerals, larger values stay as decimal digits, and zero or negative
     * values yield an empty string.
     */
    private static String roman(int value) {
        if (value <= 0) return "";
        String[] romans = new String[] { "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X" };
        return value <= 10 ? romans[value] : String.valueOf(value);
    }

    // ==================== Inner State Classes ====================

    private static final class ShieldState {
        float current;
        float delayed;
        float trailFrom;
        float trailTo;
        long lastTouched;
        long trailStartNs;
        long trailDurationNs;
        boolean trailActive;

        ShieldState(float pct, long now, long nowNs) {
            current = pct;
            delayed = pct;
            trailFrom = pct;
            trailTo = pct;
            lastTouched = now;
            trailStartNs = nowNs;
            trailDurationNs = 1L;
        }
    }

    /**
     * The millisecond fields (lastTouched, flashUntil, healUntil, pulseUntil) follow
     * System.currentTimeMillis, while the fields ending in Ns follow System.nanoTime; the two
     * clocks are never mixed in one comparison.
     */
    private static final class DamageState {
        float current;
        float visual;
        /**
         * Trailing edge of the bar, kept at or above visual at the end of every updateDamage call.
         */
        float delayed;
        float healFrom;
        float healTo;
        float lastDamage;
        float trailFrom;
        float trailTo;
        long lastTouched;
        long flashUntil;
        long healUntil;
        long pulseUntil;
        long trailStartNs;
        long trailDurationNs;
        long healStartNs;
        long healDurationNs;
        boolean trailActive;
        boolean healActive;
        /**
         * Last flash serial seen, so a change from the synced state triggers exactly one flash and
         * pulse.
         */
        int flashSerial;

        DamageState(float pct, long now, long nowNs) {
            current = pct;
            visual = pct;
            delayed = pct;
            healFrom = pct;
            healTo = pct;
            trailFrom = pct;
            trailTo = pct;
            lastTouched = now;
            healStartNs = nowNs;
            trailStartNs = nowNs;
            healDurationNs = 1L;
            trailDurationNs = 1L;
        }
    }

    /**
     * Snapshot of one boss choice from the world pass, holding the resolved config, colours and
     * the same state objects that keep animating.
     */
    private static final class BossCandidate {
        final EntityCustomNpc npc;
        final NpcBossBarConfig cfg;
        final ClientHealthBarModes.NpcState ns;
        final float pct;
        final NpcHealthBarRenderer.DamageState ds;
        final NpcHealthBarRenderer.ShieldState shield;
        final int primaryColor;
        final int damageColor;
        final float distance;
        final boolean focused;

        BossCandidate(EntityCustomNpc npc, NpcBossBarConfig cfg, ClientHealthBarModes.NpcState ns,
                      float pct, NpcHealthBarRenderer.DamageState ds, NpcHealthBarRenderer.ShieldState shield,
                      int primaryColor, int damageColor, float distance, boolean focused) {
            this.npc = npc;
            this.cfg = cfg;
            this.ns = ns;
            this.pct = pct;
            this.ds = ds;
            this.shield = shield;
            this.primaryColor = primaryColor;
            this.damageColor = damageColor;
            this.distance = distance;
            this.focused = focused;
        }
    }

    private static final class BossVisualState {
        int phase;
        int flashSerial;
        /**
         * Millisecond deadline of the phase banner; the first 350 ms of each 1900 ms banner also
         * pulse the boss bar width.
         */
        long bannerUntil;
        long lastTouched;
    }
}
