/* Stand-in for Minecraft's FlyingMob (stubs/, not the game): no gravity. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }
}
