/*
 * Runs the reality stone's cloak, theft and bubble-ward behaviour for one player from a single
 * tick entry, tickCloakAndSteal. While the cloaked tag is present, the main-hand item and four
 * armor pieces move into a stash kept both in a UUID map and in persistent data, and they return
 * once the tag is gone. A steal-pulse tag triggers one theft of a random item from the player in
 * the look ray. The bubble-ward tag is mirrored into a persisted flag that hasBubbleWard reads,
 * and losing the stone clears all of this state and returns the gear.
 */
package net.elmenia.elmenia.stone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.elmenia.elmenia.util.LookRay;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class RealityAbilities
{
  private RealityAbilities() {}

  /**
   * Armor copies are indexed 0 to 3 as feet, legs, chest, head; empty slots hold an empty stack so
   * save and restore use the same indexes.
   */
  private record CloakStash(ItemStack main, ItemStack[] armor) {}

  /**
   * The stash is held in memory and keyed by player UUID. It is also saved in persistent data
   * beside the stashed flag, so after a restart restore reads it from there.
   */
  private static final Map<UUID, CloakStash> CLOAK_STASH = new ConcurrentHashMap<>();
  private static final Random RNG = new Random();

  public static void tickCloakAndSteal(ServerPlayer sp)
  {
    if (sp == null) return;
    // Cloak sync runs before the stone check and is keyed on the persisted stashed flag, so gear
    // is stashed once per cloak and restored once after it.
    if (sp.m_19880_().contains(RealityStone.TAG_CLOAKED))
    {
      if (!sp.getPersistentData().m_128471_(RealityStone.NBT_CLOAK_STASHED))
        stashVisibleGear(sp);
    }
    else 
      if (sp.getPersistentData().m_128471_(RealityStone.NBT_CLOAK_STASHED))
        restoreVisibleGear(sp);

    // Without the stone all state is torn down; a player who is still cloaked loses the tag and
    // gets the gear back on this same tick, even if it was stashed just above.
    if (!RealityStone.hasStone(sp))
    {
      sp.m_20137_(RealityStone.TAG_STEAL_PULSE);
      sp.m_20137_(RealityStone.TAG_BUBBLE_WARD);
      sp.getPersistentData().m_128473_(RealityStone.NBT_BUBBLE_WARD);
      if (sp.m_19880_().contains(RealityStone.TAG_CLOAKED))
      {
        sp.m_20137_(RealityStone.TAG_CLOAKED);
        restoreVisibleGear(sp);
      }
      return;
    }

    if (sp.m_19880_().contains(RealityStone.TAG_STEAL_PULSE))
    {
      // The pulse tag is removed before the theft, so each pulse leads to one doSteal call.
      sp.m_20137_(RealityStone.TAG_STEAL_PULSE);
      doSteal(sp);
    }

    if (sp.m_19880_().contains(RealityStone.TAG_BUBBLE_WARD))
    {
      sp.getPersistentData().m_128379_(RealityStone.NBT_BUBBLE_WARD, true);
      // The action-bar notice is shown once every 20 ticks, not on every tick.
      if (sp.f_19797_ % 20 == 0)
        sp.m_5661_(Component.m_237113_("Bubble Ward \u2014 attacks become bubbles")
          .m_130938_(s -> s.m_178520_(0x55FFFF)), true);
    }
    else 
      if (sp.getPersistentData().m_128471_(RealityStone.NBT_BUBBLE_WARD))
        sp.getPersistentData().m_128473_(RealityStone.NBT_BUBBLE_WARD);
  }

  public static boolean hasBubbleWard(ServerPlayer player)
  {
    // Either the live tag or the persisted flag counts. With the stone, the flag is cleared on a
    // tick after the tag has gone; without it, with the tag.
    return player.m_19880_().contains(RealityStone.TAG_BUBBLE_WARD)
      || player.getPersistentData().m_128471_(RealityStone.NBT_BUBBLE_WARD);
  }

  /**
   * Copies each slot and then empties it, writes the stash to the map and to persistent data under
   * Main and Armor0 to Armor3, and sets the stashed flag so later ticks skip stashing.
   */
  private static void stashVisibleGear(ServerPlayer sp)
  {
    ItemStack main = sp.m_21205_();
    ItemStack mainCopy = ItemStack.f_41583_;
    if (!main.m_41619_())
    {
      mainCopy = main.m_41777_();
      sp.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
    ItemStack[] armor = new ItemStack[4];
    EquipmentSlot[] slots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    for (int i = 0; i < 4; i++)
    {
      ItemStack arm = sp.m_6844_(slots[i]);
      if (!arm.m_41619_())
      {
        armor[i] = arm.m_41777_();
        sp.m_8061_(slots[i], ItemStack.f_41583_);
      }
      else 
        armor[i] = ItemStack.f_41583_;
    }
    CLOAK_STASH.put(sp.m_20148_(), new CloakStash(mainCopy, armor));
    CompoundTag saved = new CompoundTag();
    saved.m_128365_("Main", mainCopy.m_41739_(new CompoundTag()));
    for (int i = 0; i < 4; i++)
      saved.m_128365_("Armor" + i, armor[i].m_41739_(new CompoundTag()));
    sp.getPersistentData().m_128365_(RealityStone.NBT_CLOAK_STASH, saved);
    sp.getPersistentData().m_128379_(RealityStone.NBT_CLOAK_STASHED, true);
  }

  private static void restoreVisibleGear(ServerPlayer sp)
  {
    // The in-memory entry takes priority, and the saved compound is only decoded when the map has
    // nothing for this UUID.
    CloakStash stash = CLOAK_STASH.remove(sp.m_20148_());
    if (stash == null && sp.getPersistentData().m_128441_(RealityStone.NBT_CLOAK_STASH))
    {
      CompoundTag saved = sp.getPersistentData().m_128469_(RealityStone.NBT_CLOAK_STASH);
      ItemStack[] armor = new ItemStack[4];
      for (int i = 0; i < 4; i++)
        armor[i] = ItemStack.m_41712_(saved.m_128469_("Armor" + i));
      stash = new CloakStash(ItemStack.m_41712_(saved.m_128469_("Main")), armor);
    }
    // Both keys are cleared before the null check, so a player with nothing to restore still loses
    // the stashed flag and the tick stops calling here.
    sp.getPersistentData().m_128473_(RealityStone.NBT_CLOAK_STASH);
    sp.getPersistentData().m_128473_(RealityStone.NBT_CLOAK_STASHED);
    if (stash == null) return;

    if (!stash.main.m_41619_())
    {
      // A piece goes back into its slot only if that slot is empty now; otherwise it is added to
      // the inventory, and m_36176_ receives it when the add returns false.
      if (sp.m_21205_().m_41619_())
        sp.m_21008_(InteractionHand.MAIN_HAND, stash.main);
      else 
        if (!sp.m_150109_().m_36054_(stash.main))
          sp.m_36176_(stash.main, false);
    }
    EquipmentSlot[] slots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    for (int i = 0; i < 4; i++)
    {
      ItemStack saved = stash.armor[i];
      if (saved == null || saved.m_41619_()) continue;
      if (sp.m_6844_(slots[i]).m_41619_())
        sp.m_8061_(slots[i], saved);
      else 
        if (!sp.m_150109_().m_36054_(saved))
          sp.m_36176_(saved, false);
    }
  }

  private static void doSteal(ServerPlayer sp)
  {
    ServerPlayer target = LookRay.lookPlayer(sp, RealityStone.STEAL_RANGE);
    if (target == null)
    {
      sp.m_5661_(Component.m_237113_("Matter Theft: look at a player")
        .m_130938_(s -> s.m_178520_(0xAAAAAA)), true);
      return;
    }

    List<Integer> slots = new ArrayList<>();
    // At most the first 41 slots are scanned, or fewer if the container is smaller.
    int size = Math.min(41, target.m_150109_().m_6643_());
    for (int i = 0; i < size; i++)
    {
      ItemStack st = target.m_150109_().m_8020_(i);
      if (st.m_41619_()) continue;

      // If itemId throws, the id stays empty, contains neither substring, and the item remains
      // eligible; ids containing both substrings are never picked.
      String id = "";
      try
      {
        id = itemId(st);
      }
      catch (Throwable ignored)
      {
        id = "";
      }
      if (id.contains("hawksheroes:") && id.contains("_stone")) continue;

      slots.add(i);
    }

    if (slots.isEmpty())
    {
      sp.m_5661_(Component.m_237113_("Nothing to steal")
        .m_130938_(s -> s.m_178520_(0xAAAAAA)), true);
      return;
    }

    // The pick is uniform over the eligible indexes: with eligible slots [3, 7, 12] and nextInt(3)
    // returning 1, slot 7 is taken.
    int pick = slots.get(RNG.nextInt(slots.size()));
    // The stack is copied before the target's slot is emptied; the thief gets a further copy,
    // added to the inventory or passed to m_36176_ if the add fails.
    ItemStack stolen = target.m_150109_().m_8020_(pick).m_41777_();
    target.m_150109_().m_6836_(pick, ItemStack.f_41583_);

    if (stolen.m_41619_())
    {
      sp.m_5661_(Component.m_237113_("Theft failed")
        .m_130938_(s -> s.m_178520_(0xFF5555)), true);
      return;
    }

    if (!sp.m_150109_().m_36054_(stolen.m_41777_()))
      sp.m_36176_(stolen.m_41777_(), false);

    String itemName = itemId(stolen);
    sp.m_213846_(Component.m_237113_("Stole " + itemName + " from " + target.m_36316_().getName())
      .m_130938_(s -> s.m_178520_(0xFF5555)));
    target.m_213846_(Component.m_237113_("Something was rewritten out of your inventory\u2026")
      .m_130938_(s -> s.m_178520_(0xAA0000)));

    sp.m_20049_(RealityStone.FX_SMOKE);
    target.m_20049_(RealityStone.FX_SMOKE);
    sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
      SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 1.4F);
  }

  /**
   * Returns the registry key as a string, or the string form of Items.f_41852_ when the registry
   * has no key for the item.
   */
  private static String itemId(ItemStack st)
  {
    Item item = st.m_41720_();
    ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
    return key != null ? key.toString() : Items.f_41852_.toString();
  }
}
