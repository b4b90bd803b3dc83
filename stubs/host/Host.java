/*
 * The host (stubs/): plays the game's part for this mod. It loads the mod the way Forge does (the
 * @Mod class and the @Mod.EventBusSubscriber classes found on the classpath, the registry events,
 * common and client setup, the commands and the server start), then runs one integrated world with
 * player Steve at 0 64 0 in the overworld, whose client runs in this process. The console's verbs
 * are the methods here; tests call them directly.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.SuperpowerUtil;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityConfiguration;
import net.threetag.palladium.power.ability.AbilityInstance;

public class Host {
    private static final ByteArrayOutputStream CAPTURED = new ByteArrayOutputStream();

    static {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (CAPTURED) {
                    CAPTURED.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                synchronized (CAPTURED) {
                    CAPTURED.write(b, off, len);
                }
            }
        }, true));
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
    }

    private final int outputStart;
    private final IEventBus modBus = new EventBus();
    private final List<Object> mods = new ArrayList<>();
    private final MinecraftServer server;
    private final Minecraft client = new Minecraft();
    private final ServerPlayer steve;
    private final List<Entity> spawned = new ArrayList<>();
    private ServerPlayer acting;

    public Host() {
        synchronized (CAPTURED) {
            outputStart = CAPTURED.size();
        }
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        bootstrap();
        loadMods();
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL) modBus.post(new RegisterEvent(registry));
        setup(new FMLCommonSetupEvent());
        setup(new FMLClientSetupEvent());

        server = new MinecraftServer();
        definePowers();
        VanillaCommands.register(server.getCommands().getDispatcher());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));

        steve = addPlayer("Steve", 0, 64, 0);
        acting = steve;
        syncClient();
    }

    private static void bootstrap() {
        Stream.of(Items.f_41852_, net.minecraft.world.effect.MobEffects.f_19596_, net.minecraft.sounds.SoundEvents.f_11852_,
                EntityType.ITEM, Player.TYPE).forEach(o -> { });
        Kinds.bootstrap();
    }

    // --- mod loading ---

    /** Builds each @Mod class with its bus as the loading context, then registers the subscriber classes. */
    private void loadMods() {
        List<Class<?>> classes = scanClasses();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().add(mod.value());
            try {
                Constructor<?> ctor = c.getDeclaredConstructor();
                mods.add(ctor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build mod " + mod.value(), e);
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
    }

    /** Every class of this program's class folder or jar that carries a Forge annotation. */
    private static List<Class<?>> scanClasses() {
        List<Class<?>> out = new ArrayList<>();
        try {
            Path root = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
            }
            for (Path p : files) {
                String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                if (name.startsWith("host.") || name.startsWith("net.minecraft") || name.startsWith("com.mojang")
                        || name.startsWith("net.threetag")) continue;
                Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
                if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(Mod.EventBusSubscriber.class)) out.add(c);
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the classpath", e);
        }
        return out;
    }

    private void setup(ParallelDispatchEvent event) {
        modBus.post(event);
        event.runWork();
    }

    /** The powers the code names, one ability each: the one registered under its key, else a plain one. */
    private static void definePowers() {
        Map.of("mind_stone", "mind_dominate", "power_stone", "nullify", "reality_stone", "cloak", "space_stone", "warp",
                "soul_stone", "glass_ball", "time_stone", "rewind", "infinity_gauntlet", "snap").forEach((power, key) -> {
            Ability ability = Ability.REGISTRY.get(ResourceLocation.fromNamespaceAndPath("hawksheroes", key));
            SuperpowerUtil.Powers.define(ResourceLocation.fromNamespaceAndPath("hawksheroes", power),
                    List.of(new AbilityConfiguration(key, ability != null ? ability : new Ability())));
        });
    }

    // --- the world ---

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return client;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public ServerPlayer steve() {
        return steve;
    }

    /** Everything printed since this host was made. */
    public String output() {
        synchronized (CAPTURED) {
            byte[] all = CAPTURED.toByteArray();
            return new String(all, outputStart, all.length - outputStart);
        }
    }

    /**
     * Players go straight into the player list and the overworld, and no login event is posted; in
     * the game a joining player goes through the player list's join step, where Forge posts
     * PlayerLoggedInEvent.
     */
    public ServerPlayer addPlayer(String name, double x, double y, double z) {
        UUID id = UUID.randomUUID();
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        p.setPos(x, y, z);
        server.m_6846_().getPlayers().add(p);
        server.overworld().m_7967_(p);
        return p;
    }

    // --- verbs ---

    /** One console line, as the acting player. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        if (line.isBlank()) return;
        if (line.startsWith("/")) {
            command(line);
            return;
        }
        switch (w[0]) {
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "spawn" -> spawn(w[1], d(w[2]), d(w[3]), d(w[4]), w.length > 5 ? w[5] : null);
            case "move" -> acting.setPos(d(w[1]), d(w[2]), d(w[3]));
            case "look" -> acting.lookAt(new Vec3(d(w[1]), d(w[2]), d(w[3])));
            case "hold" -> hold(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "sneak" -> acting.setShiftKeyDown("on".equals(w[1]));
            case "input" -> input(Float.parseFloat(w[1]), Float.parseFloat(w[2]), w.length > 3 && "jump".equals(w[3]));
            case "mode" -> acting.m_143403_(GameType.m_46402_(w[1], acting.getGameMode()));
            case "use" -> use();
            case "interact" -> interact(entity(w[1]));
            case "hurt" -> hurt(entity(w[1]), Float.parseFloat(w[2]), w[3], w.length > 4 ? entity(w[4]) : null);
            case "ability" -> ability(ResourceLocation.parse(w[1]));
            case "as" -> as(server.m_6846_().getPlayerByName(w[1]), rest.substring(rest.indexOf(' ') + 1));
            case "state" -> state(w.length > 1 ? entity(w[1]) : acting);
            default -> chat(line);
        }
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    public void command(String command) {
        server.getCommands().performPrefixedCommand(acting.createCommandSourceStack(), command);
    }

    /** One game tick: queued server work, the server tick with every entity's tick, then the client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.runTasks();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            for (ServerLevel level : server.getAllLevels()) {
                // Day time moves on by one every tick here, whereas the game advances it only
                // while the doDaylightCycle game rule is on.
                level.setDayTime(level.getDayTime() + 1);
                for (Entity e : new ArrayList<>(level.getAllEntities())) {
                    // Every entity in every level ticks on each pass, wherever it stands; the game
                    // ticks entities only in chunks close enough to a player to be simulated.
                    if (!e.isRemoved() && e.level() == level) e.tick();
                }
                for (Entity e : new ArrayList<>(level.getAllEntities())) {
                    // A dead non-player living entity is discarded at the end of the tick in which
                    // it died, whereas the game keeps it through its death animation, about 20
                    // ticks, before removing it.
                    if (e.isRemoved() || !(e instanceof Player) && e instanceof LivingEntity le && !le.isAlive()) {
                        e.discard();
                        level.removeEntity(e);
                    }
                }
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            syncClient();
            client.runTasks();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (client.f_91073_ != null) new ArrayList<>(client.f_91073_.getAllEntities()).forEach(Entity::tick);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** The client's level mirrors the server players of Steve's dimension: same UUIDs and positions. */
    private void syncClient() {
        if (client.f_91073_ == null || client.f_91073_.dimension() != steve.level().dimension()) {
            client.f_91073_ = new ClientLevel(steve.level().dimension());
            if (client.f_91074_ == null) client.f_91074_ = new LocalPlayer(client.f_91073_, steve.m_36316_());
            client.f_91074_.setLevel(client.f_91073_);
        }
        ClientLevel level = client.f_91073_;
        // Only players are mirrored onto the client, with positions and rotations copied directly
        // each tick; the game's client also holds other nearby entities and learns of all of them
        // from packets the server sends.
        List<ServerPlayer> there = ((ServerLevel) steve.level()).players();
        for (Entity e : new ArrayList<>(level.getAllEntities())) {
            if (there.stream().noneMatch(p -> p.getUUID().equals(e.getUUID()))) level.removeEntity(e);
        }
        for (ServerPlayer p : there) {
            Entity copy = level.getEntityByUuid(p.getUUID());
            if (copy == null) {
                copy = p == steve ? client.f_91074_ : new RemotePlayer(level, p.m_36316_());
                level.addEntity(copy);
            }
            copy.setPos(p.getX(), p.getY(), p.getZ());
            copy.setYRot(p.getYRot());
            copy.setXRot(p.getXRot());
        }
    }

    public Entity spawn(String typeId, double x, double y, double z, String name) {
        ResourceLocation id = ResourceLocation.parse(typeId);
        Entity e;
        if ("player".equals(typeId)) {
            e = addPlayer(name != null ? name : "Player" + (spawned.size() + 1), x, y, z);
        } else {
            ServerLevel level = (ServerLevel) acting.level();
            e = make(id, level);
            e.setPos(x, y, z);
            // A tamable animal spawned here is given the acting player as owner, while the game
            // spawns it untamed with no owner.
            if (e instanceof TamableAnimal pet) pet.setOwnerUUID(acting.getUUID());
            level.m_7967_(e);
        }
        spawned.add(e);
        Out.line("#" + spawned.size() + " " + id + " " + e.getUUID());
        return e;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Entity make(ResourceLocation id, ServerLevel level) {
        if (id.equals(ResourceLocation.parse("item"))) return new ItemEntity(level, 0, 0, 0, new ItemStack(item("minecraft:stone")));
        if (id.equals(ResourceLocation.parse("armor_stand"))) return new Kinds.Stand((EntityType) EntityType.ARMOR_STAND, level);
        Entity e = Kinds.typeOf(id).create(level);
        if (e == null) throw new IllegalArgumentException("Cannot spawn " + id + " by id");
        return e;
    }

    /** The item registered under id, or a new item registered now. */
    public static Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        Item item = ForgeRegistries.ITEMS.getValue(key);
        if (item == null) {
            // A missing item is registered on the spot, at any time; Forge locks its registries
            // once loading is done and refuses entries added later.
            item = new Item(64);
            ForgeRegistries.ITEMS.register(key, item);
        }
        return item;
    }

    public void hold(String hand, String itemId, int count) {
        EquipmentSlot slot = EquipmentSlot.valueOf(hand.toUpperCase());
        acting.m_8061_(slot, "air".equals(itemId) ? ItemStack.f_41583_ : new ItemStack(item(itemId), count));
    }

    /** The acting player's strafe, forward and jump inputs, kept until changed. */
    public void input(float strafe, float forward, boolean jump) {
        acting.f_20900_ = strafe;
        acting.f_20902_ = forward;
        acting.setJumping(jump);
    }

    /** Right-click with the held item: the main hand, then the offhand unless cancelled. */
    public void use() {
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(acting, InteractionHand.MAIN_HAND))) {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(acting, InteractionHand.OFF_HAND));
        }
    }

    /** Right-click an entity: once per hand, the offhand only when the main hand was not cancelled. */
    public void interact(Entity target) {
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(acting, InteractionHand.MAIN_HAND, target))) {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(acting, InteractionHand.OFF_HAND, target));
        }
    }

    public boolean hurt(Entity target, float amount, String damageType, Entity attacker) {
        return target.m_6469_(new DamageSource(damageType, attacker), amount);
    }

    /** Palladium's key press: the first tick of the registered ability, enabled. */
    public void ability(ResourceLocation id) {
        Ability ability = Ability.REGISTRY.get(id);
        if (ability == null) {
            Out.line("[host] no ability " + id);
            return;
        }
        ServerPlayer player = acting;
        IPowerHolder holder = () -> player;
        ability.firstTick(player, new AbilityInstance(new AbilityConfiguration(id.getPath(), ability)), holder, true);
    }

    public void as(ServerPlayer player, String line) {
        if (player == null) {
            Out.line("[host] no such player");
            return;
        }
        ServerPlayer before = acting;
        acting = player;
        try {
            run(line);
        } finally {
            acting = before;
        }
    }

    /** Chat from the acting player; posted unless a listener cancels it. */
    public void chat(String text) {
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(acting, text))) {
            // The line is only printed here, while the game sends a chat message that is not
            // cancelled to every player.
            Out.line("<" + acting.m_36316_().getName() + "> " + text);
        }
    }

    /** me, a player name, #n for the n-th spawned entity, or a UUID. */
    public Entity entity(String ref) {
        if ("me".equals(ref)) return acting;
        if (ref.startsWith("#")) return spawned.get(Integer.parseInt(ref.substring(1)) - 1);
        ServerPlayer p = server.m_6846_().getPlayerByName(ref);
        if (p != null) return p;
        UUID id = UUID.fromString(ref);
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null) return e;
        }
        throw new IllegalArgumentException("No entity " + ref);
    }

    public void state(Entity e) {
        StringBuilder s = new StringBuilder();
        s.append(e instanceof Player p ? p.m_36316_().getName() : e.getType().toString()).append(' ').append(e.getUUID())
                .append(" in ").append(e.level().dimension().location())
                .append(String.format(" at %.2f %.2f %.2f rot %.1f %.1f", e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot()))
                .append(", day time ").append(e.level().getDayTime());
        if (e instanceof LivingEntity le) {
            s.append(String.format("%n  health %.1f/%.1f%s", le.getHealth(), le.getMaxHealth(), le.isAlive() ? "" : " (dead)"));
            s.append("\n  effects ").append(le.getActiveEffects());
            s.append("\n  hands ").append(le.m_21205_()).append(" | ").append(le.m_21206_());
            s.append("\n  armour ").append(Stream.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)
                    .map(slot -> le.m_6844_(slot).toString()).collect(Collectors.joining(" | ")));
        }
        if (e instanceof ServerPlayer p) {
            s.append("\n  mode ").append(p.getGameMode().m_46405_()).append(", xp ").append(p.getTotalExperience());
            if (p == steve) {
                s.append("\n  camera ").append(client.f_91066_.m_92176_()).append(", viewing ")
                        .append(p.m_8954_() == p ? "self" : p.m_8954_().m_6302_());
            }
        }
        s.append("\n  tags ").append(e.getTags());
        s.append("\n  data ").append(e.getPersistentData());
        if (e.getVehicle() != null) s.append("\n  riding ").append(e.getVehicle());
        Out.line(s.toString());
    }
}
