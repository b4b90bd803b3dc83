/*
 * Drives the Mind Stone's server-side behavior from player ticks and chat. Each END-phase tick
 * runs the domination, spectate and beam upkeep. It then handles either the locate pulse or the
 * armed-locate state, then the spectator pulse, and last clears locate if the stone is gone. While
 * HH.Mind.LocateArmed is set, the chat handler passes messages to MindAbilities.tryLocateFromInput
 * and cancels those that were used or that look like failed attempts.
 */
package net.elmenia.elmenia.event;

import net.elmenia.elmenia.stone.MindAbilities;
import net.elmenia.elmenia.stone.MindBeamFx;
import net.elmenia.elmenia.stone.MindStone;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/* Server-side tick for Mind Stone abilities, dispatching on gameplay tags
* (HH.Mind.*), plus chat input for an armed Psychic Locate. */
@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class MindStoneHandler {
    private MindStoneHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        /* Per-tick upkeep for domination, spectating and beam effects. */
        MindAbilities.tickDominated(player);
        MindAbilities.tickSpectate(player);
        MindBeamFx.tickBeam(player);
        MindBeamFx.tickGlowCleanup(player);

        if (player.m_19880_().contains("HH.Mind.LocatePulse")) {
            player.m_20137_("HH.Mind.LocatePulse");
            // A pulse arms locate and takes precedence, so the armed branch is skipped for this
            // tick.
            MindAbilities.armLocate(player);
        } else if (player.m_19880_().contains("HH.Mind.LocateArmed")) {
            // With no session and a HHMindLocateUntil value of zero or less, locate is armed again
            // to restore a session behind the armed tag.
            if (!MindAbilities.hasLocateSession(player.m_20148_())
                    && player.getPersistentData().m_128454_("HHMindLocateUntil") <= 0L) {
                MindAbilities.armLocate(player);
            }
            // When still armed, the reminder is shown only on ticks where the tick count is a
            // multiple of 40 (0, 40, 80 and so on).
            if (!MindAbilities.isLocateArmed(player)) {
                player.m_213846_(Component.m_237113_("Psychic Locate expired.")
                        .m_130938_(s -> s.m_178520_(0xAAAAAA)));
            } else if (player.f_19797_ % 40 == 0) {
                player.m_5661_(
                        Component.m_237113_("Locate armed — chat: fortress nether")
                                .m_130938_(s -> s.m_178520_(0xFFFF55)),
                        true);
            }
        }

        if (player.m_19880_().contains("HH.Mind.SpectatorPulse")) {
            player.m_20137_("HH.Mind.SpectatorPulse");
            // The pulse is consumed even without the stone, so it does not wait for the stone to
            // be picked up.
            if (MindStone.hasStone(player)) MindAbilities.enterSpectator(player);
        }

        // This runs after the branches above, so a locate armed this tick is cleared at once if
        // the stone is missing.
        if (!MindStone.hasStone(player) && player.m_19880_().contains("HH.Mind.LocateArmed")) {
            MindAbilities.clearLocate(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Chat is intercepted only while locate is armed; blank messages pass through untouched.
        if (player == null || !player.m_19880_().contains("HH.Mind.LocateArmed")) return;
        String msg = event.getRawText();
        if (msg == null || msg.trim().isEmpty()) return;
        String result = MindAbilities.tryLocateFromInput(player, msg);
        // ok cancels the message so the query is not broadcast; bad_input cancels only when
        // looksLikeLocateAttempt accepts the text, and any other result lets the message through.
        if ("ok".equals(result)) {
            event.setCanceled(true);
        } else if ("bad_input".equals(result) && MindAbilities.looksLikeLocateAttempt(msg)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_(
                    "Example: fortress nether")
                    .m_130938_(s -> s.m_178520_(0xFF5555)));
        }
    }
}
