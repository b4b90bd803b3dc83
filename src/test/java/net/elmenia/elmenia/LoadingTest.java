/*
 * Checks, through a freshly built Host, that loading the mod registers its mob effects, the
 * mind-dominate ability, its network packet, two commands and the setup log lines. It also checks
 * that the stunned effect zeroes an attribute only while it lasts. Registries are static, so the
 * first test snapshots each entry before building the Host and then requires a different object
 * afterwards.
 */
package net.elmenia.elmenia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import host.Host;
import net.elmenia.elmenia.network.packet.SyncMindDominatedPacket;
import net.elmenia.elmenia.palladium.ability.MindDominateAbility;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.ability.Ability;
import org.junit.jupiter.api.Test;

class LoadingTest {
    /**
     * The loop in the first test compares these by index against the before snapshot, so the order
     * here fixes the pairing.
     */
    static final List<String> EFFECTS = List.of("cerebro_cooldown", "telepathy_stop", "mindless_attack",
            "power_reset", "psychic_damage", "stunned", "uncontrollable_movement");
    static final ResourceLocation ABILITY = ResourceLocation.parse("hawksheroes:mind_dominate");
    static final ResourceLocation CHANNEL = ResourceLocation.parse("dakota_cosmic:main");

    static Object packet() {
        SimpleChannel c = NetworkRegistry.channels().get(CHANNEL);
        // Null when the channel isn't registered yet, so the pre-load snapshot may be null.
        // assertNotSame still passes then, because the later value is first asserted non-null.
        return c == null ? null : c.getMessages().get(SyncMindDominatedPacket.class);
    }

    // job 1 (registries are static: entries must be fresh from this load)
    @Test
    void modLoadsThroughHost() {
        Object[] before = EFFECTS.stream().map(p -> ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.parse("hawksheroes:" + p))).toArray();
        Ability ability = Ability.REGISTRY.get(ABILITY);
        Object pkt = packet();
        // Building the Host runs the load, so everything read above this line is the pre-load
        // state.
        Host h = new Host();
        for (int i = 0; i < EFFECTS.size(); i++) {
            Object now = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.parse("hawksheroes:" + EFFECTS.get(i)));
            assertNotNull(now, EFFECTS.get(i));
            assertNotSame(before[i], now, EFFECTS.get(i));
        }
        assertInstanceOf(MindDominateAbility.class, Ability.REGISTRY.get(ABILITY));
        assertNotSame(ability, Ability.REGISTRY.get(ABILITY));
        assertNotNull(packet());
        assertNotSame(pkt, packet());
        var root = h.server().getCommands().getDispatcher().getRoot();
        assertNotNull(root.getChild("hhlocate"));
        assertNotNull(root.getChild("hhspace"));
        String out = h.output();
        assertTrue(out.contains("common setup complete (migration chunks: anim, gauntlet, mind, power, reality, soul, space, time)."), out);
        assertTrue(out.contains("Dakota Cosmic Relics client setup complete."), out);
        assertTrue(out.contains("Dakota Cosmic Relics loaded on server."), out);
    }

    // job 2
    @Test
    void stunnedStopsMovementWhileActive() {
        Host h = new Host();
        double speed = h.steve().getAttributeValue(Attributes.f_22279_);
        assertTrue(speed > 0);
        // An /effect duration of 5 seconds is 100 ticks. After 90 ticks the effect is still active
        // and the attribute reads 0; after 110 it has ended and the original value is back.
        h.run("/effect give Steve hawksheroes:stunned 5");
        h.tick(90);
        assertEquals(0.0, h.steve().getAttributeValue(Attributes.f_22279_));
        h.tick(20);
        assertEquals(speed, h.steve().getAttributeValue(Attributes.f_22279_));
        assertTrue(h.steve().getActiveEffects().isEmpty());
    }
}
