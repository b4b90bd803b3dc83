/* Stand-in for Minecraft's EntityType (stubs/, not the game): a factory with a size, keyed in ForgeRegistries.ENTITY_TYPES. */
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /**
     * Every factory here returns null, so create gives null for these types, unlike Minecraft,
     * which builds the entity.
     */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM =
            register("item", new EntityType<>((t, l) -> null, 0.25F, 0.25F, 1.0F));
    public static final EntityType<Entity> EXPERIENCE_ORB = register("experience_orb", new EntityType<>((t, l) -> null, 0.5F, 0.5F, 1.0F));
    public static final EntityType<Entity> ARMOR_STAND = register("armor_stand", new EntityType<>((t, l) -> null, 0.5F, 1.975F, 20.0F));
    public static final EntityType<Entity> ARROW = register("arrow", new EntityType<>((t, l) -> null, 0.5F, 0.5F, 1.0F));
    public static final EntityType<Entity> SPECTRAL_ARROW = register("spectral_arrow", new EntityType<>((t, l) -> null, 0.5F, 0.5F, 1.0F));
    public static final EntityType<Entity> AREA_EFFECT_CLOUD = register("area_effect_cloud", new EntityType<>((t, l) -> null, 6.0F, 0.5F, 1.0F));
    public static final EntityType<Entity> FIREWORK_ROCKET = register("firework_rocket", new EntityType<>((t, l) -> null, 0.25F, 0.25F, 1.0F));

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    /**
     * Max health is kept on the type in this stub, while Minecraft reads it from the entity's max
     * health attribute.
     */
    private final float maxHealth;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    public static <T extends Entity> EntityType<T> register(String path, EntityType<T> type) {
        ForgeRegistries.ENTITY_TYPES.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), type);
        return type;
    }

    /** A new entity of this type, or null for a type that cannot be made by id alone. */
    @Nullable
    public T create(Level level) {
        return factory.apply(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key != null ? key.toString() : "unregistered";
    }
}
