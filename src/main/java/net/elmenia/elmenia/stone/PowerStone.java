/*
 * Holds the fixed identifiers and numbers for the power stone: its power id and socket, entity tag
 * strings for its pulses, forcefield and nullified state, fx tag strings, a sound and a knockout
 * location, and the effect ids in NULLIFY_EFFECTS. The only behaviour is hasStone, which passes
 * POWER_ID and SOCKET to StoneAccess.
 */
package net.elmenia.elmenia.stone;

import net.elmenia.elmenia.DcIds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class PowerStone
{
  private PowerStone() {}

  public static final ResourceLocation POWER_ID = DcIds.POWER_STONE;
  public static final String SOCKET = "HH.Gauntlet.Socket.Power";

  public static final String TAG_NULLIFY_PULSE = "HH.Power.NullifyPulse";
  public static final String TAG_PUNCH_PULSE = "HH.Power.PunchPulse";
  public static final String TAG_FORCEFIELD = "HH.Power.Forcefield";

  public static final String TAG_NULLIFIED = "HH.Power.Nullified";

  public static final String FX_ARC = "HH.Fx.Arc";
  public static final String FX_EXPLOSION = "HH.Fx.Explosion";

  /**
   * NULLIFY_MS and NULLIFY_SECS give the same span in two units (8 seconds times 1000 is 8000
   * milliseconds), so changing one means changing the other to match.
   */
  public static final int NULLIFY_MS = 8000;
  public static final int NULLIFY_SECS = 8;
  public static final int PUNCH_RANGE = 8;
  public static final int NULLIFY_RANGE = 16;
  public static final int KO_SECS = 8;

  public static final ResourceLocation SOUND = ResourceLocation.fromNamespaceAndPath("hawksheroes", "hawksheroes.power_stone");
  public static final ResourceLocation KNOCKOUT = ResourceLocation.fromNamespaceAndPath("hawksheroes", "knockout");

  public static final String[] NULLIFY_EFFECTS = {
    "hawksheroes:genetic_dampening",
    "hawksheroes:tech_dampening",
    "hawksheroes:speed_force_dampening",
    "hawksheroes:solar_dampening",
    "hawksheroes:metaphysical_dampening",
    "hawksheroes:power_dampen",
    "hawksheroes:universal_null",
    "dampened:dampen", "dampened:genetic", "dampened:magic",
    "dampened:code", "dampened:emp", "dampened:kryptonite",
    "dampened:dark_matter", "dampened:univirus", "renox:dampened"
  };

  public static boolean hasStone(LivingEntity player)
  {
    return StoneAccess.hasStone(player, POWER_ID, SOCKET);
  }
}
