/*
 * Sets up the mod's single Forge SimpleChannel and sends a player the end time of a mind
 * domination. register must run before syncDominated sends anything, because it binds
 * SyncMindDominatedPacket to its message id. The channel accepts only peers that report the same
 * protocol string.
 */
package net.elmenia.elmenia.network;

import net.elmenia.elmenia.network.packet.SyncMindDominatedPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class DcNetwork {

    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("dakota_cosmic", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Holds the next free message id. Each registration takes the current value and then
     * increments it, so the first packet gets 0 and the order of registration fixes the ids on
     * both sides.
     */
    private static int packetId;

    private DcNetwork() {}

    public static void register() {
        CHANNEL.messageBuilder(SyncMindDominatedPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncMindDominatedPacket::encode)
                .decoder(SyncMindDominatedPacket::decode)
                .consumerMainThread(SyncMindDominatedPacket::handle)
                .add();
    }

    public static void syncDominated(ServerPlayer player, long untilMs) {
        if (player == null) return;
        // Sent only to this one player; clearDominated uses this path with an untilMs of 0.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncMindDominatedPacket(untilMs));
    }

    private static int nextId() {
        return packetId++;
    }
}
