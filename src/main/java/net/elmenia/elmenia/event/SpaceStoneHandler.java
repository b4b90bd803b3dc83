/*
 * Runs the space stone on the server from the player's "HH.Space" tags and SpaceWarpArm's
 * sessions. Each tick arms a warp from a pulse tag or re-arms a lost session, tells the player if
 * coordinates expired, and, when the stone is gone, clears the tags and the warp. Otherwise it
 * ticks compression and infinity. While armed, chat text is tried as warp coordinates, and the
 * infinity tag makes the hurt listener cancel non-magic damage.
 */
package net.elmenia.elmenia.event;

import net.elmenia.elmenia.stone.SpaceCompress;
import net.elmenia.elmenia.stone.SpaceInfinity;
import net.elmenia.elmenia.stone.SpaceStoneAccess;
import net.elmenia.elmenia.stone.SpaceWarpArm;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class SpaceStoneHandler {

    private SpaceStoneHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        if (player.m_19880_().contains("HH.Space.WarpPulse")) {
            // The pulse tag is removed before arming, so one pulse arms once; the re-arm branch is
            // then skipped for this tick.
            player.m_20137_("HH.Space.WarpPulse");
            SpaceWarpArm.arm(player);
        } else if (player.m_19880_().contains("HH.Space.WarpArmed")
                && !SpaceWarpArm.hasSession(player.m_20148_())
                && player.getPersistentData().m_128454_("HHSpaceWarpUntil") <= 0L) {
            SpaceWarpArm.arm(player);
        }

        // Any one of the tag, a session, or a positive "HHSpaceWarpUntil" counts as warp state to
        // report on.
        boolean warpTagged = player.m_19880_().contains("HH.Space.WarpArmed")
                || SpaceWarpArm.hasSession(player.m_20148_())
                || player.getPersistentData().m_128454_("HHSpaceWarpUntil") > 0L;
        if (warpTagged) {
            // The gray notice is sent on every tick where this state is present but isArmed is
            // false.
            if (!SpaceWarpArm.isArmed(player)) {
                player.m_213846_(Component.m_237113_("Spatial Coordinates expired.")
                        .m_130938_(style -> style.m_178520_(0xAAAAAA)));
            } else if (player.f_19797_ % 40 == 0) {
                player.m_5661_(Component.m_237113_(
                        "Coords armed — chat: 90 90 90  (no /)")
                        .m_130938_(style -> style.m_178520_(0x55FFFF)), true);
            }
        }

        // Warp reporting runs before this stone check, so it still happens for a player without
        // the stone.
        if (!SpaceStoneAccess.hasStone(player)) {
            player.m_20137_("HH.Space.Compressing");
            player.m_20137_("HH.Space.FoldPulse");
            player.m_20137_("HH.Space.Infinity");
            if (player.m_19880_().contains("HH.Space.WarpArmed")) {
                // SpaceWarpArm.clear runs only when the armed tag is present.
                SpaceWarpArm.clear(player);
            }
            return;
        }

        if (player.m_19880_().contains("HH.Space.FoldPulse")) {
            // The fold pulse tag is removed here with no other action.
            player.m_20137_("HH.Space.FoldPulse");
        }

        SpaceCompress.tick(player);
        SpaceInfinity.tick(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) return;
        // Chat is only read as coordinates while the armed tag is present.
        if (!player.m_19880_().contains("HH.Space.WarpArmed")) return;

        String msg = event.getRawText();
        if (msg == null) return;
        msg = msg.trim();
        if (msg.isEmpty()) return;

        // The trimmed text is what tryWarpFromInput receives.
        String result = SpaceWarpArm.tryWarpFromInput(player, msg);
        if ("ok".equals(result)) {
            event.setCanceled(true);
        } else if ("bad_coords".equals(result) && SpaceWarpArm.looksLikeCoordAttempt(msg)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("Invalid coords. Example: 90 90 90")
                    .m_130938_(style -> style.m_178520_(0xFF5555)));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!victim.m_19880_().contains("HH.Space.Infinity")) return;
        DamageSource source = event.getSource();
        if (source != null) {
            String msgId = source.m_19385_();
            // Same rule as the forcefield: an id containing "magic" in any case, such as "magic",
            // lets damage through, and everything else is cancelled while the tag is present.
            if (msgId != null && msgId.toLowerCase().contains("magic")) return;
        }
        event.setCanceled(true);
    }
}
