/*
 * Applies and times random body-scale distortions on living entities around a player who holds the
 * reality stone. In tickPlayer, a distorting tag warps nearby targets every few ticks, and a
 * rewrite-pulse tag gives each target a longer-lasting tiny or huge shape plus damage. Every warp
 * records a countdown in WARP_TICKS and in the entity's persistent data. processExpired steps each
 * countdown down and calls clearWarp at zero to reset scales and flags, and losing the stone
 * clears warps within 18 once, through the was-wielding flag.
 */
package net.elmenia.elmenia.stone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.compat.DcPehkui;
import net.elmenia.elmenia.util.AoETargets;
import net.elmenia.elmenia.util.LookRay;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RealityWarp
{
  private RealityWarp() {}

  /**
   * Holds the remaining countdown for each warped entity UUID, mirrored into NBT_WARP_TICKS; only
   * clearWarp and processExpired remove entries.
   */
  private static final Map<UUID, Integer> WARP_TICKS = new ConcurrentHashMap<>();

  public static void processExpired(MinecraftServer server)
  {
    if (server == null) return;
    // Iterates over a copy of the keys because clearWarp and the remove below change the map
    // during the loop.
    for (UUID key : new ArrayList<>(WARP_TICKS.keySet()))
    {
      Integer left = WARP_TICKS.get(key);
      if (left == null) continue;
      left = left - 1;
      // Each call is one step: an entry stored at 50 survives 49 calls and is cleared on the 50th.
      if (left > 0)
      {
        WARP_TICKS.put(key, left);
        Entity still = LookRay.findByUuid(server, key);
        if (still != null) still.getPersistentData().m_128405_(RealityStone.NBT_WARP_TICKS, left);
        continue;
      }
      Entity expired = LookRay.findByUuid(server, key);
      // If the server cannot find the entity, only its map entry is dropped and no scale reset is
      // done.
      if (expired != null) clearWarp(expired, server);
      else 
        WARP_TICKS.remove(key);
    }
  }

  public static void tickPlayer(ServerPlayer player)
  {
    if (player == null) return;
    MinecraftServer server = player.m_20194_();

    if (!RealityStone.hasStone(player))
    {
      player.m_20137_(RealityStone.TAG_DISTORTING);
      // The was-wielding flag is set on every tick while the stone is held, so this cleanup runs
      // once after the stone is lost, not on every tick.
      if (player.getPersistentData().m_128471_(RealityStone.NBT_WAS_WIELDING))
      {
        player.getPersistentData().m_128473_(RealityStone.NBT_WAS_WIELDING);
        for (Entity ent : AoETargets.targets(player, 18.0D))
          clearWarp(ent, server);
      }
      return;
    }
    player.getPersistentData().m_128379_(RealityStone.NBT_WAS_WIELDING, true);

    RandomSource rng = player.m_9236_().m_213780_();

    if (player.m_19880_().contains(RealityStone.TAG_DISTORTING) && (player.f_19797_ % RealityStone.DISTORT_INTERVAL) == 0)
    {
      List<Entity> targets = AoETargets.targets(player, RealityStone.WARP_RADIUS);
      for (Entity te : targets)
      {
        if (!(te instanceof LivingEntity lv)) continue;
        // Targets under an active rewrite are skipped, so a distortion pass cannot replace the
        // rewrite's shape and its 160-step countdown with a 50-step one.
        if (isUnderRewrite(lv)) continue;

        applyKnowhereWarp(lv, rng);
        // Each pass resets the countdown to 50, so a target that stays in range keeps being
        // refreshed; removing NBT_REWRITE drops a flag that no longer has a live countdown.
        trackWarp(lv, 50);
        lv.getPersistentData().m_128473_(RealityStone.NBT_REWRITE);
        lv.m_20049_(RealityStone.FX_SMOKE);
      }
      // The count covers every entity AoETargets returned, including non-living and skipped ones.
      player.m_5661_(Component.m_237113_("Distorting reality\u2026 " + targets.size() + " target(s)")
        .m_130938_(s -> s.m_178520_(0xFF5555)), true);
    }

    if (player.m_19880_().contains(RealityStone.TAG_REWRITE_PULSE))
    {
      player.m_20137_(RealityStone.TAG_REWRITE_PULSE);

      List<Entity> targets = AoETargets.targets(player, RealityStone.REWRITE_RADIUS);
      int count = 0;
      for (Entity re : targets)
      {
        if (!(re instanceof LivingEntity live)) continue;

        // The random warp runs first and then width and height are overwritten, so its visibility,
        // motion and jump values stay, except that huge non-players get motion 0.15.
        applyKnowhereWarp(live, rng);

        // Tiny and huge are equally likely: tiny gives each axis 0.10 up to below 0.25, and huge
        // gives 2.6 up to below 4.0.
        if (rng.m_188499_())
        {
          float tinyW = 0.10F + rng.m_188501_() * 0.15F;
          float tinyH = 0.10F + rng.m_188501_() * 0.15F;
          DcPehkui.setById(live, "pehkui:width", tinyW);
          DcPehkui.setById(live, "pehkui:height", tinyH);
        }
        else 
        {
          float hugeW = 2.6F + rng.m_188501_() * 1.4F;
          float hugeH = 2.6F + rng.m_188501_() * 1.4F;
          DcPehkui.setById(live, "pehkui:width", hugeW);
          DcPehkui.setById(live, "pehkui:height", hugeH);
          if (!(live instanceof ServerPlayer)) DcPehkui.setById(live, "pehkui:motion", 0.15F);
        }

        DcPehkui.ensureBaseOne(live);
        DcPehkui.resetCombat(live);

        // Starts a 160-step countdown and sets NBT_REWRITE, which isUnderRewrite checks to protect
        // the target from distortion passes.
        trackRewrite(live, RealityStone.REWRITE_DURATION);
        count++;

        live.m_20049_(RealityStone.FX_ARC);
        live.m_6469_(live.m_269291_().m_269425_(), 10.0F);
      }

      int secs = RealityStone.REWRITE_DURATION / 20;
      player.m_213846_(Component.m_237113_("Matter Rewrite: " + count + " target(s) warped for " + secs + "s \u2014 then reality snaps back.")
        .m_130938_(s -> s.m_178520_(0xFF5555)));
      player.m_20049_(RealityStone.FX_ARC);
    }
  }

  private static boolean isUnderRewrite(LivingEntity lv)
  {
    UUID key = lv.m_20148_();
    return lv.getPersistentData().m_128471_(RealityStone.NBT_REWRITE)
      && WARP_TICKS.containsKey(key)
      && WARP_TICKS.get(key) > 0;
  }

  /**
   * Overwrites any existing countdown for this UUID.
   */
  private static void trackWarp(LivingEntity lv, int duration)
  {
    WARP_TICKS.put(lv.m_20148_(), duration);
    lv.getPersistentData().m_128379_(RealityStone.NBT_WARPED, true);
    lv.getPersistentData().m_128405_(RealityStone.NBT_WARP_TICKS, duration);
  }

  private static void trackRewrite(LivingEntity lv, int duration)
  {
    trackWarp(lv, duration);
    lv.getPersistentData().m_128379_(RealityStone.NBT_REWRITE, true);
    lv.m_20049_(RealityStone.TAG_KEEP_WARP);
  }

  /**
   * Resets scales through DcPehkui, then removes the map entry, the three persisted keys and the
   * keep-warp tag.
   */
  private static void clearWarp(Entity entity, MinecraftServer server)
  {
    if (entity == null) return;
    UUID key = entity.m_20148_();
    DcPehkui.resetVisual(entity);
    DcPehkui.ensureBaseOne(entity);
    DcPehkui.resetCombat(entity);
    WARP_TICKS.remove(key);
    entity.getPersistentData().m_128473_(RealityStone.NBT_WARPED);
    entity.getPersistentData().m_128473_(RealityStone.NBT_WARP_TICKS);
    entity.getPersistentData().m_128473_(RealityStone.NBT_REWRITE);
    entity.m_20137_(RealityStone.TAG_KEEP_WARP);
    entity.m_20049_(RealityStone.FX_SMOKE);
  }

  /**
   * Rolls one of five shapes: 0 is wide and flat (width 2.2 to 3.1, height 0.2 to 0.4), 1 is thin
   * and tall, 2 is small and faint, 3 is large, and 4 mixes both axes from 0.3 to 2.1, with upper
   * bounds exclusive. Motion and jump are lowered only for non-players, and visibility, motion and
   * jump are written only when they differ from 1.0.
   */
  private static void applyKnowhereWarp(LivingEntity lv, RandomSource rng)
  {
    boolean isPlayer = lv instanceof ServerPlayer;
    DcPehkui.ensureBaseOne(lv);

    int roll = rng.m_188503_(5);

    float w = 1.00F, h = 1.00F, vis = 1.00F, mot = 1.00F, jump = 1.00F;

    if (roll == 0)
    {
      w = 2.2F + rng.m_188501_() * 0.9F;
      h = 0.2F + rng.m_188501_() * 0.2F;
    }
    else 
      if (roll == 1)
      {
        w = 0.15F + rng.m_188501_() * 0.15F;
        h = 2.2F + rng.m_188501_() * 1.0F;
      }
      else 
        if (roll == 2)
        {
          w = 0.25F + rng.m_188501_() * 0.2F;
          h = 0.25F + rng.m_188501_() * 0.2F;
          vis = 0.10F + rng.m_188501_() * 0.25F;
          if (!isPlayer) mot = 0.12F;
        }
        else 
          if (roll == 3)
          {
            w = 1.8F + rng.m_188501_() * 1.0F;
            h = 1.8F + rng.m_188501_() * 1.0F;
            if (!isPlayer)
            {
              mot = 0.05F;
              jump = 0.08F;
            }
          }
          else 
          {
            w = 0.3F + rng.m_188501_() * 1.8F;
            h = 0.3F + rng.m_188501_() * 1.8F;
            if (!isPlayer) mot = 0.2F + rng.m_188501_() * 0.4F;
          }

    DcPehkui.setById(lv, "pehkui:width", w);
    DcPehkui.setById(lv, "pehkui:height", h);
    if (vis != 1.0F) DcPehkui.setById(lv, "pehkui:visibility", vis);
    if (mot != 1.0F) DcPehkui.setById(lv, "pehkui:motion", mot);
    if (jump != 1.0F) DcPehkui.setById(lv, "pehkui:jump_height", jump);

    DcPehkui.resetCombat(lv);
  }
}
