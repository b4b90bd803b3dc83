/*
 * Server-side Forge listeners that run owned thrall mobs, whose owner, sitting and saddle state
 * lives in MindThrallData and is checked through the isThrallType-plus-hasOwner gate. Joining mobs
 * get their marker and AI goals back, each tick drives riding, and target changes are blocked
 * while sitting or when aimed at the owner's side. Right-clicks with the mind stone or on the
 * thrall toggle sitting, add or remove a saddle, or mount. Hurt events cancel damage between an
 * owner, their thralls and their pets, and record who hit whom for later use by MindThrallData.
 */
package net.elmenia.elmenia.event;

import java.util.UUID;

import net.elmenia.elmenia.DcIds;
import net.elmenia.elmenia.stone.MindDominate;
import net.elmenia.elmenia.stone.MindStone;
import net.elmenia.elmenia.stone.MindThrallAi;
import net.elmenia.elmenia.stone.MindThrallData;
import net.elmenia.elmenia.stone.MindThrallRide;
import net.elmenia.elmenia.stone.MindThrallTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class MindThrallHandler {

    private MindThrallHandler() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof Mob mob)) return;
        // Only thrall-type mobs that already have an owner are restored; unowned mobs of the same
        // type join untouched.
        if (!MindThrallTypes.isThrallType(mob) || !MindThrallData.hasOwner(mob)) return;
        mob.m_20049_("HH.Mind.Thrall");
        // Goals are ensured before combat goals are revised, so the revision acts on the goal set
        // just installed.
        MindThrallAi.ensureGoals(mob);
        MindThrallAi.reviseCombatGoals(mob);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        // This runs for every living entity each tick, so the cheap type and owner checks come
        // before any riding work.
        if (MindThrallTypes.isThrallType(entity) && MindThrallData.hasOwner(entity)) {
            MindThrallRide.tickRidden(entity);
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity mob = event.getEntity();
        if (!MindThrallTypes.isThrallType(mob) || !MindThrallData.hasOwner(mob)) return;
        LivingEntity newTarget = event.getNewTarget();
        // Cancelling keeps whatever target the mob already had, so a sitting thrall cannot pick up
        // a new one. This check comes first, so any change is blocked while sitting, whatever the
        // new target.
        if (MindThrallData.isSitting(mob)) {
            event.setCanceled(true);
            return;
        }
        if (MindThrallData.sameOwnerOrAlly(mob, newTarget)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // The m_6144_ condition, a server-side ServerPlayer that has the stone, and a mind stone
        // in either hand must all hold before any search is done.
        if (!player.m_6144_()) return;
        if (!(player instanceof ServerPlayer serverPlayer) || !MindStone.hasStone(serverPlayer)) return;
        if (!holdingMindStone(player)) return;

        // This takes the nearest owned entity whose box the view crosses within 40 blocks.
        LivingEntity closest = findLookedThrall(serverPlayer, MindStone.THRALL_SIT_REACH);
        if (closest == null) return;

        // Cancelling after the toggle stops the held item's own right-click use from also running.
        MindThrallData.toggleSitting(closest);
        player.m_6674_(event.getHand());
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the main-hand pass is handled, so the off-hand pass of the same click does nothing
        // here.
        if (event.getLevel().f_46443_ || event.getHand() != InteractionHand.MAIN_HAND) return;
        Entity target = event.getTarget();
        if (!(target instanceof LivingEntity living) || !MindThrallTypes.isThrallType(living)) {
            return;
        }
        Player player = event.getEntity();
        // Interactions by anyone but the owner return without cancelling, so normal entity
        // interaction goes on.
        if (!MindThrallData.isOwnedBy(living, player)) return;

        ItemStack main = player.m_21205_();

        // Saddle tap — one saddle per thrall
        if (main.m_150930_(Items.f_42450_) && !MindThrallData.hasSaddle(living)) {
            MindThrallData.setHasSaddle(living, true);
            player.m_6674_(InteractionHand.MAIN_HAND);
            // The saddle is only used up when the f_35937_ flag of the player's abilities is
            // false.
            if (!player.m_150110_().f_35937_) {
                main.m_41774_(1);
            }
            event.setCanceled(true);
            return;
        }

        if (player.m_6144_()) {
            // Removing needs an empty main hand; the saddle drops as a new item 0.5 above the
            // thrall. A player holding a saddle on a saddled thrall reaches this branch but fails
            // the empty-hand test and toggles sitting instead.
            if (MindThrallData.hasSaddle(living) && main.m_41619_()) {
                MindThrallData.setHasSaddle(living, false);
                player.m_6674_(InteractionHand.MAIN_HAND);
                ItemEntity drop = new ItemEntity(
                        living.m_9236_(), living.m_20185_(), living.m_20186_() + 0.5, living.m_20189_(),
                        new ItemStack(Items.f_42450_));
                living.m_9236_().m_7967_(drop);
                event.setCanceled(true);
                return;
            }
            MindThrallData.toggleSitting(living);
            event.setCanceled(true);
            return;
        }

        // With no saddle the click is not cancelled, so an unsaddled thrall gets ordinary
        // handling.
        if (MindThrallData.hasSaddle(living)) {
            player.m_20329_(living);
            event.setCanceled(true);
        }
    }

    /**
     * HIGH priority lets these cancellations happen before normal-priority hurt listeners see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        Entity attacker = event.getSource().m_7639_();
        // Damage with no responsible entity is ignored entirely.
        if (attacker == null) return;

        if (attacker instanceof Player playerAttacker) {
            MindThrallData.rememberAttacked(playerAttacker, entity);
        }

        if (entity instanceof Player playerVictim) {
            if (MindThrallData.isOwnedBy(attacker, playerVictim)) {
                // stopAggro gets null when the owned attacker is not a LivingEntity.
                MindDominate.stopAggro(attacker instanceof LivingEntity le ? le : null);
                event.setCanceled(true);
                return;
            }
            // A TamableAnimal that passes its m_21830_ check against the victim is not recorded as
            // a hurt-by entity.
            if (!(attacker instanceof TamableAnimal tamable && tamable.m_21830_(playerVictim))) {
                MindThrallData.rememberHurtBy(playerVictim, attacker);
            }
        }

        if (MindThrallTypes.isThrallType(entity) && MindThrallData.hasOwner(entity)) {
            boolean allyHit = MindThrallData.sameOwnerOrAlly(entity, attacker);
            // A pet whose m_21805_ UUID equals the thrall's owner UUID also counts as an ally. For
            // example, a thrall and a wolf with the same owner UUID: the wolf's hit is cancelled
            // and its aggro stopped.
            if (!allyHit && attacker instanceof TamableAnimal tamable) {
                UUID ownerId = MindThrallData.ownerUuid(entity);
                allyHit = ownerId != null && ownerId.equals(tamable.m_21805_());
            }
            if (allyHit) {
                if (attacker instanceof LivingEntity livingAtk) {
                    MindDominate.stopAggro(livingAtk);
                }
                event.setCanceled(true);
            }
            // Any hit that gets here, cancelled or not, ends sitting; the return then skips the
            // pet check below.
            MindThrallData.setSitting(entity, false);
            return;
        }

        // Protects a player's pet from that same player's thralls by cancelling the hit and
        // stopping the thrall's aggro.
        if (entity instanceof TamableAnimal pet && pet.m_269323_() instanceof Player owner) {
            if (attacker instanceof LivingEntity livingAtk && MindThrallData.isOwnedBy(livingAtk, owner)) {
                MindDominate.stopAggro(livingAtk);
                event.setCanceled(true);
            }
        }
    }

    private static boolean holdingMindStone(Player player) {
        return isMindStone(player.m_21205_()) || isMindStone(player.m_21206_());
    }

    /**
     * The item is matched by registry key against DcIds.MIND_STONE, so a null or empty stack is
     * false.
     */
    private static boolean isMindStone(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return DcIds.MIND_STONE.equals(key);
    }

    /**
     * The ray stops at the first block hit, and the search box runs from eye to that point, grown
     * by 1 on every side. For example, with reach 40 and a wall at 10 the box ends near 11. Only
     * owned entities in the box whose bounding box the ray crosses count. Returns null when none
     * is found.
     */
    private static LivingEntity findLookedThrall(ServerPlayer player, double reach) {
        Vec3 eye = player.m_20299_(1f);
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        // Block outline shapes stop the ray; fluids are passed through.
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            end = blockHit.m_82450_();
        }
        AABB box = new AABB(eye, end).m_82400_(1.0D);
        LivingEntity closest = null;
        // Starting at reach excludes an entity whose eye is at or beyond reach, even when its box
        // crosses the ray.
        double closestDist = reach;
        // The filter accepts every entity in the box; ownership and the ray test below do the real
        // filtering.
        for (Entity ent : player.m_9236_().m_6249_(player, box, e -> true)) {
            if (!(ent instanceof LivingEntity living)) continue;
            if (!MindThrallData.isOwnedBy(living, player)) continue;
            // The segment ends at the block hit, so an owned entity behind a wall is skipped.
            if (living.getBoundingBox().clip(eye, end).isEmpty()) continue;
            // Distance is from the player's eye to the entity's eye; the strict less-than keeps
            // the first entity found on a tie.
            double dist = eye.m_82554_(living.m_20299_(1f));
            if (dist < closestDist) {
                closestDist = dist;
                closest = living;
            }
        }
        return closest;
    }
}
