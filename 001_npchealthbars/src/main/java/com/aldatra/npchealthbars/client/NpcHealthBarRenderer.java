/*
 * Draws animated health bars for custom NPCs: small bars floating above them in the world, and one
 * boss bar on the HUD that either replaces or tints the built-in boss health display. Each
 * world-render pass walks the cached NPC list and resolves each NPC's synced settings against its
 * faction defaults. It then advances per-entity damage, heal and shield animations, draws world
 * bars at once, and picks one boss candidate for the HUD. The overlay handlers later read the
 * candidate fields stored at the end of that pass, cancel the native boss element and draw the
 * chosen bar. Animation and focus state live in maps keyed by entity id and are pruned once they
 * go stale.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
     * A chat bubble counts as showing for this many milliseconds after its message was posted;
     * while one shows, the NPC's world bar is skipped.
     */
    private static final long CHAT_BUBBLE_LIFETIME_MS = 10_000L;

    /**
     * Refilled from NpcCacheEvents at the start of every world-render pass, before the loop reads
     * it.
     */
    private final List<EntityCustomNpc> cachedNpcs = new ArrayList<EntityCustomNpc>();
    /**
     * Health-fill animation state per entity id; entries persist between frames so trails and
     * heals can run over time, and cleanup drops them after 12 seconds untouched.
     */
    private final Map<Integer, DamageState> damageStates = new HashMap<Integer, DamageState>();
    /**
     * Same scheme as damageStates, but for the shield fraction.
     */
    private final Map<Integer, ShieldState> shieldStates = new HashMap<Integer, ShieldState>();
    /**
     * World tick up to and including which an NPC still counts as focused after the crosshair
     * leaves it; pruneFocus removes entries older than the current tick.
     */
    private final Map<Integer, Long> focusUntil = new HashMap<Integer, Long>();
    /**
     * Phase-banner timing for custom boss bars, keyed by entity id and pruned like the other state
     * maps.
     */
    private final Map<Integer, BossVisualState> bossVisuals = new HashMap<Integer, BossVisualState>();

    /**
     * Used for NPCs with no faction, whose faction visibility is also forced to HIDE.
     */
    private static final FactionBarConfig DEFAULT_CONFIG = new FactionBarConfig();

    private Object cachedWorld;
    private long lastScanTick = Long.MIN_VALUE;
    /**
     * Reflective handle to the chat message map. The lookup is tried only once, guarded by
     * chatMessageFieldResolved, and any failure leaves it null so later checks return false.
     */
    private Field chatMessageTimes;
    private boolean chatMessageFieldResolved;
    /**
     * Written at the end of each world pass and read by the overlay handlers: the chosen custom
     * boss, the native bar to tint (only when no custom boss was chosen), and whether any
     * configured boss was within 96 blocks.
     */
    private BossCandidate customBossForOverlay;
    private BossCandidate tintedNativeBossForOverlay;
    private boolean suppressNativeBossOverlay;

    public NpcHealthBarRenderer() {
        NpcCacheEvents.bindRenderer(this);
    }

    /**
     * Runs each frame after the world is drawn, and bails out until the Minecraft instance, world
     * and player fields are all set. Each live NPC is sorted by boss mode. Modes 3 and 4 compete
     * for the custom HUD bar, and mode 1, or mode 2 while attacking, competes to tint the native
     * bar. Everything else, including mode 2 when not attacking, gets a world bar if visibility,
     * distance and fade allow.
     */
    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return;

        long worldTick = mc.field_71441_e.func_82737_E();
        refreshCache(mc, worldTick);

        // Paired with the popGlGuard at the end of the method; every loop path uses continue
        // rather than return, so the pair stays balanced.
        RenderSafety.pushGlGuard();
        // The NPC under the crosshair, if any; it renews its focus hold on every frame it stays
        // targeted.
        EntityCustomNpc target = null;
        if (mc.field_71476_x != null && mc.field_71476_x.field_72308_g instanceof EntityCustomNpc) {
            target = (EntityCustomNpc) mc.field_71476_x.field_72308_g;
        }

        BossCandidate bestBoss = null;
        BossCandidate bestTinted = null;
        boolean sawConfiguredBoss = false;
        long now = System.currentTimeMillis();
        for (int i = 0; i < cachedNpcs.size(); i++) {
            EntityCustomNpc npc = cachedNpcs.get(i);
            // Entries may be null or fail the func_70089_S check; both are skipped.
            if (npc == null || !npc.func_70089_S()) continue;

            ClientHealthBarModes.NpcState ns = ClientHealthBarModes.getStateShared(npc.func_145782_y());
            float max = npc.func_110138_aP();
            float health = npc.func_110143_aJ();
            // A zero or negative maximum would make the percentage meaningless or divide by zero,
            // so such NPCs get no bar.
            if (max <= 0.0f) continue;

            float pct = clamp01(health / max);
            double distSq = mc.field_71439_g.func_70068_e(npc);
            float dist = (float) Math.sqrt(distSq);
            boolean targeted = npc == target;
            int factionId = npc.getFaction() == null ? -1 : npc.getFaction().id;

            // Faction defaults apply only when the NPC has a faction; -1 marks none.
            byte factionVisibility = factionId < 0 ? HealthBarMode.HIDE : ClientFactionDefaults.get(factionId);
            FactionBarConfig fc = factionId < 0 ? DEFAULT_CONFIG : ClientFactionDefaults.getAdvancedShared(factionId);
            // Synced state wins once the NPC has received a sync (lastSyncMs above zero); before
            // that, the NPC's own display setting is used. Values outside 0..4 fall back to 0, the
            // plain world-bar path.
            byte bossMode = ns.lastSyncMs > 0L ? ns.bossMode : (npc.display == null ? 0 : npc.display.showBossBar);
            if (bossMode < 0 || bossMode > 4) bossMode = 0;
            // A default config is built when none was synced, so later reads never see null.
            NpcBossBarConfig bossCfg = ns.bossConfig == null ? new NpcBossBarConfig() : ns.bossConfig;

            // Custom boss bars are only considered within 96 blocks. Mode 4 takes its look and
            // hold time from the faction but keeps the NPC's other boss settings, while mode 3
            // uses the NPC's boss config as is. sawConfiguredBoss is set before the visibility
            // check, so a nearby hidden boss still suppresses the native overlay.
            if (bossMode == 3 || bossMode == 4) {
                if (dist > 96.0f) continue;
                sawConfiguredBoss = true;
                NpcBossBarConfig effectiveBoss = bossMode == 4 ? factionBossConfig(bossCfg, fc) : bossCfg;
                int focusTicks = bossMode == 4 ? fc.targetHoldTicks : effectiveBoss.targetHoldTicks;
                // Focus example: with a hold of 60 ticks and the NPC targeted at tick 1000, until
                // becomes 1060. Focus stays active through tick 1060, and pruneFocus drops the
                // entry at tick 1061.
                if (targeted) focusUntil.put(npc.func_145782_y(), worldTick + focusTicks);
                Long until = focusUntil.get(npc.func_145782_y());
                boolean focusActive = targeted || until != null && worldTick <= until;
                // Mode 4 follows the faction's visibility mode directly; mode 3 uses the boss
                // config's own visibility, which may itself defer to the faction.
                boolean visible = bossMode == 4
                        ? visibleForMode(factionVisibility, health, max, focusActive)
                        : visibleForBossMode(effectiveBoss.visibility, factionVisibility, health, max, focusActive,
                                npc.isAttacking());
                if (!visible) continue;

                // Animation state is updated only for bosses that pass visibility, so a hidden
                // boss neither creates nor advances state.
                DamageState ds = updateDamage(npc.func_145782_y(), pct, effectiveBoss.damageTrail,
                        effectiveBoss.trailDelayMs, effectiveBoss.trailSpeed, effectiveBoss.hitFlash, effectiveBoss.healingFlash,
                        effectiveBoss.largeHitPulse, now, ns.flashSerial);
                ShieldState shieldState = updateShield(npc.func_145782_y(), ns.shield, ns.shieldMax,
                        effectiveBoss.damageTrail, effectiveBoss.trailDelayMs, effectiveBoss.trailSpeed, now);
                // A non-zero synced override replaces the config color; zero means no override.
                int primary = ns.primaryColorOverride != 0 ? ns.primaryColorOverride : effectiveBoss.primaryColor;
                int damage = ns.damageColorOverride != 0 ? ns.damageColorOverride : effectiveBoss.damageColor;
                BossCandidate candidate = new BossCandidate(npc, effectiveBoss, ns, pct, ds, shieldState,
                        primary, damage, dist, focusActive);
                // Every visible boss becomes a candidate; better keeps the first focused one, or
                // otherwise the nearest.
                if (better(candidate, bestBoss)) bestBoss = candidate;
                continue;
            }

            // Native boss bar modes never draw the world bar; they may only tint the vanilla overlay.
            if (bossMode == 1 || (bossMode == 2 && npc.isAttacking())) {
                // Tinting needs a vanilla color override. The state is updated with trail, flashes
                // and pulse off, so only the fill tracks health. Whether or not a tint applies,
                // these NPCs never reach the world-bar code below.
                if (dist <= 96.0f && bossCfg.hasVanillaColorOverride()) {
                    DamageState ds = updateDamage(npc.func_145782_y(), pct, false, 0, 1.0f, false, false,
                            false, now, ns.flashSerial);
                    BossCandidate tinted = new BossCandidate(npc, bossCfg, ns, pct, ds, null,
                            bossCfg.vanillaColor, bossCfg.vanillaColor, dist, targeted);
                    if (better(tinted, bestTinted)) bestTinted = tinted;
                }
                continue;
            }

            // While the NPC has a chat message younger than CHAT_BUBBLE_LIFETIME_MS, its world bar
            // is skipped for this frame.
            if (hasVisibleChatBubble(npc)) continue;

            NpcWorldBarConfig wc = ns.worldConfig == null ? new NpcWorldBarConfig() : ns.worldConfig;
            // Per-NPC world config overrides the faction value only where its bit is set.
            float maxDistance = wc.has(NpcWorldBarConfig.MAX_DISTANCE) ? wc.maxDistance : fc.maxDistance;
            // An NPC-specific fade length is capped at the chosen max distance; the faction value
            // is used as is.
            float fadeLength = wc.has(NpcWorldBarConfig.FADE_LENGTH) ? Math.min(wc.fadeLength, maxDistance) : fc.fadeLength;
            // Beyond maxDistance the bar is dropped before any focus or animation state is
            // touched.
            if (distSq > maxDistance * maxDistance) continue;

            int holdTicks = wc.has(NpcWorldBarConfig.TARGET_HOLD) ? wc.targetHoldTicks : fc.targetHoldTicks;
            if (targeted) focusUntil.put(npc.func_145782_y(), worldTick + holdTicks);
            Long until = focusUntil.get(npc.func_145782_y());
            boolean focusByTarget = targeted || until != null && worldTick <= until;
            // An NPC-level visibility override replaces the faction mode outright.
            byte visibilityMode = ns.override ? ns.mode : factionVisibility;
            if (!visibleForMode(visibilityMode, health, max, focusByTarget)) continue;

            // Bars inside the fade zone are drawn translucent, and fully faded ones are skipped;
            // fadeAlpha gives the curve.
            float alpha = fadeAlpha(dist, maxDistance, fadeLength);
            if (alpha <= 0.0f) continue;

            // A negative category override means none. World bars never use the BOSS category,
            // which is drawn one step down as MINI_BOSS; only the HUD boss bar passes BOSS to
            // drawBar.
            byte category = ns.categoryOverride >= 0 ? ns.categoryOverride : fc.category;
            if (category == FactionBarConfig.BOSS) category = FactionBarConfig.MINI_BOSS;
            byte style = wc.has(NpcWorldBarConfig.STYLE) ? wc.style : fc.style;
            byte frame = wc.has(NpcWorldBarConfig.FRAME) ? wc.frame : fc.frame;
            byte hpText = wc.has(NpcWorldBarConfig.HP_TEXT) ? wc.hpText : fc.hpText;
            boolean trail = wc.has(NpcWorldBarConfig.DAMAGE_TRAIL) ? wc.damageTrail : fc.damageTrail;
            int trailDelay = wc.has(NpcWorldBarConfig.TRAIL_DELAY) ? wc.trailDelayMs : fc.trailDelayMs;
            float trailSpeed = wc.has(NpcWorldBarConfig.TRAIL_SPEED) ? wc.trailSpeed : fc.trailSpeed;
            boolean hitFlash = wc.has(NpcWorldBarConfig.HIT_FLASH) ? wc.hitFlash : fc.hitFlash;
            boolean healFlash = wc.has(NpcWorldBarConfig.HEALING) ? wc.healing : fc.healingFlash;
            boolean hitPulse = wc.has(NpcWorldBarConfig.LARGE_PULSE) ? wc.largeHitPulse : fc.largeHitPulse;
            // Only the NPC config supplies this extra vertical offset, and it is zero without its
            // bit; the faction offset is added separately in renderWorldBar.
            float verticalOffset = wc.has(NpcWorldBarConfig.VERTICAL_OFFSET) ? wc.verticalOffset : 0.0f;

            DamageState ds = updateDamage(npc.func_145782_y(), pct, trail, trailDelay, trailSpeed,
                    hitFlash, healFlash, hitPulse, now, ns.flashSerial);
            ShieldState ss = updateShield(npc.func_145782_y(), ns.shield, ns.shieldMax, trail, trailDelay, trailSpeed, now);
            // Faction scale times the NPC scale override when that is positive; for example,
            // faction 1.2 and override 0.5 give 0.6.
            float scale = fc.scale * (ns.scaleOverride > 0.0f ? ns.scaleOverride : 1.0f);
            NpcBarColorConfig colors = ns.worldColors;
            // CUSTOM color mode replaces all six faction colors at once; the synced primary and
            // damage overrides still win over both when non-zero.
            boolean customColors = colors != null && colors.mode == NpcBarColorConfig.CUSTOM;
            int primary = customColors ? colors.primaryColor : fc.primaryColor;
            int damage = customColors ? colors.damageColor : fc.damageColor;
            int heal = customColors ? colors.healColor : fc.healColor;
            int background = customColors ? colors.backgroundColor : fc.backgroundColor;
            int border = customColors ? colors.borderColor : fc.borderColor;
            int shield = customColors ? colors.shieldColor : fc.shieldColor;
            if (ns.primaryColorOverride != 0) primary = ns.primaryColorOverride;
            if (ns.damageColorOverride != 0) damage = ns.damageColorOverride;
            renderWorldBar(npc, event.partialTicks, health, max, ns, category, scale, alpha,
                    primary, damage, heal, background, border, shield, now, ds, ss, style, frame, hpText,
                    hitFlash, trail, verticalOffset);
        }

        // Published for the overlay handlers. A tint is offered only when no custom boss was
        // chosen, so at most one HUD bar is drawn.
        customBossForOverlay = bestBoss;
        tintedNativeBossForOverlay = bestBoss == null ? bestTinted : null;
        suppressNativeBossOverlay = sawConfiguredBoss;

        // Focus holds are pruned by world tick; cleanup drops animation entries untouched for more
        // than 12 seconds.
        pruneFocus(worldTick);
        cleanup(now);
        RenderSafety.popGlGuard();
    }

    /**
     * Decides whether candidate replaces current. Anything beats none, a focused candidate beats
     * an unfocused one, and between unfocused ones only a strictly nearer candidate wins. A
     * focused holder is never replaced, so among several focused bosses the first in cache order
     * stays, and equal distances also keep the earlier one.
     */
    private static boolean better(BossCandidate candidate, BossCandidate current) {
        return current == null || candidate.focused && !current.focused
                || !current.focused && candidate.distance < current.distance;
    }

    /**
     * Cancels the native boss health element whenever this renderer will draw its own bar, or
     * whenever a configured custom boss is within range even if it is hidden, so the native bar
     * and these bars never show together.
     */
    @SubscribeEvent
    public void onOverlayPre(RenderGameOverlayEvent.Pre event) {
        if (event.type == RenderGameOverlayEvent.ElementType.BOSSHEALTH
                && (suppressNativeBossOverlay || customBossForOverlay != null || tintedNativeBossForOverlay != null)) {
            event.setCanceled(true);
        }
    }

    /**
     * Draws once the full HUD has been rendered. The custom boss is drawn if its NPC still passes
     * func_70089_S; otherwise the tint candidate is drawn under the same check, because either
     * candidate may come from an earlier frame.
     */
    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        if (customBossForOverlay != null && customBossForOverlay.npc != null && customBossForOverlay.npc.func_70089_S()) {
            renderCustomBossBar(event, customBossForOverlay);
        } else if (tintedNativeBossForOverlay != null && tintedNativeBossForOverlay.npc != null
                && tintedNativeBossForOverlay.npc.func_70089_S()) {
            renderTintedNativeBossBar(event, tintedNativeBossForOverlay);
        }
    }

    /**
     * Copies the current world's NPCs from NpcCacheEvents into cachedNpcs and records the world
     * and tick of this refresh.
     */
    private void refreshCache(Minecraft mc, long worldTick) {
        NpcCacheEvents.copyTo(cachedNpcs, mc.field_71441_e);
        cachedWorld = mc.field_71441_e;

        this.lastScanTick = worldTick;
    }

    /**
     * Maps a HealthBarMode to visibility. ON_HIT needs health more than 0.01 below max, so an NPC
     * at full health stays hidden despite tiny rounding differences. Unknown modes hide.
     */
    private static boolean visibleForMode(byte mode, float health, float max, boolean focused) {
        if (mode == HealthBarMode.SHOW) return true;
        if (mode == HealthBarMode.HIDE) return false;
        if (mode == HealthBarMode.ON_HIT) return health < max - 0.01f;
        if (mode == HealthBarMode.ON_TARGET) return focused;
        return false;
    }

    /**
     * Boss visibility rules: VIS_FACTION defers to the faction mode, VIS_ATTACKING follows the
     * NPC's attacking flag, and unknown values hide.
     */
    private static boolean visibleForBossMode(byte bossVisibility, byte factionMode, float health, float max,
                                              boolean focused, boolean attacking) {
        if (bossVisibility == NpcBossBarConfig.VIS_FACTION) return visibleForMode(factionMode, health, max, focused);
        if (bossVisibility == NpcBossBarConfig.VIS_ALWAYS) return true;
        if (bossVisibility == NpcBossBarConfig.VIS_ON_HIT) return health < max - 0.01f;
        if (bossVisibility == NpcBossBarConfig.VIS_ON_TARGET) return focused;
        if (bossVisibility == NpcBossBarConfig.VIS_ATTACKING) return attacking;
        return false;
    }

    /**
     * Builds a mode-4 config. It copies the NPC's boss config (or a default) so the synced one is
     * left unchanged, then overwrites style, frame, text, trail, flash, hold time and colors with
     * the faction's. Size, position and the other boss-only settings stay from the NPC config, and
     * visibility is set to VIS_FACTION before clamp.
     */
    private static NpcBossBarConfig factionBossConfig(NpcBossBarConfig custom, FactionBarConfig faction) {
        NpcBossBarConfig copy = custom == null ? new NpcBossBarConfig() : custom.copy();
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

    /**
     * Advances the health-fill animation for one entity toward target, a health fraction from 0 to
     * 1. current is the last fraction seen, visual the front fill, and delayed the trailing damage
     * edge. A first sighting creates state at target with nothing animating. Later calls advance
     * running trails and heals to now, react to a drop or rise above 0.0001, then advance again so
     * a new animation is evaluated at its start. Millis drive flashes and timeouts; nanoTime
     * drives easing.
     */
    private DamageState updateDamage(int id, float target, boolean trail, int trailDelay, float trailSpeed, boolean flash,
                                     boolean healing, boolean largePulse, long now, int flashSerial) {
        Integer key = Integer.valueOf(id);
        DamageState state = damageStates.get(key);
        long nowNs = System.nanoTime();
        if (state == null) {
            state = new DamageState(target, now, nowNs);
            state.flashSerial = flashSerial;
            damageStates.put(key, state);
            return state;
        }

        state.lastTouched = now;
        advanceTrail(state, nowNs);
        advanceHeal(state, nowNs, now);
        float old = state.current;
        float visual = state.visual;
        // Damage. If the drop goes below the front fill, the fill snaps down, and a trail runs
        // from the higher of the old trail edge and the fill down to target after trailDelay ms.
        // If a heal animation had left the fill below target, the heal restarts from there;
        // otherwise the fill simply snaps.
        if (target < old - 0.0001f) {
            float delta = old - target;
            state.healActive = false;
            state.healUntil = 0L;
            if (target < visual - 0.0001f) {
                state.trailFrom = Math.max(state.delayed, visual);
                state.visual = target;
                state.delayed = state.trailFrom;
                state.trailTo = target;
                state.trailStartNs = nowNs + Math.max(0, trailDelay) * 1000000L;
                // Trail duration is 1500 / speed (speed floored at 0.75) plus 170 ms per full bar
                // lost, clamped to 95..720 ms. Speed 4.0 losing 0.3 gives 375 + 51 = 426 ms; speed
                // 1.0 always hits the 720 ms cap.
                long durationMs = (long) Math.max(95.0, Math.min(720.0, 1500.0 / Math.max(0.75f, trailSpeed) + delta * 170.0));
                state.trailDurationNs = Math.max(1L, durationMs) * 1000000L;
                // With the trail off the timing is still recorded, but the final steps set delayed
                // equal to visual unless a heal is running.
                state.trailActive = trail;
            } else if (target > visual + 0.0001f && healing) {
                startHeal(state, visual, target, nowNs, delta);
                state.trailActive = false;
                state.delayed = visual;
            } else {
                state.visual = target;
                state.delayed = target;
                state.trailActive = false;
            }
            state.lastDamage = delta;
            // Thresholds are fractions of max health: a drop of 0.18 or more gets the longer 220
            // ms flash and, if enabled, the 220 ms pulse; smaller drops flash for 120 ms.
            if (flash) state.flashUntil = now + (delta >= 0.18f ? 220L : 120L);
            if (largePulse && delta >= 0.18f) state.pulseUntil = now + 220L;
        } else if (target > old + 0.0001f) {
            float delta = target - old;
            state.trailActive = false;
            if (healing) {
                startHeal(state, visual, target, nowNs, delta);
                state.delayed = visual;
            } else {
                state.visual = target;
                state.delayed = target;
                state.healActive = false;
                state.healUntil = 0L;
            }
        }
        state.current = target;
        // A changed synced flashSerial sets a 340 ms flash and a 240 ms pulse whatever the flash
        // and pulse flags passed in; the first call for an id only records the serial.
        if (flashSerial != state.flashSerial) {
            state.flashSerial = flashSerial;
            state.flashUntil = now + 340L;
            state.pulseUntil = now + 240L;
        }
        advanceHeal(state, nowNs, now);
        advanceTrail(state, nowNs);
        // Holds on return: delayed is never below visual, and equals it when no trail is enabled
        // and no heal is running.
        if (!trail && !state.healActive) state.delayed = state.visual;
        if (state.delayed < state.visual) state.delayed = state.visual;
        return state;
    }

    /**
     * Tracks the shield fraction current/max (0 when max is not positive) with the same
     * delayed-trail scheme as updateDamage. Rises snap at once, and there is no heal, flash or
     * pulse. The first call for an id creates state at the target with nothing animating.
     */
    private ShieldState updateShield(int id, float current, float max, boolean trail, int trailDelayMs,
                                     float trailSpeed, long now) {
        float target = max > 0.0f ? clamp01(current / max) : 0.0f;
        Integer key = Integer.valueOf(id);
        ShieldState state = shieldStates.get(key);
        long nowNs = System.nanoTime();
        if (state == null) {
            state = new ShieldState(target, now, nowNs);
            shieldStates.put(key, state);
            return state;
        }
        state.lastTouched = now;
        advanceShieldTrail(state, nowNs);
        float old = state.current;
        if (target < old - 0.0001f) {
            float delta = old - target;
            state.current = target;
            state.trailFrom = Math.max(state.delayed, old);
            state.delayed = state.trailFrom;
            state.trailTo = target;
            state.trailStartNs = nowNs + Math.max(0, trailDelayMs) * 1_000_000L;
            long durationMs = (long) Math.max(95.0, Math.min(720.0, 1500.0 / Math.max(0.75f, trailSpeed) + delta * 170.0));
            state.trailDurationNs = Math.max(1L, durationMs) * 1_000_000L;
            state.trailActive = trail;
        } else if (target > old + 0.0001f) {
            state.current = target;
            state.delayed = target;
            state.trailFrom = target;
            state.trailTo = target;
            state.trailActive = false;
        } else {
            state.current = target;
        }
        advanceShieldTrail(state, nowNs);
        if (!trail) state.delayed = state.current;
        if (state.delayed < state.current) state.delayed = state.current;
        return state;
    }

    /**
     * Moves delayed along the shield trail. It holds at trailFrom until the start time, eases with
     * the smootherstep curve 6t^5 - 15t^4 + 10t^3, and lands on trailTo when t reaches 1, which
     * ends the trail. The curve gives 0.5 at t = 0.5, so a trail from 0.8 to 0.4 sits at 0.6
     * halfway.
     */
    private static void advanceShieldTrail(ShieldState state, long nowNs) {
        if (!state.trailActive) return;
        if (nowNs <= state.trailStartNs) {
            state.delayed = state.trailFrom;
            return;
        }
        double t = (double) (nowNs - state.trailStartNs) / Math.max(1L, state.trailDurationNs);
        if (t >= 1.0) {
            state.delayed = state.trailTo;
            state.trailActive = false;
            return;
        }
        if (t <= 0.0) {
            state.delayed = state.trailFrom;
            return;
        }
        double eased = t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        state.delayed = (float) (state.trailFrom + (state.trailTo - state.trailFrom) * eased);
    }

    /**
     * Starts a heal from the current fill to target, both clamped to 0..1, with the end never
     * below the start. Duration is 220 ms plus 620 ms per bar of rise plus 90 ms per bar of the
     * health change, clamped to 180..560 ms. Rising from 0.4 to 0.6 with delta 0.2 gives 220 + 124
     * + 18 = 362 ms.
     */
    private static void startHeal(DamageState state, float from, float target, long nowNs, float delta) {
        from = clamp01(from);
        target = clamp01(target);
        state.healFrom = from;
        state.healTo = Math.max(from, target);
        state.visual = from;
        state.healStartNs = nowNs;
        long durationMs = (long) Math.max(180.0, Math.min(560.0, 220.0 + Math.abs(target - from) * 620.0 + delta * 90.0));
        state.healDurationNs = Math.max(1L, durationMs) * 1000000L;
        state.healActive = true;
        state.healUntil = 0L;
    }

    /**
     * Moves the front fill along a running heal with smoothstep easing (3t^2 - 2t^3) and keeps the
     * trail edge on the fill. On finishing, the fill lands on healTo and healUntil starts a 380 ms
     * fade of the heal overlay.
     */
    private static void advanceHeal(DamageState state, long nowNs, long now) {
        if (!state.healActive) return;
        double t = (double) (nowNs - state.healStartNs) / Math.max(1L, state.healDurationNs);
        if (t >= 1.0) {
            state.visual = state.healTo;
            state.delayed = state.visual;
            state.healActive = false;
            state.healUntil = now + 380L;
            return;
        }
        if (t <= 0.0) {
            state.visual = state.healFrom;
            return;
        }
        double eased = t * t * (3.0 - 2.0 * t);
        state.visual = (float) (state.healFrom + (state.healTo - state.healFrom) * eased);
        state.delayed = state.visual;
    }

    /**
     * Same steps and easing as advanceShieldTrail, applied to the health trail edge.
     */
    private static void advanceTrail(DamageState state, long nowNs) {
        if (!state.trailActive) return;
        if (nowNs <= state.trailStartNs) {
            state.delayed = state.trailFrom;
            return;
        }
        double t = (double) (nowNs - state.trailStartNs) / Math.max(1L, state.trailDurationNs);
        if (t >= 1.0) {
            state.delayed = state.trailTo;
            state.trailActive = false;
            return;
        }
        if (t <= 0.0) {
            state.delayed = state.trailFrom;
            return;
        }
        double eased = t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        state.delayed = (float) (state.trailFrom + (state.trailTo - state.trailFrom) * eased);
    }

    /**
     * Heal overlay strength is 0.82 while healing, then a quadratic fade from 0.72 over the 380 ms
     * after the heal ends. With 190 ms left the fade factor is 0.5, giving 0.72 * 0.25 = 0.18.
     */
    private static float healOverlayAlpha(DamageState state, long now) {
        if (state.healActive) return 0.82f;
        if (now < state.healUntil) {
            float fade = clamp01((state.healUntil - now) / 380.0f);
            return 0.72f * fade * fade;
        }
        return 0.0f;
    }

    /**
     * While healing, the overlay ends at the moving fill; afterwards it spans the whole healed
     * range up to healTo.
     */
    private static float healOverlayEnd(DamageState state) {
        return state.healActive ? state.visual : state.healTo;
    }

    /**
     * Draws one world bar above the NPC. Base size is 76 by 13 for the modern style and 62 by 11
     * otherwise. ELITE is 10% wider and 1 taller, MINI_BOSS 22% wider and 2 taller, and the result
     * is then scaled. A modern mini boss at scale 1 is round(92.72) = 93 by 15, and no bar goes
     * below 32 by 8.
     */
    private void renderWorldBar(EntityCustomNpc npc, float partialTicks, float health, float max, ClientHealthBarModes.NpcState ns,
                                byte category, float scale, float alpha, int primaryColor, int damageColor, int healColor,
                                int backgroundColor, int borderColor, int shieldColor, long now,
                                DamageState ds, ShieldState ss, byte style, byte frame, byte hpText,
                                boolean hitFlash, boolean trailOn, float verticalOffset) {
        int baseW = style == FactionBarConfig.STYLE_MODERN ? 76 : 62;
        int baseH = style == FactionBarConfig.STYLE_MODERN ? 13 : 11;
        if (category == FactionBarConfig.ELITE) { baseW = Math.round(baseW * 1.10f); baseH += 1; }
        else if (category == FactionBarConfig.MINI_BOSS) { baseW = Math.round(baseW * 1.22f); baseH += 2; }
        // During a pulse the width swells along a half sine, peaking 4.5% wider halfway through
        // the last 220 ms of the window and returning to normal at the end; height never pulses.
        float pulse = 1.0f;
        if (now < ds.pulseUntil) {
            float fade = clamp01((ds.pulseUntil - now) / 220.0f);
            pulse = 1.0f + 0.045f * (float) Math.sin((1.0f - fade) * Math.PI);
        }
        int w = Math.max(32, Math.round(baseW * scale * pulse));
        int h = Math.max(8, Math.round(baseH * scale));
        int left = -w / 2;
        int top = -h / 2;
        int factionId = npc.getFaction() == null ? -1 : npc.getFaction().id;

        // Position is interpolated between the previous and current coordinates by partialTicks
        // and taken relative to the RenderManager offsets. y adds field_70131_O, a 0.72 lift, the
        // faction offset times 0.18, and the NPC's own offset.
        double x = npc.field_70142_S + (npc.field_70165_t - npc.field_70142_S) * partialTicks - RenderManager.field_78725_b;
        double y = npc.field_70137_T + (npc.field_70163_u - npc.field_70137_T) * partialTicks - RenderManager.field_78726_c
                + npc.field_70131_O + 0.72 + ClientFactionDefaults.getVerticalOffset(factionId) * 0.18 + verticalOffset;
        double z = npc.field_70136_U + (npc.field_70161_v - npc.field_70136_U) * partialTicks - RenderManager.field_78723_d;

        // Attributes and the matrix are pushed so that the lighting, texture, blend and depth-mask
        // changes below are undone by the pops at the end.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        GL11.glRotatef(-RenderManager.field_78727_a.field_78735_i, 0.0f, 1.0f, 0.0f);
        GL11.glRotatef(RenderManager.field_78727_a.field_78732_j, 1.0f, 0.0f, 0.0f);
        // One bar pixel is 0.025 blocks; the negative X and Y factors flip the axes so y grows
        // downward as in screen drawing.
        GL11.glScalef(-0.025f, -0.025f, 0.025f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // The bar writes no depth, so its overlapping translucent layers do not block one another;
        // the mask is turned back on before the pops.
        GL11.glDepthMask(false);

        // World bars always draw the shield in the lower slot, and shield values count as 0 when
        // the shield state is null.
        drawBar(left, top, w, h, ds.visual, ds.delayed,
                ds.healFrom, healOverlayEnd(ds), healOverlayAlpha(ds, now), primaryColor,
                damageColor, healColor, backgroundColor, borderColor, alpha, style, frame,
                category, trailOn, ss == null ? 0.0f : ss.current, ss == null ? 0.0f : ss.delayed, shieldColor, NpcBossBarConfig.SHIELD_BELOW,
                false);
        // The label uses exact health, not the animated fill.
        String label = formatHp(hpText, health, max, clamp01(health / max));
        // Text fades with the bar but drops out sooner; see worldTextAlpha.
        float textAlpha = worldTextAlpha(alpha);
        if (label.length() > 0 && textAlpha > 0.01f) {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            drawTextInside(Minecraft.func_71410_x().field_71466_p, label, ClientLayoutSettings.worldX(left), ClientLayoutSettings.worldY(top), w, h,
                    ClientLayoutSettings.worldColor(argb(0xF4F4F4, textAlpha)), ClientLayoutSettings.worldScale(style == FactionBarConfig.STYLE_MODERN ? 0.94f : 0.87f));
            GL11.glDisable(GL11.GL_TEXTURE_2D);
        }
        // The flash is a 1.3-pixel white sliver at the front edge of the fill, inset 2 pixels from
        // the bar's ends, top and bottom.
        if (now < ds.flashUntil && hitFlash) {
            float flashX = left + 2.0f + Math.max(0.0f, Math.min(w - 4.0f, (w - 4.0f) * ds.visual));
            floatRect(flashX - 0.65f, top + 2, flashX + 0.65f, top + h - 2, argb(0xFFFFFF, alpha));
        }

        GL11.glDepthMask(true);
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    /**
     * Draws the chosen custom boss bar centered on the HUD at cfg.screenY. Width is widthPercent
     * of the screen, at least 140 and at most the screen width minus 20; on a 427-wide screen at
     * 50% that is 213. Health is read again from the NPC, while fill, trail and shield come from
     * the candidate's animation states. The name, an optional phase suffix and a timed phase
     * banner go above or below the bar.
     */
    private void renderCustomBossBar(RenderGameOverlayEvent.Post event, BossCandidate c) {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        NpcBossBarConfig cfg = c.cfg;
        float max = c.npc.func_110138_aP();
        float health = c.npc.func_110143_aJ();
        if (max <= 0.0f) return;
        float pct = clamp01(health / max);
        long now = System.currentTimeMillis();
        BossVisualState vs = bossState(c.npc.func_145782_y(), c.ns);
        int screenW = event.resolution.func_78326_a();
        int barW = Math.max(140, screenW * cfg.widthPercent / 100);
        if (barW > screenW - 20) barW = screenW - 20;
        // Widen briefly on a large hit or during the first 350 ms of the 1900 ms phase banner.
        float pulse = now >= c.ds.pulseUntil
                && now >= vs.bannerUntil - (1900L - 350L) ? 1.0f : 1.025f;
        // The pulse may widen the bar past the first cap, but only up to the screen width minus
        // 12.
        if (pulse > 1.0f) barW = Math.min(screenW - 12, Math.round(barW * pulse));
        int barH = cfg.height;
        int left = (screenW - barW) / 2;
        int top = cfg.screenY;

        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Drawn at full opacity with the BOSS category, which gets neither the elite nor the
        // mini-boss accents.
        drawBar(left, top, barW, barH, c.ds.visual, c.ds.delayed,
                c.ds.healFrom, healOverlayEnd(c.ds), healOverlayAlpha(c.ds, now),
                c.primaryColor, c.damageColor, cfg.healColor, cfg.backgroundColor,
                cfg.borderColor, 1.0f, cfg.style, cfg.frame, FactionBarConfig.BOSS, cfg.damageTrail,
                c.shield == null ? 0.0f : c.shield.current,
                c.shield == null ? 0.0f : c.shield.delayed,
                cfg.shieldColor, cfg.shieldMode, true);
        // Extra boss effects are keyed by the boss's entity id.
        BossBarEnhancements.draw(c.npc.func_145782_y(), left, top, barW, barH, health, max,
                c.ds.visual, c.ds.delayed, c.primaryColor, c.damageColor, now);
        if (now < c.ds.flashUntil && cfg.hitFlash) {
            float flashX = left + 2.0f + Math.max(0.0f, Math.min(barW - 4.0f, (barW - 4.0f) * c.ds.visual));
            floatRect(flashX - 0.7f, top + 2, flashX + 0.7f, top + barH - 2, 0xFFFFFFFF);
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        String label = formatBossHp(cfg, health, max, pct);
        if (label.length() > 0) {
            drawTextInside(font, label, ClientLayoutSettings.bossX(left), ClientLayoutSettings.bossY(top), barW, barH,
                    ClientLayoutSettings.bossColor(0xFFF6F6F6),
                    ClientLayoutSettings.bossScale(cfg.style == NpcBossBarConfig.STYLE_MODERN ? 0.0f : 0.92f));
        }

        // An absent display or an empty name falls back to the title Boss.
        String title = c.npc.display == null ? "Boss" : c.npc.display.name;
        if (title == null || title.length() == 0) title = "Boss";
        String phase = "";
        // The phase suffix appears only when enabled and the synced phase is above zero, and the
        // total is added when known; phase 2 of 3 reads "  -  Phase II/III".
        if (cfg.showPhase && c.ns.phase > 0) {
            phase = "  -  Phase " + roman(c.ns.phase) + (c.ns.phaseTotal > 0 ? "/" + roman(c.ns.phaseTotal) : "");
        }
        String nameText = title + phase;
        int textW = font.func_78256_a(nameText);
        // Name rows sit 12 pixels above the bar or 1 pixel below it, pushed further out by the
        // frame's vertical padding (65% above, 35% below, rounded up).
        int topTextY = top - 12 - (int) Math.ceil(HealthBarFrames.padY(cfg.frame, true) * 0.65f);
        int bottomTextY = top + barH + 1 + (int) Math.ceil(HealthBarFrames.padY(cfg.frame, true) * 0.35f);
        int textY = cfg.namePosition == NpcBossBarConfig.NAME_BELOW ? bottomTextY : topTextY;
        ClientLayoutSettings.drawBossName(font, nameText, (screenW - textW) / 2, textY, 0xFFFFFFFF);
        // The banner shows for 1900 ms after bossState sees a phase or flash-serial change, and
        // only when the phase has a non-empty name.
        if (now < vs.bannerUntil && c.ns.phase > 0 && c.ns.phaseName != null && c.ns.phaseName.length() > 0) {
            String banner = "PHASE " + roman(c.ns.phase) + "  -  " + c.ns.phaseName;
            int bannerW = font.func_78256_a(banner);
            // The banner goes on the side of the bar opposite the name.
            int bannerY = cfg.namePosition == NpcBossBarConfig.NAME_BELOW ? topTextY : bottomTextY;
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            floatRect((screenW - bannerW) / 2.0f - 5.0f, bannerY - 2, (screenW + bannerW) / 2.0f + 5.0f, bannerY + 9, 0xA0101010);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            font.func_78276_b(banner, (screenW - bannerW) / 2, bannerY, 0xFFFFE7A8);
        }
        GL11.glPopAttrib();
    }

    /**
     * Draws a plain bar in the vanilla color override, 182 pixels wide (less on narrow screens)
     * and 5 high at y 12. It has an outline, a dark track, a fill at the NPC's current health
     * fraction, a lighter 1-pixel top line, and the name 10 pixels above. It uses no animation
     * state.
     */
    private void renderTintedNativeBossBar(RenderGameOverlayEvent.Post event, BossCandidate c) {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        float max = c.npc.func_110138_aP();
        if (max <= 0.0f) return;
        float pct = clamp01(c.npc.func_110143_aJ() / max);
        int screenW = event.resolution.func_78326_a();
        int barW = Math.min(182, screenW - 20);
        int barH = 5;
        int left = (screenW - barW) / 2;
        int top = 12;
        int rgb = c.cfg.vanillaColor & 0x00FFFFFF;
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        floatRect(left - 1, top - 1, left + barW + 1, top + barH + 1, 0xD9000000);
        floatRect(left, top, left + barW, top + barH, 0xFF2A2A2A);
        floatRect(left + 1, top + 1, left + barW - 1, top + barH - 1, 0xFF151515);
        float fill = (barW - 2) * pct;
        if (fill > 0.0f) {
            floatRect(left + 1, top + 1, left + 1 + fill, top + barH - 1, 0xFF000000 | rgb);
            if (barH >= 4) floatRect(left + 1, top + 1, left + 1 + fill, top + 2, 0xFF000000 | lighten(rgb, 0.08f));
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        String title = c.npc.display == null ? "Boss" : c.npc.display.name;
        if (title == null || title.length() == 0) title = "Boss";
        font.func_78276_b(title, (screenW - font.func_78256_a(title)) / 2, top - 10, 0xFFFFFFFF);
        GL11.glPopAttrib();
    }

    /**
     * Paints back to front, each rectangle over the previous ones. The order is shadow and border
     * (shadow only when framed), background, damage trail, front fill with top and bottom shading,
     * heal overlay, style and category accents, shield, then the frame. Framed bars inset the fill
     * by 1 pixel, unframed ones by 2. Percentages are clamped to 0..1 and every color takes the
     * given alpha.
     */
    private static void drawBar(float left, float top, float width, float height, float visualPct, float delayedPct,
                                float healFromPct, float healToPct, float healAlpha, int primary, int damage, int heal,
                                int background, int border, float alpha, int style, byte frame, byte category,
                                boolean delayedOn, float shieldPct, float shieldDelayedPct, int shieldColor,
                                byte shieldMode, boolean boss) {
        visualPct = clamp01(visualPct);
        delayedPct = clamp01(delayedPct);
        boolean framed = frame > 0;
        int shadow = argb(0x000000, alpha * 0.72f);
        int borderColor = argb(border, alpha);
        // Background opacity comes from RenderSafety.backgroundAlpha rather than straight from
        // alpha.
        int backgroundColor = argb(background, RenderSafety.backgroundAlpha(alpha));
        int boostColor = argb(lighten(background, 0.09f), alpha);
        int frontColor = argb(primary, alpha);
        int frontBottomColor = argb(darken(primary, boss ? 0.12f : 0.16f), alpha);
        int frontTopColor = argb(lighten(primary, boss ? 0.07f : style == FactionBarConfig.STYLE_MODERN ? 0.10f : 0.07f), alpha);
        int delayColor = argb(damage, alpha);
        int delayTopColor = argb(lighten(damage, 0.07f), alpha);
        int delayBottomColor = argb(darken(damage, 0.12f), alpha);

        float fillX;
        float fillY;
        float fillWidth;
        float fillHeight;
        if (framed) {
            floatRect(left - 1.0f, top - 1.0f, left + width + 1.0f, top + height + 1.0f, shadow);
            floatRect(left, top, left + width, top + height, backgroundColor);
            if (height >= 8.0f) floatRect(left + 1.0f, top + 1.0f, left + width - 1.0f, top + 2.0f, boostColor);
            fillX = left + 1.0f; fillY = top + 1.0f;
            fillWidth = Math.max(1.0f, width - 2.0f); fillHeight = Math.max(1.0f, height - 2.0f);
        } else {
            floatRect(left - 2.0f, top - 1.0f, left + width + 2.0f, top + height + 2.0f, shadow);
            floatRect(left - 1.0f, top - 1.0f, left + width + 1.0f, top + height + 1.0f, borderColor);
            floatRect(left, top, left + width, top + height, backgroundColor);
            if (height >= 8.0f) floatRect(left + 1.0f, top + 1.0f, left + width - 1.0f, top + 2.0f, boostColor);
            fillX = left + 2.0f; fillY = top + 2.0f;
            fillWidth = Math.max(1.0f, width - 4.0f); fillHeight = Math.max(1.0f, height - 4.0f);
        }

        float secondaryWidth = fillWidth * delayedPct;
        float primaryWidth = fillWidth * visualPct;
        // The trail sits beneath the front fill and shows only when enabled and more than 0.01
        // pixels longer than the fill.
        if (delayedOn && secondaryWidth > primaryWidth + 0.01f) {
            floatRect(fillX, fillY, fillX + secondaryWidth, fillY + fillHeight, delayColor);
            if (fillHeight >= 3.0f) {
                floatRect(fillX, fillY, fillX + secondaryWidth, fillY + 1.0f, delayTopColor);
                floatRect(fillX, fillY + fillHeight - 1.0f, fillX + secondaryWidth, fillY + fillHeight, delayBottomColor);
            }
        }

        if (primaryWidth > 0.0f) {
            floatRect(fillX, fillY, fillX + primaryWidth, fillY + fillHeight, frontColor);
            if (fillHeight >= 3.0f) {
                floatRect(fillX, fillY, fillX + primaryWidth, fillY + 1.0f, frontTopColor);
                floatRect(fillX, fillY + fillHeight - 1.0f, fillX + primaryWidth, fillY + fillHeight, frontBottomColor);
            }
            if (style == FactionBarConfig.STYLE_MODERN && fillHeight >= 5.0f) {
                floatRect(fillX, fillY + 1.0f, fillX + primaryWidth, fillY + 2.0f, argb(lighten(primary, 0.05f), alpha * 0.30f));
            }
        }

        // The heal overlay covers the span from healFromPct to healToPct over the fill, in the
        // heal color scaled by healAlpha.
        if (healAlpha > 0.0f && healToPct > healFromPct) {
            float healFill = fillX + fillWidth * clamp01(healFromPct);
            float healEnd = fillX + fillWidth * clamp01(healToPct);
            if (healEnd > healFill) {
                floatRect(healFill, fillY, healEnd, fillY + fillHeight, argb(heal, alpha * healAlpha));
                if (fillHeight >= 3.0f) floatRect(healFill, fillY, healEnd, fillY + 1.0f, argb(lighten(heal, 0.30f), alpha * Math.min(1.0f, healAlpha + 0.15f)));
            }
        }

        if (style == FactionBarConfig.STYLE_MODERN && !framed) {
            floatRect(left + 1.0f, top, left + width - 1.0f, top + 1.0f, argb(lighten(border, 0.38f), alpha));
        }
        // Category accents, 1 pixel above the bar: two 7-pixel gold ticks at the corners for
        // ELITE, and one gold line nearly across for MINI_BOSS. Framed bars show the category
        // through the frame accent instead.
        if (!framed) {
            if (category == FactionBarConfig.ELITE) {
                int accent = argb(0xD8C56A, alpha);
                floatRect(left, top - 2.0f, left + 7.0f, top - 1.0f, accent);
                floatRect(left + width - 7.0f, top - 2.0f, left + width, top - 1.0f, accent);
            } else if (category == FactionBarConfig.MINI_BOSS) {
                floatRect(left + 3.0f, top - 2.0f, left + width - 3.0f, top - 1.0f,
                        argb(0xD7A849, alpha));
            }
        }
        // Shields need a bar at least 8 high, and the shield trail edge is raised to at least the
        // shield value. SHIELD_OVERLAY paints the shield over the health fill; any other mode
        // except off draws a thin strip along the bar's bottom, its depth depending on boss and
        // framing.
        if ((shieldPct > 0.0f || shieldDelayedPct > 0.0f) && height >= 8.0f && shieldMode != NpcBossBarConfig.SHIELD_OFF) {
            shieldPct = clamp01(shieldPct);
            shieldDelayedPct = clamp01(Math.max(shieldDelayedPct, shieldPct));
            int shieldSoft = argb(lighten(shieldColor, 0.34f), alpha * 0.62f);
            int shieldTop = argb(lighten(shieldColor, 0.48f), alpha * 0.72f);
            if (shieldMode == NpcBossBarConfig.SHIELD_OVERLAY) {
                float delayW = fillWidth * shieldDelayedPct;
                if (delayedOn && delayW > fillWidth * shieldPct + 0.01f) {
                    floatRect(fillX, fillY, fillX + delayW, fillY + fillHeight, shieldSoft);
                    if (fillHeight >= 3.0f) floatRect(fillX, fillY, fillX + delayW, fillY + 1.0f, shieldTop);
                }
                float shieldW = fillWidth * shieldPct;
                if (shieldW > 0.0f) {
                    floatRect(fillX, fillY, fillX + shieldW, fillY + fillHeight, argb(shieldColor, alpha * 0.88f));
                    if (fillHeight >= 3.0f) {
                        floatRect(fillX, fillY, fillX + shieldW, fillY + 1.0f, argb(lighten(shieldColor, 0.12f), alpha * 0.96f));
                        floatRect(fillX, fillY + fillHeight - 1.0f, fillX + shieldW, fillY + fillHeight, argb(darken(shieldColor, 0.14f), alpha * 0.90f));
                    }
                    if (fillHeight >= 5.0f) floatRect(fillX, fillY + 1.0f, fillX + shieldW, fillY + 2.0f, argb(lighten(shieldColor, 0.22f), alpha * 0.24f));
                }
            } else {
                float slotLeft = left + (framed ? 1.0f : 2.0f);
                float slotRight = left + width - (framed ? 1.0f : 2.0f);
                float slotTop = top + height - (boss ? (framed ? 3.0f : 3.4f) : (framed ? 2.2f : 3.0f));
                float slotBottom = top + height - (boss ? (framed ? 0.7f : 1.4f) : (framed ? 0.8f : 2.0f));
                float slotWidth = Math.max(1.0f, slotRight - slotLeft);
                floatRect(slotLeft, slotTop, slotRight, slotBottom, argb(darken(background, 0.35f), alpha));
                float delayW = slotWidth * shieldDelayedPct;
                if (delayedOn && delayW > slotWidth * shieldPct + 0.01f) {
                    floatRect(slotLeft, slotTop, slotLeft + delayW, slotBottom, shieldSoft);
                    floatRect(slotLeft, slotTop, slotLeft + delayW, Math.min(slotBottom, slotTop + 0.55f), shieldTop);
                }
                float shieldW = slotWidth * shieldPct;
                if (shieldW > 0.0f) {
                    floatRect(slotLeft, slotTop, slotLeft + shieldW, slotBottom, argb(shieldColor, alpha));
                    floatRect(slotLeft, slotTop, slotLeft + shieldW, Math.min(slotBottom, slotTop + 0.55f), argb(lighten(shieldColor, 0.12f), alpha));
                }
            }
        }
        // The frame goes last so it sits over every layer; its accent mixes the primary color
        // toward gold for elite and mini-boss bars.
        if (framed) {
            HealthBarFrames.draw(frame, boss, left, top, width, height, frameAccent(primary, category), alpha);
        }
    }

    /**
     * Draw a label centered in the bar at the given base scale, shrunk further
     * when it would not fit inside the bar.
     */
    private static void drawTextInside(FontRenderer font, String text, float left, float top, float width,
                                       float height, int color, float baseScale) {
        if (font == null || text == null || text.length() == 0) return;
        int textW = font.func_78256_a(text);
        int textH = font.field_78288_b > 0 ? font.field_78288_b : 9;
        float usableW = width - 5.0f;
        float usableH = height + 1.0f;
        // Fit example: a 76 by 13 bar gives 71 by 14 usable pixels, so a 100-pixel label fits at
        // 0.71; with base 0.94 it draws at 0.71, and never below 0.25.
        float fit = Math.min(usableW / Math.max(1, textW), usableH / Math.max(1, textH));
        float scale = Math.max(0.25f, Math.min(baseScale, fit));
        double cx = left + width / 2.0;
        // The center is nudged up by 0.35 units, and the text is drawn at minus half its width and
        // height so the scaled origin is its middle.
        double cy = top + height / 2.0 + -0.35;
        GL11.glPushMatrix();
        GL11.glTranslated(cx, cy, 0.0);
        GL11.glScalef(scale, scale, 1.0f);
        font.func_78276_b(text, -textW / 2, -textH / 2, color);
        GL11.glPopMatrix();
    }

    /**
     * Text fades out faster than the bar: it is gone at bar alpha 0.25 or less and at full
     * strength from 0.70, with smoothstep between. At bar alpha 0.5, t = 0.556, which smooths to
     * 0.583 and gives a text alpha of 0.29.
     */
    private static float worldTextAlpha(float barAlpha) {
        float t = clamp01((barAlpha - 0.25f) / 0.45f);
        t = t * t * (3.0f - 2.0f * t);
        return barAlpha * t;
    }

    /**
     * Elite mixes the primary 38% toward one gold and mini boss 56% toward another; other
     * categories keep the primary.
     */
    private static int frameAccent(int primary, byte category) {
        if (category == FactionBarConfig.ELITE) return mix(primary, 0xD8C56A, 0.38f);
        if (category == FactionBarConfig.MINI_BOSS) return mix(primary, 0xD7A849, 0.56f);
        return primary;
    }

    /**
     * Blends each RGB channel linearly by amount (clamped to 0..1), with rounding, and drops alpha
     * bits. Mixing 0x000000 and 0xFF0000 at 0.5 gives red 128.
     */
    private static int mix(int from, int to, float amount) {
        amount = clamp01(amount);
        int fr = (from >> 16) & 0xFF;
        int fg = (from >> 8) & 0xFF;
        int fb = from & 0xFF;
        int tr = (to >> 16) & 0xFF;
        int tg = (to >> 8) & 0xFF;
        int tb = to & 0xFF;
        int r = Math.round(fr + (tr - fr) * amount);
        int g = Math.round(fg + (tg - fg) * amount);
        int b = Math.round(fb + (tb - fb) * amount);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Fills an axis-aligned quad in the current matrix, swapping edges given in either order, with
     * the color unpacked from ARGB. Each call sets its own blend and texture state inside its own
     * RenderSafety guard and leaves the GL color white, so callers need not reset the color.
     */
    private static void floatRect(float left, float top, float right, float bottom, int argb) {
        RenderSafety.pushGlGuard();
        if (left > right) { float t = left; left = right; right = t; }
        if (top > bottom) { float t = top; top = bottom; bottom = t; }
        float a = ((argb >>> 24) & 0xFF) / 255.0f;
        float r = ((argb >> 16) & 0xFF) / 255.0f;
        float g = ((argb >> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(r, g, b, a);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(left, bottom);
        GL11.glVertex2f(right, bottom);
        GL11.glVertex2f(right, top);
        GL11.glVertex2f(left, top);
        GL11.glEnd();
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSafety.popGlGuard();
    }

    /**
     * Returns the banner state for a boss. On first sight it records the current phase and flash
     * serial without a banner, so only a later change shows one; any change of either value
     * restarts the 1900 ms banner.
     */
    private BossVisualState bossState(int id, ClientHealthBarModes.NpcState ns) {
        Integer key = Integer.valueOf(id);
        BossVisualState state = bossVisuals.get(key);
        long now = System.currentTimeMillis();
        if (state == null) {
            state = new BossVisualState();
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

    /**
     * True when the NPC's chat renderer holds a message posted within the last 10 seconds. It
     * reaches the private messages map of RenderChatMessages by reflection and reads its Long keys
     * as post times in millis, ignoring other keys. Any throwable, including a failed lookup,
     * returns false and clears the field; since the lookup is not retried, the check stays off
     * from then on.
     */
    private boolean hasVisibleChatBubble(EntityCustomNpc npc) {
        try {
            if (!(npc.messages instanceof RenderChatMessages)) return false;
            if (!chatMessageFieldResolved) {
                chatMessageFieldResolved = true;
                chatMessageTimes = RenderChatMessages.class.getDeclaredField("messages");
                chatMessageTimes.setAccessible(true);
            }
            if (chatMessageTimes == null) return false;
            Object holder = chatMessageTimes.get(npc.messages);
            if (!(holder instanceof Map)) return false;
            long now = System.currentTimeMillis();
            // Message map keys are the times the messages were posted.
            for (Object key : ((Map<?, ?>) holder).keySet()) {
                if (key instanceof Long && now - ((Long) key) <= CHAT_BUBBLE_LIFETIME_MS) return true;
            }
            return false;
        } catch (Throwable ignored) {
            chatMessageTimes = null;
            return false;
        }
    }

    /**
     * Removes holds whose last focused tick is earlier than the current tick.
     */
    private void pruneFocus(long worldTick) {
        Iterator<Map.Entry<Integer, Long>> it = focusUntil.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() < worldTick) it.remove();
        }
    }

    /**
     * Entries for NPCs not processed for over 12 seconds are removed, so an NPC that comes back
     * later starts fresh with no animation.
     */
    private void cleanup(long now) {
        Iterator<Map.Entry<Integer, DamageState>> states = damageStates.entrySet().iterator();
        while (states.hasNext()) {
            if (now - states.next().getValue().lastTouched > 12_000L) states.remove();
        }
        Iterator<Map.Entry<Integer, ShieldState>> shieldStatesIt = shieldStates.entrySet().iterator();
        while (shieldStatesIt.hasNext()) {
            if (now - shieldStatesIt.next().getValue().lastTouched > 12_000L) shieldStatesIt.remove();
        }
        Iterator<Map.Entry<Integer, BossVisualState>> boss = bossVisuals.entrySet().iterator();
        while (boss.hasNext()) {
            if (now - boss.next().getValue().lastTouched > 12_000L) boss.remove();
        }
    }

    /**
     * Full opacity up to max minus fade (fade floored at 1), zero at or beyond max, and smoothstep
     * between. With max 32 and fade 8 the fade starts at 24; at 30 blocks t = 0.25 and alpha is
     * about 0.156.
     */
    private static float fadeAlpha(float distance, float max, float fade) {
        float start = Math.max(0.0f, max - Math.max(1.0f, fade));
        if (distance <= start) return 1.0f;
        if (distance >= max) return 0.0f;
        float t = 1.0f - (distance - start) / (max - start);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Packs alpha 0..1 into the top byte, rounded and clamped, replacing any alpha already in rgb;
     * 0.5 gives 128.
     */
    private static int argb(int rgb, float alpha) {
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

    private static float clamp01(float value) {
        return value < 0.0f ? 0.0f : value > 1.0f ? 1.0f : value;
    }

    /**
     * Moves each channel toward 255 by amount and truncates, dropping alpha; 0x404040 at 0.5
     * becomes 64 + 95 = 159 per channel.
     */
    private static int lighten(int rgb, float amount) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        r = r + (int) ((255 - r) * amount);
        g = g + (int) ((255 - g) * amount);
        b = b + (int) ((255 - b) * amount);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Scales each channel by 1 - amount and truncates, dropping alpha; a channel of 100 at 0.5
     * becomes 50.
     */
    private static int darken(int rgb, float amount) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        r = (int) (r * (1.0f - amount));
        g = (int) (g * (1.0f - amount));
        b = (int) (b * (1.0f - amount));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * TEXT_OFF gives empty text, which skips drawing. TEXT_PERCENT rounds to a whole percent,
     * TEXT_CURRENT shows compact health, and any other value shows current / max.
     */
    private static String formatHp(byte hpText, float health, float max, float pct) {
        if (hpText == FactionBarConfig.TEXT_OFF) return "";
        if (hpText == FactionBarConfig.TEXT_PERCENT) return Math.round(pct * 100.0f) + "%";
        if (hpText == FactionBarConfig.TEXT_CURRENT) return compact(Math.round(health));
        return compact(Math.round(health)) + " / " + compact(Math.round(max));
    }

    /**
     * Works like formatHp, except that NUMBER_FULL prints whole numbers with no K or M suffix,
     * floored at 0.
     */
    private static String formatBossHp(NpcBossBarConfig cfg, float health, float max, float pct) {
        if (cfg == null) return "";
        if (cfg.hpText == FactionBarConfig.TEXT_OFF) return "";
        if (cfg.hpText == FactionBarConfig.TEXT_PERCENT) return Math.round(pct * 100.0f) + "%";
        boolean raw = cfg.numberFormat == NpcBossBarConfig.NUMBER_FULL;
        String current = raw ? String.valueOf(Math.max(0, Math.round(health))) : compact(Math.round(health));
        if (cfg.hpText == FactionBarConfig.TEXT_CURRENT) return current;
        String maximum = raw ? String.valueOf(Math.max(0, Math.round(max))) : compact(Math.round(max));
        return current + " / " + maximum;
    }

    /**
     * Numbers below 10000 print plainly, from 10000 as thousands with one decimal, and from a
     * million as millions. 12345 gives 12.3K, 20000 gives 20K and 1500000 gives 1.5M; negatives
     * show as 0.
     */
    private static String compact(int value) {
        value = Math.max(0, value);
        if (value >= 1000000) return oneDecimal(value / 1000000.0f) + "M";
        if (value >= 10000) return oneDecimal(value / 1000.0f) + "K";
        return String.valueOf(value);
    }

    /**
     * Rounds to tenths and drops a zero tenth: 12.96 rounds to 130 tenths and prints 13.
     */
    private static String oneDecimal(float value) {
        int scaled = Math.round(value * 10.0f);
        return scaled % 10 == 0 ? String.valueOf(scaled / 10) : (scaled / 10) + "." + (scaled % 10);
    }

    /**
     * Phases 1 to 10 use the table, larger values print as digits, and zero or less gives empty
     * text.
     */
    private static String roman(int value) {
        if (value <= 0) return "";
        String[] values = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return value <= 10 ? values[value] : String.valueOf(value);
    }

    /**
     * Animation state for one entity's health fill, written by updateDamage and its helpers.
     * Fractions are of max health; times ending in Ns come from nanoTime, the others are
     * wall-clock millis.
     */
    private static final class DamageState {
        float current, visual, delayed, lastDamage, healFrom, healTo, trailFrom, trailTo;
        long lastTouched, flashUntil, healUntil, pulseUntil;
        long trailStartNs, trailDurationNs, healStartNs, healDurationNs;
        boolean trailActive, healActive;
        int flashSerial;

        /**
         * Starts with every fraction at value and durations of 1 ns, so an easing step before any
         * real trail or heal cannot divide by zero.
         */
        DamageState(float value, long now, long nowNs) {
            current = visual = delayed = trailFrom = trailTo = healFrom = healTo = value;
            lastTouched = now;
            trailStartNs = healStartNs = nowNs;
            trailDurationNs = healDurationNs = 1L;
        }
    }

    /**
     * Shield state for updateShield: current is the shield fill and delayed its trailing edge,
     * both as fractions of the shield maximum.
     */
    private static final class ShieldState {
        float current;
        float delayed;
        float trailFrom;
        float trailTo;
        long lastTouched;
        long trailStartNs;
        long trailDurationNs;
        boolean trailActive;

        ShieldState(float value, long now, long nowNs) {
            current = delayed = trailFrom = trailTo = value;
            lastTouched = now;
            trailStartNs = nowNs;
            trailDurationNs = 1L;
        }
    }

    /**
     * Snapshot of one boss's resolved config, colors, animation states, distance and focus, taken
     * during the world pass and read by the overlay later in the frame. shield is null for tinted
     * native candidates.
     */
    private static final class BossCandidate {
        final EntityCustomNpc npc;
        final NpcBossBarConfig cfg;
        final ClientHealthBarModes.NpcState ns;
        final float pct;
        final DamageState ds;
        final ShieldState shield;
        final int primaryColor;
        final int damageColor;
        final float distance;
        final boolean focused;

        BossCandidate(EntityCustomNpc npc, NpcBossBarConfig cfg, ClientHealthBarModes.NpcState ns,
                      float pct, DamageState ds, ShieldState shield,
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

    /**
     * The last phase and flash serial seen for a boss, when its phase banner ends, and when it was
     * last used, for cleanup.
     */
    private static final class BossVisualState {
        int phase;
        int flashSerial;
        long bannerUntil;
        long lastTouched;
    }
}
