/*
 * Runs the power stone on the server at the end of each player tick, driven by the player's
 * "HH.Power" tags. Expiry is advanced first, then each pulse tag present is removed and turned
 * into one nullify or super-punch action, and while the forcefield tag stays, a message is sent
 * every 40 ticks. Without the stone all three tags are removed. The hurt listener reads the same
 * forcefield tag to cancel non-magic damage.
 */
package net.elmenia.elmenia.event;

import net.elmenia.elmenia.stone.PowerAbilities;
import net.elmenia.elmenia.stone.PowerStone;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class PowerStoneHandler {

    private PowerStoneHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Expiry runs before the stone check, so it keeps advancing even for a player without the
        // stone.
        PowerAbilities.tickExpire(player);

        // Dropping the tags here also ends forcefield protection, since onLivingHurt checks only
        // the tag.
        if (!PowerStone.hasStone(player)) {
            player.m_20137_("HH.Power.NullifyPulse");
            player.m_20137_("HH.Power.PunchPulse");
            player.m_20137_("HH.Power.Forcefield");
            return;
        }

        if (player.m_19880_().contains("HH.Power.NullifyPulse")) {
            // The tag is removed before the action, so one pulse tag gives exactly one nullify.
            player.m_20137_("HH.Power.NullifyPulse");
            PowerAbilities.doNullify(player);
        }
        if (player.m_19880_().contains("HH.Power.PunchPulse")) {
            player.m_20137_("HH.Power.PunchPulse");
            PowerAbilities.doSuperPunch(player);
        }
        // The message goes out only on ticks where f_19797_ is a multiple of 40.
        if (player.m_19880_().contains("HH.Power.Forcefield") && player.f_19797_ % 40 == 0) {
            player.m_5661_(Component.m_237113_("Forcefield active")
                    .m_130938_(style -> style.m_178520_(0xAA00AA)), true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!victim.m_19880_().contains("HH.Power.Forcefield")) return;
        DamageSource source = event.getSource();
        if (source != null) {
            String msgId = source.m_19385_();
            // The lowercased id is matched, so "indirectMagic" becomes "indirectmagic", contains
            // "magic", and the damage goes through. A null source or id is still cancelled.
            if (msgId != null && msgId.toLowerCase().contains("magic")) return;
        }
        event.setCanceled(true);
    }
}
