/*
 * Holds the Space Stone's constants: the power id from DcIds and the gauntlet socket tag, both
 * passed to StoneAccess by SpaceStoneAccess, plus the stone's sound id.
 */
package net.elmenia.elmenia.stone;

import net.elmenia.elmenia.DcIds;
import net.minecraft.resources.ResourceLocation;

/** Space Stone ids and sound. */
public final class SpaceStone {
    private SpaceStone() {}

    public static final ResourceLocation POWER_ID = DcIds.SPACE_STONE;
    public static final String SOCKET = "HH.Gauntlet.Socket.Space";

    public static final ResourceLocation SOUND =
            ResourceLocation.fromNamespaceAndPath("hawksheroes", "hawksheroes.space_stone");
}
