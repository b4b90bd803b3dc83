/*
 * Registers a player-only /hhspace command with three doubles and an optional one-word dimension.
 * The parsed numbers are rebuilt into one space-separated text line and handed to
 * SpaceWarpArm.tryWarpFromInput, which returns a reason string. "ok" yields 1; three known reasons
 * send the player a styled hint; every other outcome returns 0. Both command shapes share exec,
 * told apart only by the hasDim flag.
 */
package net.elmenia.elmenia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.elmenia.elmenia.stone.SpaceWarpArm;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class HhSpaceCommand {
    private HhSpaceCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(
            Commands.m_82127_("hhspace")
                .requires(src -> {
                    // An exception while resolving the player is treated as "no player", hiding
                    // the command from that source.
                    try { return src.m_230896_() != null; } catch (Exception e) { return false; }
                })
                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                        .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> exec(ctx, false))
                                        .then(Commands.m_82129_("dim", StringArgumentType.word())
                                                .executes(ctx -> exec(ctx, true)))))));
    }

    private static int exec(CommandContext<CommandSourceStack> ctx, boolean hasDim) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            return 0;
        }

        double x = DoubleArgumentType.getDouble(ctx, "x");
        double y = DoubleArgumentType.getDouble(ctx, "y");
        double z = DoubleArgumentType.getDouble(ctx, "z");

        // %s on a double uses Double.toString, so the input 90 90 90 becomes "90.0 90.0 90.0".
        // Very large or small values may appear in exponent form, such as "1.0E7".
        String input = String.format("%s %s %s", x, y, z);
        if (hasDim) {
            String dim = StringArgumentType.getString(ctx, "dim");
            // For example, "90.0 90.0 90.0 overworld".
            input = input + " " + dim;
        }

        String reason = SpaceWarpArm.tryWarpFromInput(player, input);
        if ("ok".equals(reason)) return 1;

        // Reasons outside these three cases send no message and fall through to 0.
        switch (reason) {
            case "not_armed" -> player.m_213846_(Component.m_237113_("Arm Spatial Coordinates first (Space Stone ability).").m_130938_(s -> s.m_178520_(0xFF5555)));
            case "no_stone" -> player.m_213846_(Component.m_237113_("Hold the Space Stone.").m_130938_(s -> s.m_178520_(0xFF5555)));
            case "bad_coords" -> player.m_213846_(Component.m_237113_("Bad coords. Example: /hhspace 90 90 90 overworld").m_130938_(s -> s.m_178520_(0xFF5555)));
        }
        return 0;
    }
}
