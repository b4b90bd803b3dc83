/*
 * Runs the soul stone's glass arm on the server: SoulGlassArm.tick is called at the end of every
 * player tick, and while the player has the "HH.Soul.GlassArmed" tag, each non-blank chat message
 * is offered to SoulGlassArm.trySelect. The result decides if the message is hidden from chat,
 * hidden with a red hint, or sent as normal chat.
 */
package net.elmenia.elmenia.event;

import net.elmenia.elmenia.stone.SoulGlassArm;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class SoulStoneHandler {

    private SoulStoneHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        SoulGlassArm.tick(player);
    }

    /**
     * HIGH priority lets a selection be cancelled before normal-priority chat listeners handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) return;
        if (!player.m_19880_().contains("HH.Soul.GlassArmed")) return;

        String msg = event.getRawText();
        // Blank messages skip selection and reach chat as usual. The untrimmed text is what
        // trySelect receives.
        if (msg == null || msg.trim().isEmpty()) return;

        String result = SoulGlassArm.trySelect(player, msg);
        // Both "ok" and "missing" hide the message from chat.
        if ("ok".equals(result) || "missing".equals(result)) {
            event.setCanceled(true);
        } else if ("bad".equals(result) && SoulGlassArm.looksLikeSelectAttempt(msg)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_(
                    "Chat a number or exact name from the list.")
                    .m_130938_(style -> style.m_178520_(0xFF5555)));
        }
    }
}
