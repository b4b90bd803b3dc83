/*
 * Finds single targets along a viewer's look. lookTarget and thinBeamTarget both try an exact
 * entity raycast through clipEntity first and, on a miss, fall back to scanning entities in a cube
 * of side about twice the range around the viewer. The lookTarget fallback keeps the entity whose
 * direction has the highest cosine with the look above 0.88, while the thinBeamTarget fallback
 * keeps the nearest entity whose centre lies close to the ray. findByUuid and findByUuidAny walk
 * the server's levels in order and return the first match.
 */
package net.elmenia.elmenia.util;

import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Crosshair / nearest-along-look entity finders for single-target powers, plus UUID lookups. */
public final class LookRay {
    private LookRay() {}

    /** First non-junk entity along the viewer's look within {@code range}: entity raycast first, then a look-dot cone (0.88). */
    @Nullable
    public static Entity lookTarget(LivingEntity viewer, double range) {
        return lookTarget(viewer, range, e -> !AoETargets.isJunk(e));
    }

    /** lookTarget with a caller predicate. */
    @Nullable
    public static Entity lookTarget(LivingEntity viewer, double range, Predicate<Entity> filter) {
        if (viewer == null || range <= 0D) return null;
        Entity traced = clipEntity(viewer, range, filter);
        if (traced != null) return traced;
        // A cosine above 0.88 means the target lies within about 28 degrees of the look direction.
        return bestDotTarget(viewer, range, filter, 0.88D);
    }

    /** ServerPlayer variant of lookTarget. */
    @Nullable
    public static ServerPlayer lookPlayer(LivingEntity viewer, double range) {
        // The predicate keeps only server players other than the viewer, so the cast below
        // succeeds whenever hit is not null.
        Entity hit = lookTarget(viewer, range, e -> e instanceof ServerPlayer && e != viewer);
        return hit instanceof ServerPlayer sp ? sp : null;
    }

    /** Beam target: entity raycast first, then the nearest entity whose centre lies within a fixed world-space thickness of the look ray. Whiff → null. */
    @Nullable
    public static Entity thinBeamTarget(LivingEntity viewer, double range, double thickness) {
        if (viewer == null || range <= 0D) return null;
        Predicate<Entity> filter = e -> !AoETargets.isJunk(e);
        Entity traced = clipEntity(viewer, range, filter);
        if (traced != null) return traced;
        Entity best = null;
        // Starts beyond the range so the first candidate that passes the checks always beats it.
        double bestAlong = range + 1D;
        Vec3 eye = viewer.getEyePosition(1f);
        Vec3 look = viewer.getLookAngle();
        AABB box = viewer.getBoundingBox().inflate(range);
        for (Entity ent : viewer.level().getEntities(viewer, box, e -> true)) {
            if (ent == null || ent == viewer || !ent.isAlive() || !filter.test(ent)) continue;
            double cx = ent.getX(), cy = ent.getY() + ent.getBbHeight() * 0.5D, cz = ent.getZ();
            double dx = cx - eye.x, dy = cy - eye.y, dz = cz - eye.z;
            // Projection of the centre offset onto the unit look vector, which gives the distance
            // along the ray.
            double along = dx * look.x + dy * look.y + dz * look.z;
            // Skips entities behind the eye, within 0.5 blocks of it along the ray, or past the
            // range.
            if (along < 0.5D || along > range) continue;
            // Closest point on the ray to the entity centre; side is the perpendicular distance
            // from it.
            double px = eye.x + look.x * along, py = eye.y + look.y * along, pz = eye.z + look.z * along;
            double side = Math.sqrt((cx - px) * (cx - px) + (cy - py) * (cy - py) + (cz - pz) * (cz - pz));
            // Wide entities get a larger allowance: with thickness 0.65 and width 1.4, the radius
            // is max(0.65, 0.77) = 0.77.
            double radius = Math.max(thickness, ent.getBbWidth() * 0.55D);
            // The winner is the nearest entity along the ray, not the one closest to the ray's
            // axis.
            if (side <= radius && along < bestAlong) {
                bestAlong = along;
                best = ent;
            }
        }
        return best;
    }

    /** Entity raycast along the look vector up to {@code range}. */
    @Nullable
    private static Entity clipEntity(LivingEntity viewer, double range, Predicate<Entity> filter) {
        Vec3 eye = viewer.getEyePosition(1f);
        Vec3 end = eye.add(viewer.getLookAngle().scale(range));
        // Candidate box swept along the look and padded by one block, so entities that overlap the
        // ray edge are considered.
        AABB box = viewer.getBoundingBox().expandTowards(viewer.getLookAngle().scale(range)).inflate(1.0D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                viewer.level(), viewer, eye, end, box,
                e -> e != viewer && e.isAlive() && filter.test(e), 0f);
        if (hit != null && hit.getType() == HitResult.Type.ENTITY) return hit.getEntity();
        return null;
    }

    /** Entity (or player) whose direction from the eye has the highest dot product with the look vector above {@code minDot}. Uses entity centre (y + height/2). */
    @Nullable
    private static Entity bestDotTarget(LivingEntity viewer, double range, Predicate<Entity> filter, double minDot) {
        Entity best = null;
        Vec3 eye = viewer.getEyePosition(1f);
        Vec3 look = viewer.getLookAngle();
        // Starting at minDot means a candidate must strictly exceed it to be chosen.
        double bestDot = minDot;
        AABB box = viewer.getBoundingBox().inflate(range);
        for (Entity ent : viewer.level().getEntities(viewer, box, e -> true)) {
            if (ent == null || ent == viewer || !ent.isAlive() || !filter.test(ent)) continue;
            double dx = ent.getX() - eye.x;
            double dy = (ent.getY() + ent.getBbHeight() * 0.5D) - eye.y;
            double dz = ent.getZ() - eye.z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Entities under 0.5 blocks away or beyond the range are skipped, which also avoids
            // dividing by a near-zero distance.
            if (dist < 0.5D || dist > range) continue;
            double inv = 1.0D / dist;
            // Cosine between the look and the direction to the entity: an entity 10 blocks ahead
            // and 3 to the side is about 10.44 away, giving about 0.958, which passes 0.88.
            double dot = dx * inv * look.x + dy * inv * look.y + dz * inv * look.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = ent;
            }
        }
        /* Also check the level's players directly */
        if (viewer.level() instanceof ServerLevel sl) {
            // A player already seen in the first loop has the same dot, so the strict comparison
            // leaves the current best unchanged.
            for (Player p : sl.players()) {
                if (p == viewer || !p.isAlive() || !filter.test(p)) continue;
                double dx = p.getX() - eye.x;
                double dy = (p.getY() + p.getBbHeight() * 0.5D) - eye.y;
                double dz = p.getZ() - eye.z;
                double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (dist < 0.5D || dist > range) continue;
                double inv = 1.0D / dist;
                double dot = dx * inv * look.x + dy * inv * look.y + dz * inv * look.z;
                if (dot > bestDot) {
                    bestDot = dot;
                    best = p;
                }
            }
        }
        return best;
    }

    /** Looks up a living entity by UUID across all server levels. */
    @Nullable
    public static Entity findByUuid(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(uuid);
            // A dead match is skipped and the search moves on to the next level.
            if (e != null && e.isAlive()) return e;
        }
        return null;
    }

    /** Like {@link #findByUuid} but also returns entities that are not alive. */
    @Nullable
    public static Entity findByUuidAny(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(uuid);
            // Returns the first non-null match, whether alive or not, in the order getAllLevels
            // gives.
            if (e != null) return e;
        }
        return null;
    }
}
