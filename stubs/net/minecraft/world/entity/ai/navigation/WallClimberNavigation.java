/* Stand-in for Minecraft's WallClimberNavigation (stubs/, not the game). */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class WallClimberNavigation extends PathNavigation {
    public WallClimberNavigation(Mob mob) {
        super(mob);
    }
}
