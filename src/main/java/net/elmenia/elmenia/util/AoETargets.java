/*
 * Collects the alive, non-junk entities within a spherical radius of a caster for area powers.
 * targets first queries a cube inflated by the radius, then the server level's player list, and
 * both go through push, which drops nulls, the caster, dead or junk entities, repeated UUIDs and
 * anything beyond the Euclidean radius. livingTargets narrows that result to alive LivingEntity
 * instances.
 */
package net.elmenia.elmenia.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class AoETargets {
    private AoETargets() {}

    public static final String TAG_CASTER = "HH.AoE.Caster";

    /** Entities we never want to target for damage / debuff AoE. */
    public static boolean isJunk(Entity entity) {
        if (entity == null) return true;
        EntityType<?> t = entity.getType();
        // Items, orbs, armor stands, arrows, effect clouds and firework rockets are rejected; a
        // null entity also counts as junk.
        return t == EntityType.ITEM
                || t == EntityType.EXPERIENCE_ORB
                || t == EntityType.ARMOR_STAND
                || t == EntityType.ARROW
                || t == EntityType.SPECTRAL_ARROW
                || t == EntityType.AREA_EFFECT_CLOUD
                || t == EntityType.FIREWORK_ROCKET;
    }

    /** Same check for places that only have a string type id. */
    public static boolean isJunk(String typeId) {
        if (typeId == null) return true;
        // Mirrors the EntityType checks using namespaced id strings; null counts as junk.
        return switch (typeId) {
            case "minecraft:item",
                 "minecraft:experience_orb",
                 "minecraft:armor_stand",
                 "minecraft:arrow",
                 "minecraft:spectral_arrow",
                 "minecraft:area_effect_cloud",
                 "minecraft:firework_rocket" -> true;
            default -> false;
        };
    }

    public static List<Entity> targets(LivingEntity caster, double radius) {
        List<Entity> out = new ArrayList<>();
        // Returns an empty list for a null caster, a radius of zero or less, or a client-side
        // level.
        if (caster == null || radius <= 0 || caster.level().isClientSide) return out;
        Set<UUID> seen = new HashSet<>();
        // The box is a cube, and push applies the sphere: an entity offset (20, 20, 0) with radius
        // 24 is in the box but at about 28.3 blocks is dropped.
        AABB box = caster.getBoundingBox().inflate(radius);
        for (Entity ent : caster.level().getEntities(caster, box, e -> true)) {
            push(caster, radius, ent, seen, out);
        }
        /* Also check the level's players directly; duplicates are skipped by UUID */
        if (caster.level() instanceof ServerLevel srv) {
            for (ServerPlayer p : srv.players()) {
                push(caster, radius, p, seen, out);
            }
        }
        return out;
    }

    /** Equivalent to {@link #targets} but filtered to LivingEntity and alive. */
    public static List<LivingEntity> livingTargets(LivingEntity caster, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : targets(caster, radius)) {
            if (e instanceof LivingEntity le && le.isAlive()) out.add(le);
        }
        return out;
    }

    private static void push(LivingEntity caster, double radius, Entity ent,
                             Set<UUID> seen, List<Entity> out) {
        if (ent == null || ent == caster || !ent.isAlive()) return;
        if (isJunk(ent)) return;
        UUID id = ent.getUUID();
        // The UUID is marked seen before the distance test, which is fine because a second check
        // of the same entity gives the same distance.
        if (!seen.add(id)) return;
        // Distance is measured between entity positions (feet), not bounding-box centres.
        double dist = Math.sqrt(Math.pow(ent.getX() - caster.getX(), 2)
                + Math.pow(ent.getY() - caster.getY(), 2)
                + Math.pow(ent.getZ() - caster.getZ(), 2));
        if (dist > radius) return;
        out.add(ent);
    }
}
