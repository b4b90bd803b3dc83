/*
 * At the end of each client tick, holds the camera in third-person back while any other player
 * carrying the Reality Stone is within RealityStone.CAMERA_RANGE of the local player. A player who
 * carries the stone themselves is never forced. Because the check re-applies every tick, switching
 * the view away only lasts until the next tick while a wielder stays in range.
 */
package net.elmenia.elmenia.client;

import net.elmenia.elmenia.ElmeNiaMod;
import net.elmenia.elmenia.stone.RealityStone;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forces the third-person back camera when the local player is within
 * 12 blocks of a Reality Stone wielder.
 */
@Mod.EventBusSubscriber(modid = ElmeNiaMod.MOD_ID, value = Dist.CLIENT)
public final class RealityCameraHandler {
    private RealityCameraHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer me = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (me == null || level == null || mc.f_91066_ == null) return;

        // Don't force third person for the wielder themselves.
        if (RealityStone.hasStone(me)) return;
        if (!nearWielder(me, level)) return;

        // The option is written only when it differs, so staying near a wielder does not rewrite
        // it every tick.
        if (mc.f_91066_.m_92176_() != CameraType.THIRD_PERSON_BACK) {
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }
    }

    private static boolean nearWielder(LocalPlayer me,
                                       ClientLevel level) {
        // Squaring the range lets the loop compare against the squared distances from m_20280_
        // without taking a square root; the first qualifying player ends the search.
        double rangeSq = RealityStone.CAMERA_RANGE * RealityStone.CAMERA_RANGE;
        for (Player p : level.m_6907_()) {
            if (p == null || p == me) continue;
            if (!RealityStone.hasStone(p)) continue;
            if (me.m_20280_(p) <= rangeSq) return true;
        }
        return false;
    }
}
