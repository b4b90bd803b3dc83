/* Stand-in for Palladium's PowerUtil (stubs/, not the library): superpowers are the only power holders here. */
package net.threetag.palladium.power;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class PowerUtil {
    private PowerUtil() {}

    public static boolean hasPower(LivingEntity entity, ResourceLocation power) {
        return SuperpowerUtil.hasSuperpower(entity, power);
    }
}
