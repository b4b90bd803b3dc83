/* Stand-in for Minecraft's player Abilities (stubs/, not the game). */
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild: true in creative. */
    public boolean f_35937_;
}
