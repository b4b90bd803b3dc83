package net.elmenia.elmenia;

import net.minecraft.resources.ResourceLocation;

/**
 * Resource ids in the {@code hawksheroes:} namespace.
 */
public final class DcIds {
    /**
     * Same value as ElmeNiaMod.CONTENT_NAMESPACE, so every id here uses it rather than the
     * mod id.
     */
    public static final String NS = "hawksheroes";

    public static final ResourceLocation MIND_STONE = id("mind_stone");
    public static final ResourceLocation POWER_STONE = id("power_stone");
    public static final ResourceLocation REALITY_STONE = id("reality_stone");
    public static final ResourceLocation SOUL_STONE = id("soul_stone");
    public static final ResourceLocation SPACE_STONE = id("space_stone");
    public static final ResourceLocation TIME_STONE = id("time_stone");

    public static final ResourceLocation INFINITY_GAUNTLET = id("infinity_gauntlet");

    private DcIds() {}

    /**
     * The path must be a valid resource path, otherwise ResourceLocation throws.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }
}
