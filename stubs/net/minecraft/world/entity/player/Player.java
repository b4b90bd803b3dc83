/*
 * Stand-in for Minecraft's Player (stubs/, not the game): profile, inventory, XP and game mode.
 * Hands and armour live in the inventory. The server does not move players by physics; their
 * client does, so only riding moves them here.
 */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.register("player", new EntityType<>((t, l) -> null, 0.6F, 1.8F, 20.0F));

    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private int totalExperience;
    private boolean shiftKeyDown;
    protected GameType gameType = GameType.SURVIVAL;
    private final List<String> received = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public String m_6302_() {
        return profile.getName();
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    // --- game mode ---

    public GameType getGameMode() {
        return gameType;
    }

    protected void setGameType(GameType type) {
        this.gameType = type;
        // Sets only the instabuild flag, where the game also updates flying and invulnerability
        // for the mode.
        abilities.f_35937_ = type == GameType.CREATIVE;
    }

    public boolean m_5833_() {
        return gameType == GameType.SPECTATOR;
    }

    public boolean m_7500_() {
        return gameType == GameType.CREATIVE;
    }

    // --- input ---

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /** swing. */
    public void m_6674_(InteractionHand hand) {
        swing(hand);
    }

    // --- XP ---

    public int getTotalExperience() {
        return totalExperience;
    }

    /** giveExperiencePoints: never below 0. */
    public void m_6756_(int points) {
        // Tracks only the total, where the game also updates the level and progress.
        totalExperience = Math.max(0, totalExperience + points);
    }

    // --- items ---

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.m_8020_(Inventory.OFFHAND_SLOT);
            default -> inventory.m_8020_(36 + slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.m_6836_(inventory.selected, stack);
            case OFFHAND -> inventory.m_6836_(Inventory.OFFHAND_SLOT, stack);
            default -> inventory.m_6836_(36 + slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    /** drop: the stack falls as an item entity at the player's eyes. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        // traceItem is ignored, and the copy gets no throw motion or pickup delay, unlike the
        // game's drop.
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition(1f).y - 0.3D, getZ(), stack.m_41777_());
        level().m_7967_(item);
        return item;
    }

    // --- messages ---

    public void m_213846_(Component message) {
        sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        received.add(message.getString());
    }

    /** displayClientMessage: the action bar, or chat when actionBar is false. */
    public void m_5661_(Component message, boolean actionBar) {
        // actionBar is ignored, so both kinds of message land in the same list.
        displayClientMessage(message, actionBar);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        received.add(message.getString());
    }

    /** Every system and action-bar message received, oldest first. */
    public List<String> getReceived() {
        return received;
    }

    // --- ticking ---

    @Override
    public void tick() {
        // Posted only on the server side, where Forge posts player ticks on both sides.
        if (!level().isClientSide) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        if (!level().isClientSide) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    protected void move() {
        if (getVehicle() != null) super.move();
    }
}
