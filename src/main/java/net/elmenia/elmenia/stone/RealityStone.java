/*
 * Gathers the reality stone's constants: the power id and socket that hasStone passes to
 * StoneAccess, entity tag strings, persistent-data keys, and ranges and timings. RealityAbilities
 * uses the cloak, steal and bubble-ward names with STEAL_RANGE, and RealityWarp uses the distort,
 * rewrite and warp names with the radii, DISTORT_INTERVAL and REWRITE_DURATION.
 */
package net.elmenia.elmenia.stone;

import net.elmenia.elmenia.DcIds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class RealityStone
{
  private RealityStone() {}

  public static final ResourceLocation POWER_ID = DcIds.REALITY_STONE;
  public static final String SOCKET = "HH.Gauntlet.Socket.Reality";

  public static final String TAG_CLOAKED = "HH.Reality.Cloaked";
  public static final String TAG_STEAL_PULSE = "HH.Reality.StealPulse";
  public static final String TAG_BUBBLE_WARD = "HH.Reality.BubbleWard";
  public static final String TAG_DISTORTING = "HH.Reality.Distorting";
  public static final String TAG_REWRITE_PULSE = "HH.Reality.RewritePulse";
  public static final String TAG_KEEP_WARP = "HH.Reality.KeepWarp";

  public static final String FX_SMOKE = "HH.Fx.Smoke";
  public static final String FX_SPARK = "HH.Fx.Spark";
  public static final String FX_ARC = "HH.Fx.Arc";

  public static final String NBT_CLOAK_STASHED = "HHRealityCloakStashed";
  public static final String NBT_CLOAK_STASH = "HHRealityCloakStash";
  public static final String NBT_BUBBLE_WARD = "HHRealityBubbleWard";
  public static final String NBT_WARPED = "HHRealityWarped";
  public static final String NBT_WARP_TICKS = "HHRealityWarpTicks";
  public static final String NBT_REWRITE = "HHRealityRewrite";
  public static final String NBT_WAS_WIELDING = "HHRealityWasWielding";

  public static final int STEAL_RANGE = 8;
  public static final double WARP_RADIUS = 14.0D;
  public static final double REWRITE_RADIUS = 14.0D;
  /**
   * Distortion fires only on ticks whose count is a multiple of this value, so 6 gives at most one
   * pass every six ticks.
   */
  public static final int DISTORT_INTERVAL = 6;
  /**
   * This is 160 countdown steps; RealityWarp divides it by 20 and reports 8 seconds in its chat
   * message.
   */
  public static final int REWRITE_DURATION = 20 * 8;
  public static final int CAMERA_RANGE = 12;

  public static boolean hasStone(LivingEntity player)
  {
    return StoneAccess.hasStone(player, POWER_ID, SOCKET);
  }
}
