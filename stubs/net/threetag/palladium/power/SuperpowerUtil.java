/*
 * Stand-in for Palladium's SuperpowerUtil (stubs/, not the library): superpowers per entity UUID,
 * so the client's copy of an entity sees them too. A power's abilities come from its definition
 * (Powers); each holder gets its own instances.
 */
package net.threetag.palladium.power;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.ability.AbilityConfiguration;
import net.threetag.palladium.power.ability.AbilityInstance;

public final class SuperpowerUtil {
    private static final Map<UUID, Map<ResourceLocation, List<AbilityInstance>>> HOLDERS = new ConcurrentHashMap<>();

    private SuperpowerUtil() {}

    public static boolean hasSuperpower(LivingEntity entity, ResourceLocation power) {
        return powers(entity).containsKey(power);
    }

    public static Collection<ResourceLocation> getSuperpowerIds(LivingEntity entity) {
        return List.copyOf(powers(entity).keySet());
    }

    public static boolean addSuperpower(LivingEntity entity, ResourceLocation power) {
        if (hasSuperpower(entity, power)) return false;
        List<AbilityInstance> instances = Powers.abilities(power).stream().map(AbilityInstance::new).toList();
        HOLDERS.computeIfAbsent(entity.getUUID(), k -> new LinkedHashMap<>()).put(power, instances);
        return true;
    }

    public static boolean removeSuperpower(LivingEntity entity, ResourceLocation power) {
        return powers(entity).remove(power) != null;
    }

    public static List<AbilityInstance> instancesOf(LivingEntity entity, ResourceLocation power) {
        return powers(entity).getOrDefault(power, List.of());
    }

    private static Map<ResourceLocation, List<AbilityInstance>> powers(LivingEntity entity) {
        return HOLDERS.getOrDefault(entity.getUUID(), new LinkedHashMap<>());
    }

    /** Power definitions, as a data pack would give them: a power's configured abilities. */
    public static final class Powers {
        private static final Map<ResourceLocation, List<AbilityConfiguration>> DEFINED = new ConcurrentHashMap<>();

        private Powers() {}

        public static void define(ResourceLocation power, List<AbilityConfiguration> abilities) {
            DEFINED.put(power, List.copyOf(abilities));
        }

        static List<AbilityConfiguration> abilities(ResourceLocation power) {
            return DEFINED.getOrDefault(power, List.of());
        }
    }
}
