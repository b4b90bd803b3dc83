package net.elmenia.elmenia.stone;

import net.minecraft.world.entity.LivingEntity;

/** Space Stone check for the handler and the warp arm. */
public final class SpaceStoneAccess {
    private SpaceStoneAccess() {}

    /**
     * Same StoneAccess check as the other stones, using Space's id and socket key.
     */
    public static boolean hasStone(LivingEntity entity) {
        return StoneAccess.hasStone(entity, SpaceStone.POWER_ID, SpaceStone.SOCKET);
    }
}
