/* Stand-in for Minecraft's MinecraftServer (stubs/, not the game): levels, players, scoreboard, commands and a task queue. */
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** The overworld, the_nether and the_end. */
    public MinecraftServer() {
        for (String dim : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", dim));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        // Takes the first level added, which is the overworld from the constructor; the game looks
        // the overworld up by its key.
        return levels.values().iterator().next();
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return getLevel(key);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Scoreboard m_129896_() {
        return scoreboard;
    }

    public Commands getCommands() {
        return commands;
    }

    public Commands m_129892_() {
        return commands;
    }

    /** The server's own source: no entity. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, false);
    }

    public CommandSourceStack m_129893_() {
        return createCommandSourceStack();
    }

    /** Queued work runs at the start of the next tick. */
    public void execute(Runnable task) {
        // Only queues the task: nothing runs it until runTasks is called, whereas the game's
        // server drains its task queue in its own loop.
        tasks.add(task);
    }

    public void runTasks() {
        List<Runnable> now = new ArrayList<>(tasks);
        tasks.clear();
        now.forEach(Runnable::run);
    }
}
