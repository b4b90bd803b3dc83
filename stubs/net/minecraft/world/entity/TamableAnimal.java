/* Stand-in for Minecraft's TamableAnimal (stubs/, not the game): an owner UUID. */
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob {
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** getOwnerUUID. */
    @Nullable
    public UUID m_21805_() {
        return ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /** isOwnedBy. */
    public boolean m_21830_(LivingEntity entity) {
        return entity != null && entity.getUUID().equals(ownerUUID);
    }

    /** getOwner: the owner when it is in this level. */
    @Nullable
    public LivingEntity m_269323_() {
        return ownerUUID != null && level().getEntityByUuid(ownerUUID) instanceof LivingEntity owner ? owner : null;
    }
}
