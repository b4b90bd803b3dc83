/*
 * Builds the mod at load time. The constructor hands the mod event bus to PalladiumCore, registers
 * effects, abilities and networking, and then hooks up the setup listeners. Common setup goes on
 * the mod bus through addListener, and the server-start handler goes on the Forge bus by
 * registering this instance. Client setup runs through the nested static subscriber, which only
 * loads on the client dist.
 */
package net.elmenia.elmenia;

import com.mojang.logging.LogUtils;

import net.elmenia.elmenia.migration.MigrationStatus;
import net.elmenia.elmenia.network.DcNetwork;
import net.elmenia.elmenia.palladium.DcAbilities;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.threetag.palladiumcore.forge.PalladiumCoreForge;

import org.slf4j.Logger;

@Mod(ElmeNiaMod.MOD_ID)
public class ElmeNiaMod {
    public static final String MOD_ID = "dakota_cosmic";
    /**
     * This differs from MOD_ID; ModEffects registers through the DcIds.NS copy of this value, so
     * its effect ids fall under hawksheroes rather than dakota_cosmic.
     */
    public static final String CONTENT_NAMESPACE = "hawksheroes";

    public static final Logger LOGGER = LogUtils.getLogger();

    public ElmeNiaMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Palladium: register our mod event bus with PalladiumCore.
        PalladiumCoreForge.registerModEventBus(MOD_ID, modBus);

        ModEffects.register(modBus);
        DcAbilities.register();
        DcNetwork.register();

        modBus.addListener(this::commonSetup);
        // Registering the instance rather than the class is what lets the non-static
        // onServerStarting receive events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the log line to the main thread after the parallel setup phase; the
        // completed chunk names are joined with ", ".
        event.enqueueWork(() -> LOGGER.info(
                "Dakota Cosmic Relics common setup complete (migration chunks: {}).",
                String.join(", ", MigrationStatus.COMPLETED)));
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Dakota Cosmic Relics loaded on server.");
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(final FMLClientSetupEvent event) {
            event.enqueueWork(() -> LOGGER.info("Dakota Cosmic Relics client setup complete."));
        }
    }
}
