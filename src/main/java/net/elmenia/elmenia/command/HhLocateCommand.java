/*
 * Registers a player-only /hhlocate command and passes its free-text argument to
 * MindAbilities.tryLocateFromInput. That call returns a reason string. "ok" counts as success with
 * result 1; three known failure reasons send the player a styled hint and return 0; any other
 * reason returns 0 silently.
 */
package net.elmenia.elmenia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.elmenia.elmenia.stone.MindAbilities;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class HhLocateCommand {
    private HhLocateCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(
            Commands.m_82127_("hhlocate")
                .requires(src -> {
                    // Any exception while resolving the source's player counts as "no player", so
                    // the command is hidden from that source instead of failing the requirement
                    // check.
                    try { return src.m_230896_() != null; } catch (Exception e) { return false; }
                })
                .then(Commands.m_82129_("query", StringArgumentType.greedyString())
                    .executes(HhLocateCommand::exec))
        );
    }

    private static int exec(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        // Returns 0 without any message when no player backs the source.
        if (player == null) {
            return 0;
        }

        // greedyString takes the rest of the line, so "fortress nether" arrives as one string,
        // space included.
        String query = StringArgumentType.getString(ctx, "query");
        String reason = MindAbilities.tryLocateFromInput(player, query);
        if ("ok".equals(reason)) return 1;

        switch (reason) {
            case "not_armed" -> player.m_213846_(Component.m_237113_("Arm Psychic Locate first (Mind Stone).").m_130938_(s -> s.m_178520_(0xFF5555)));
            case "no_stone" -> player.m_213846_(Component.m_237113_("Hold the Mind Stone.").m_130938_(s -> s.m_178520_(0xFF5555)));
            case "bad_input" -> player.m_213846_(Component.m_237113_("Example: /hhlocate fortress nether").m_130938_(s -> s.m_178520_(0xFF5555)));
        }
        // Reasons not matched by the switch, and the three matched ones after their message, all
        // end here with 0.
        return 0;
    }
}
