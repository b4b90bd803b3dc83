/*
 * While the local player is dominated, either by MindDominateClient's timer or by the
 * HH.Mind.Dominated tag, this steps the camera one mode forward every fourth client tick and
 * completes a three-mode cycle every 12 ticks. The current index lives in the player's persistent
 * data, so it carries across ticks without a field here.
 */
package net.elmenia.elmenia.client;

import net.elmenia.elmenia.ElmeNiaMod;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cycles the camera through first-person, third-person back and
 * third-person front every 4 ticks while the local player is dominated,
 * either via {@link MindDominateClient} or the {@code HH.Mind.Dominated} tag.
 */
@Mod.EventBusSubscriber(modid = ElmeNiaMod.MOD_ID, value = Dist.CLIENT)
public final class MindCameraHandler {
    private static final CameraType[] MODES = {
            CameraType.FIRST_PERSON,
            CameraType.THIRD_PERSON_BACK,
            CameraType.THIRD_PERSON_FRONT
    };

    private MindCameraHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91066_ == null) return;
        if (!isDominated(p)) return;
        // Only tick counts divisible by 4 advance the camera, for example ticks 0, 4 and 8.
        if ((p.f_19797_ % 4) != 0) return;

        // A missing key reads as 0, so the first step lands on index 1 (third-person back), then
        // index 2, then wraps to 0.
        int idx = p.getPersistentData().m_128451_("HHMindCamIdx");
        idx = (idx + 1) % MODES.length;
        p.getPersistentData().m_128405_("HHMindCamIdx", idx);
        mc.f_91066_.m_92157_(MODES[idx]);
    }

    private static boolean isDominated(LocalPlayer player) {
        if (MindDominateClient.isActive()) return true;
        return player.m_19880_().contains("HH.Mind.Dominated");
    }
}
