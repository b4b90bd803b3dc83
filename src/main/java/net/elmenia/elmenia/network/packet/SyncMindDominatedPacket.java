/*
 * Carries a single domination end time in milliseconds from server to client as one long, written
 * and read in the same order.
 */
package net.elmenia.elmenia.network.packet;

import java.util.function.Supplier;

import net.elmenia.elmenia.client.MindDominateClient;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SyncMindDominatedPacket(long untilMs) {

    public static void encode(SyncMindDominatedPacket message, FriendlyByteBuf buf) {
        buf.writeLong(message.untilMs);
    }

    public static SyncMindDominatedPacket decode(FriendlyByteBuf buf) {
        return new SyncMindDominatedPacket(buf.readLong());
    }

    public static void handle(SyncMindDominatedPacket message, Supplier<NetworkEvent.Context> ctx) {
        // The update is queued onto the main thread and runs only on a physical client, so the
        // MindDominateClient call is skipped on a dedicated server.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MindDominateClient.setUntil(message.untilMs)));
        ctx.get().setPacketHandled(true);
    }
}
