/*
 * The host's entity kinds (stubs/): enough to play the jobs through. Each is registered under its
 * vanilla id; an id the host does not know becomes a plain mob type on first use.
 */
package host;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class Kinds {
    private Kinds() {}

    /** A melee hostile: hunts players, hits in reach. */
    public static class Hostile extends PathfinderMob {
        public Hostile(EntityType<? extends Hostile> type, Level level) {
            super(type, level);
            setBaseValue(Attributes.f_22279_, 0.23D);
            setBaseValue(Attributes.f_22281_, 3.0D);
        }

        @Override
        protected void registerGoals() {
            f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, false));
            f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
    }

    /** A walking mob with no goals of its own. */
    public static class Passive extends PathfinderMob {
        public Passive(EntityType<? extends Passive> type, Level level) {
            super(type, level);
            setBaseValue(Attributes.f_22279_, 0.25D);
        }
    }

    public static class Flyer extends FlyingMob {
        public Flyer(EntityType<? extends Flyer> type, Level level) {
            super(type, level);
            setBaseValue(Attributes.f_22279_, 0.3D);
        }
    }

    public static class Swimmer extends WaterAnimal {
        public Swimmer(EntityType<? extends Swimmer> type, Level level) {
            super(type, level);
        }
    }

    /** Tamed on spawn by the player who spawns it. */
    public static class Pet extends TamableAnimal {
        public Pet(EntityType<? extends Pet> type, Level level) {
            super(type, level);
            setBaseValue(Attributes.f_22279_, 0.3D);
            setBaseValue(Attributes.f_22281_, 4.0D);
        }
    }

    /** The armour stand: living, but junk to every power. */
    public static class Stand extends LivingEntity {
        public Stand(EntityType<? extends Stand> type, Level level) {
            super(type, level);
        }
    }

    public static void bootstrap() {
        kind("zombie", Hostile::new, 0.6F, 1.95F, 20);
        kind("husk", Hostile::new, 0.6F, 1.95F, 20);
        kind("villager", Passive::new, 0.6F, 1.95F, 20);
        kind("phantom", Flyer::new, 0.9F, 0.5F, 20);
        kind("ghast", Flyer::new, 4.0F, 4.0F, 10);
        kind("squid", Swimmer::new, 0.8F, 0.8F, 10);
        kind("wolf", Pet::new, 0.6F, 0.85F, 8);
        kind("cat", Pet::new, 0.6F, 0.7F, 10);
    }

    private static <T extends Entity> void kind(String path, BiFunction<EntityType<T>, Level, T> factory, float w, float h, float health) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            ForgeRegistries.ENTITY_TYPES.register(id, new EntityType<>(factory, w, h, health));
        }
    }

    /** The type registered under id, or a new plain mob type registered now. */
    public static EntityType<?> typeOf(ResourceLocation id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) {
            type = new EntityType<Passive>(Passive::new, 0.6F, 1.8F, 20);
            ForgeRegistries.ENTITY_TYPES.register(id, type);
        }
        return type;
    }
}
