/*
 * Decides whether an entity, entity type or type id is in a fixed set of ids in the "minecraft"
 * namespace. An EntityType's id comes from the Forge entity type registry. Each overload returns
 * false for null input and for any id outside the set, including every type in another namespace.
 */
package net.elmenia.elmenia.stone;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Built-in vanilla mobs that Mind Stone may take as thralls.
 */
public final class MindThrallTypes {
    private MindThrallTypes() {}

    /**
     * Set.of builds an immutable set and throws at class initialisation if any id repeats; lookups
     * use ResourceLocation equality.
     */
    public static final Set<ResourceLocation> IDS = Set.of(
        id("zombie"), id("husk"), id("drowned"), id("zombified_piglin"),
        id("skeleton"), id("stray"), id("wither_skeleton"),
        id("spider"), id("cave_spider"), id("silverfish"), id("endermite"),
        id("creeper"), id("enderman"), id("witch"), id("phantom"),
        id("blaze"), id("ghast"), id("magma_cube"), id("slime"),
        id("guardian"), id("elder_guardian"), id("shulker"),
        id("pillager"), id("vindicator"), id("evoker"), id("vex"),
        id("ravager"), id("piglin"), id("piglin_brute"), id("hoglin"),
        id("zoglin"), id("warden"), id("iron_golem"), id("snow_golem"),
        id("wolf"), id("cat"), id("ocelot"), id("bee"), id("polar_bear"),
        id("llama"), id("trader_llama"), id("panda"), id("fox"),
        id("goat"), id("cow"), id("pig"), id("sheep"), id("chicken"),
        id("rabbit"), id("horse"), id("donkey"), id("mule"), id("camel"),
        id("dolphin"), id("squid"), id("glow_squid"), id("bat"),
        id("parrot"), id("axolotl"), id("frog"), id("turtle"),
        id("strider"), id("sniffer")
    );

    public static boolean isThrallType(Entity entity) {
        return entity != null && isThrallType(entity.m_6095_());
    }

    public static boolean isThrallType(EntityType<?> type) {
        if (type == null) return false;
        // A type with no registry key yields null and so is rejected.
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null && IDS.contains(key);
    }

    public static boolean isThrallType(ResourceLocation typeId) {
        return typeId != null && IDS.contains(typeId);
    }

    private static ResourceLocation id(String path) {
        // Each id becomes "minecraft:<path>".
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }
}
