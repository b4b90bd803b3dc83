/* Stand-in for Palladium's IPowerHolder (stubs/, not the library): the entity holding a power. */
package net.threetag.palladium.power;

import net.minecraft.world.entity.LivingEntity;

public interface IPowerHolder {
    LivingEntity getEntity();
}
