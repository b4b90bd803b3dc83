/* Stand-in for Minecraft's Heightmap (stubs/, not the game). */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE
    }
}
