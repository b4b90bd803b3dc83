/*
 * The four outside commands the host carries out (stubs/): Minecraft's `tag`, `effect give` and
 * `xp add` (points), and Palladium's `superpower add|remove`. Every other outside command is printed.
 */
package host;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.SuperpowerUtil;

final class VanillaCommands {
    /** One space-free token: a target, an id or a number. */
    private static final ArgumentType<String> TOKEN = reader -> {
        String word = reader.readWord();
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a value at position " + reader.getCursor());
        return word;
    };

    private VanillaCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // Unlike Minecraft's tag command, this one has no list branch, and when no target's tags
        // change it returns 0 rather than failing.
        d.register(Commands.m_82127_("tag").then(Commands.m_82129_("targets", TOKEN)
                .then(Commands.m_82127_("add").then(Commands.m_82129_("name", StringArgumentType.word()).executes(c -> tag(c, true))))
                .then(Commands.m_82127_("remove").then(Commands.m_82129_("name", StringArgumentType.word()).executes(c -> tag(c, false))))));
        d.register(Commands.m_82127_("superpower")
                .then(Commands.m_82127_("add").then(Commands.m_82129_("power", TOKEN).then(Commands.m_82129_("targets", TOKEN).executes(c -> superpower(c, true)))))
                .then(Commands.m_82127_("remove").then(Commands.m_82129_("power", TOKEN).then(Commands.m_82129_("targets", TOKEN).executes(c -> superpower(c, false))))));
        d.register(Commands.m_82127_("effect").then(Commands.m_82127_("give").then(Commands.m_82129_("targets", TOKEN)
                .then(Commands.m_82129_("effect", TOKEN).executes(c -> effect(c, 1))
                        .then(Commands.m_82129_("seconds", TOKEN).executes(c -> effect(c, 2))
                                .then(Commands.m_82129_("amplifier", TOKEN).executes(c -> effect(c, 3))
                                        .then(Commands.m_82129_("hide", TOKEN).executes(c -> effect(c, 4)))))))));
        // Only points are added: there is no levels or points unit word as in Minecraft, so a
        // trailing unit makes the command fail to parse.
        d.register(Commands.m_82127_("xp").then(Commands.m_82127_("add").then(Commands.m_82129_("targets", TOKEN)
                .then(Commands.m_82129_("amount", TOKEN).executes(VanillaCommands::xp)))));
    }

    private static int tag(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "name");
        int changed = 0;
        for (Entity e : targets(c)) {
            if (add ? e.addTag(name) : e.m_20137_(name)) changed++;
        }
        return changed;
    }

    private static int superpower(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        ResourceLocation power = id(c, "power");
        int changed = 0;
        for (Entity e : targets(c)) {
            if (e instanceof LivingEntity le && (add ? SuperpowerUtil.addSuperpower(le, power) : SuperpowerUtil.removeSuperpower(le, power))) changed++;
        }
        return changed;
    }

    private static int effect(CommandContext<CommandSourceStack> c, int given) throws CommandSyntaxException {
        ResourceLocation id = id(c, "effect");
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:mob_effect'");
        int seconds = given >= 2 ? number(c, "seconds") : 30;
        int amplifier = given >= 3 ? number(c, "amplifier") : 0;
        // Any value other than true, in any letter case, gives false here, whereas Minecraft
        // rejects a hide value that is not a boolean.
        boolean hide = given >= 4 && Boolean.parseBoolean(StringArgumentType.getString(c, "hide"));
        int changed = 0;
        for (Entity e : targets(c)) {
            if (e instanceof LivingEntity le && le.m_7292_(new MobEffectInstance(effect, seconds * 20, amplifier, false, !hide))) changed++;
        }
        return changed;
    }

    /** Points for each player target. */
    private static int xp(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        int amount = number(c, "amount");
        int changed = 0;
        for (Entity e : targets(c)) {
            if (e instanceof Player p) {
                p.m_6756_(amount);
                changed++;
            }
        }
        return changed;
    }

    /** `@s`, a player's name or an entity's UUID. */
    private static List<Entity> targets(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Only @s, an online player's name or a UUID are read; the other selectors such as @a or
        // @e[...] that Minecraft accepts find nothing and fail with the error below.
        String t = StringArgumentType.getString(c, "targets");
        CommandSourceStack src = c.getSource();
        List<Entity> out = new ArrayList<>();
        if ("@s".equals(t)) {
            if (src.getEntity() != null) out.add(src.getEntity());
        } else {
            ServerPlayer p = src.getServer().m_6846_().getPlayerByName(t);
            if (p != null) out.add(p);
            else {
                try {
                    java.util.UUID uuid = java.util.UUID.fromString(t);
                    for (ServerLevel level : src.getServer().getAllLevels()) {
                        Entity e = level.getEntity(uuid);
                        if (e != null) out.add(e);
                    }
                } catch (IllegalArgumentException ignored) {
                    // neither a name nor a UUID
                }
            }
        }
        if (out.isEmpty()) {
            throw new CommandSyntaxException("No entity was found: " + t);
        }
        return out;
    }

    private static ResourceLocation id(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.m_135820_(StringArgumentType.getString(c, name));
        if (id == null) throw new CommandSyntaxException("Invalid id: " + StringArgumentType.getString(c, name));
        return id;
    }

    private static int number(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        try {
            return Integer.parseInt(StringArgumentType.getString(c, name));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer: " + StringArgumentType.getString(c, name));
        }
    }
}
