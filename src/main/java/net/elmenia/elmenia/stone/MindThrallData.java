/*
 * Keeps Mind Stone ownership and order state in each entity's persistent data tag. A thrall stores
 * its owner's UUID as a string under "OwnerName", int flags "Sitting" and "HasSaddle", and an
 * optional "LandTarget" compound of x/y/z doubles. A player stores the UUIDs of the last mob it
 * hit and the last mob that hurt it. Flags are written as 1 or 0 and read as "== 1", so any other
 * value counts as false. Every stored UUID is parsed back with UUID.fromString, and a malformed
 * string gives null instead of an exception.
 */
package net.elmenia.elmenia.stone;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Shared ownership/order state for mobs converted by Mind Stone and for their
 * masters, kept in entity persistent data.
 */
public final class MindThrallData {
    private MindThrallData() {}

    /**
     * Only the presence of the key is checked, so hasOwner can be true while ownerUuid still
     * returns null for an unparsable value.
     */
    public static boolean hasOwner(Entity entity) {
        return entity != null && entity.getPersistentData().m_128441_("OwnerName");
    }

    @Nullable
    public static UUID ownerUuid(Entity entity) {
        if (!hasOwner(entity)) return null;
        try {
            return UUID.fromString(entity.getPersistentData().m_128461_("OwnerName"));
        } catch (IllegalArgumentException ignored) {
            // A value that is not a UUID string is treated as having no owner.
            return null;
        }
    }

    public static boolean isOwnedBy(Entity entity, Player player) {
        if (entity == null || player == null) return false;
        UUID owner = ownerUuid(entity);
        // Compares against the same player.m_20148_() value that setOwner stores, so only the
        // converting player matches.
        return owner != null && owner.equals(player.m_20148_());
    }

    public static void setOwner(LivingEntity thrall, Player owner) {
        if (thrall == null || owner == null) return;
        CompoundTag data = thrall.getPersistentData();
        data.m_128359_("OwnerName", owner.m_20148_().toString());
        // Every conversion resets the thrall to not sitting.
        data.m_128405_("Sitting", 0);
        // A saddle flag already present survives re-conversion by another player; it is only
        // defaulted to 0 when absent.
        if (!data.m_128441_("HasSaddle")) {
            data.m_128405_("HasSaddle", 0);
        }
        thrall.m_20049_("HH.Mind.Thrall");
    }

    public static boolean isSitting(Entity entity) {
        return entity != null &&
            entity.getPersistentData().m_128451_("Sitting") == 1;
    }

    public static void setSitting(Entity entity, boolean sitting) {
        if (entity == null) return;
        entity.getPersistentData().m_128405_("Sitting", sitting ? 1 : 0);
        // Standing up drops any pending land target, so an old landing order does not outlive the
        // sit/stand change.
        if (!sitting) clearLandTarget(entity);
    }

    public static void toggleSitting(Entity entity) {
        setSitting(entity, !isSitting(entity));
    }

    public static boolean hasSaddle(Entity entity) {
        return entity != null &&
            entity.getPersistentData().m_128451_("HasSaddle") == 1;
    }

    public static void setHasSaddle(Entity entity, boolean saddled) {
        if (entity == null) return;
        entity.getPersistentData().m_128405_("HasSaddle", saddled ? 1 : 0);
    }

    @Nullable
    public static Vec3 landTarget(Entity entity) {
        if (entity == null) return null;
        CompoundTag data = entity.getPersistentData();
        // Null when there is no LandTarget compound or it lacks "x"; y and z are not checked
        // separately.
        if (!data.m_128441_("LandTarget")) return null;
        CompoundTag land = data.m_128469_("LandTarget");
        if (!land.m_128441_("x")) return null;
        return new Vec3(land.m_128459_("x"), land.m_128459_("y"), land.m_128459_("z"));
    }

    public static void setLandTarget(Entity entity, double x, double y, double z) {
        if (entity == null) return;
        CompoundTag land = new CompoundTag();
        land.m_128347_("x", x);
        land.m_128347_("y", y);
        land.m_128347_("z", z);
        // Replaces any previous target as a whole compound.
        entity.getPersistentData().m_128365_("LandTarget", land);
    }

    public static void clearLandTarget(Entity entity) {
        if (entity != null) entity.getPersistentData().m_128473_("LandTarget");
    }

    public static void rememberAttacked(Player attacker, LivingEntity victim) {
        if (attacker == null || victim == null) return;
        // No record is made when the victim is a tamable animal whose m_21830_ holds for the
        // attacker, or a thrall the attacker owns.
        if (victim instanceof TamableAnimal tamable && tamable.m_21830_(attacker)) return;
        if (isOwnedBy(victim, attacker)) return;
        // Only the most recent victim is kept; each qualifying hit overwrites the previous id.
        attacker.getPersistentData().m_128359_("LastAttackedMobId",
            victim.m_20148_().toString());
    }

    public static void rememberHurtBy(Player victim, Entity attacker) {
        if (victim == null || attacker == null) return;
        if (attacker instanceof TamableAnimal tamable && tamable.m_21830_(victim)) return;
        // Overwrites the previous attacker id on every qualifying hit.
        victim.getPersistentData().m_128359_("LastMobToAttackMe",
            attacker.m_20148_().toString());
    }

    @Nullable public static UUID lastAttackedId(Player player) {
        return readUuid(player, "LastAttackedMobId");
    }

    @Nullable public static UUID lastHurtById(Player player) {
        return readUuid(player, "LastMobToAttackMe");
    }

    public static void clearLastAttacked(Player player) {
        if (player != null) player.getPersistentData().m_128473_("LastAttackedMobId");
    }

    public static void clearLastHurtBy(Player player) {
        if (player != null) player.getPersistentData().m_128473_("LastMobToAttackMe");
    }

    @Nullable
    public static ServerPlayer resolveOwner(LivingEntity thrall) {
        UUID id = ownerUuid(thrall);
        // Null when the thrall has no parsable owner or m_20194_() is null.
        if (id == null || thrall.m_20194_() == null) return null;
        return thrall.m_20194_().m_6846_().m_11259_(id);
    }

    /**
     * True in three cases: other is the owner itself, other is a thrall with the same owner (two
     * thralls of one player), or other is a tamable animal whose m_21805_ equals the owner; a
     * thrall without an owner matches nothing.
     */
    public static boolean sameOwnerOrAlly(LivingEntity thrall, Entity other) {
        UUID owner = ownerUuid(thrall);
        if (owner == null || other == null) return false;
        if (owner.equals(other.m_20148_())) return true;
        UUID otherOwner = ownerUuid(other);
        if (owner.equals(otherOwner)) return true;
        if (other instanceof TamableAnimal tamable && tamable.m_21805_() != null) {
            return owner.equals(tamable.m_21805_());
        }
        return false;
    }

    @Nullable
    private static UUID readUuid(@Nullable Player player, String key) {
        // Shared by lastAttackedId and lastHurtById with the same absent-or-malformed-gives-null
        // rule as ownerUuid.
        if (player == null || !player.getPersistentData().m_128441_(key)) return null;
        try {
            return UUID.fromString(player.getPersistentData().m_128461_(key));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
