/* Stand-in for Palladium's AbilityUtil (stubs/, not the library). */
package net.threetag.palladium.power.ability;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.SuperpowerUtil;

public final class AbilityUtil {
    private AbilityUtil() {}

    /** The entity's ability instances in the given power. */
    public static Collection<AbilityInstance> getInstances(LivingEntity entity, ResourceLocation power) {
        return SuperpowerUtil.instancesOf(entity, power);
    }
}
