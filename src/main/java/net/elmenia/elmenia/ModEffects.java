/*
 * Declares the mod's status effects in one deferred register under the hawksheroes namespace.
 * register(modBus) must run on the mod bus, as ElmeNiaMod's constructor does, before any
 * RegistryObject here can be resolved. Most entries go through marker and carry only a category
 * and a color. Stunned also attaches an attribute modifier with a fixed id.
 */
package net.elmenia.elmenia;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.elmenia.elmenia.effect.DcMobEffect;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, DcIds.NS);

    public static final RegistryObject<MobEffect> CEREBRO_COOLDOWN =
            marker("cerebro_cooldown", MobEffectCategory.NEUTRAL, 0x43C5F7);
    public static final RegistryObject<MobEffect> TELEPATHY_STOP =
            marker("telepathy_stop", MobEffectCategory.NEUTRAL, 0x88AAFF);
    public static final RegistryObject<MobEffect> MINDLESS_ATTACK =
            marker("mindless_attack", MobEffectCategory.HARMFUL, 0xAA2222);
    public static final RegistryObject<MobEffect> POWER_RESET =
            marker("power_reset", MobEffectCategory.NEUTRAL, 0x666666);
    public static final RegistryObject<MobEffect> PSYCHIC_DAMAGE =
            marker("psychic_damage", MobEffectCategory.HARMFUL, 0xCC66FF);
    /**
     * MULTIPLY_TOTAL scales the attribute's final value by (1 + amount), so -1.0 gives 1 + (-1.0)
     * = 0, which holds the attribute at zero while the effect is active.
     */
    public static final RegistryObject<MobEffect> STUNNED = EFFECTS.register("stunned", () ->
            new DcMobEffect(MobEffectCategory.HARMFUL, 0xFFCC00)
                    .m_19472_(Attributes.f_22279_, uuid("stunned_slow"), -1.0D,
                            AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final RegistryObject<MobEffect> UNCONTROLLABLE_MOVEMENT =
            marker("uncontrollable_movement", MobEffectCategory.NEUTRAL, 0x44FF88);

    private ModEffects() {
    }

    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }

    private static RegistryObject<MobEffect> marker(String id, MobEffectCategory category, int color) {
        // The supplier runs only when the registry event fires, so each effect instance is created
        // then and not at class load.
        return EFFECTS.register(id, () -> new DcMobEffect(category, color));
    }

    private static String uuid(String key) {
        // nameUUIDFromBytes hashes "hawksheroes:" + key, so "stunned_slow" yields the same UUID
        // string on every run and on both client and server.
        return UUID.nameUUIDFromBytes((DcIds.NS + ":" + key).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
