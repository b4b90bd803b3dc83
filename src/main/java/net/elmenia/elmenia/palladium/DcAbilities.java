/*
 * Declares the mod's Palladium ability register and adds the mind dominate ability to it under the
 * name mind_dominate. register must be called once during setup for the deferred entry to reach
 * Ability.REGISTRY.
 */
package net.elmenia.elmenia.palladium;

import net.elmenia.elmenia.palladium.ability.MindDominateAbility;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladiumcore.registry.DeferredRegister;
import net.threetag.palladiumcore.registry.RegistrySupplier;

public final class DcAbilities {

    public static final DeferredRegister<Ability> ABILITIES =
            DeferredRegister.create("hawksheroes", Ability.REGISTRY);

    public static final RegistrySupplier<Ability> MIND_DOMINATE =
            ABILITIES.register("mind_dominate", MindDominateAbility::new);

    private DcAbilities() {}

    public static void register() {
        ABILITIES.register();
    }
}
