/*
 * Quartermaster staff mob that hands out items when a player right-clicks it. On the server,
 * mobInteract sends a click with research data in hand to requisition, which charges four data and
 * draws from a seven-entry table. Any other click goes to issue, which checks and resets the
 * per-player cooldown in nextIssue before calling pick. Both paths put the kit in the player's
 * inventory or drop it, play the talk animation and issue sound, and return a copy that
 * mobInteract names in its chat message. This class does not write nextIssue to save data.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.Decontamination;
import com.telnevio.system.Facility;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Staff member who hands out a kit to each player once per cooldown, or trades research data for better gear.
 */
public class QuartermasterEntity extends StaffEntity {

    /** Two minutes between a player's personal issue, in ticks. */
    public static final int ISSUE_COOLDOWN = 20 * 120;

    /**
     * Maps a player's UUID to the game tick from which that player may receive the next issue. A
     * missing key means the player may be issued now. Only issue writes to the map, adding or
     * overwriting entries; nothing here removes them.
     */
    private final Map<UUID, Long> nextIssue = new HashMap<>();

    public QuartermasterEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Door use needs both this navigation flag, so paths may route through doors, and the
        // OpenDoorGoal added in registerGoals. The check skips the flag for any navigation that is
        // not ground navigation.
        if (getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public Role role() {
        return Role.QUARTERMASTER;
    }

    @Override
    public float voicePitch() {
        // The pitch rises with getLook(). For example, a look value of 2 gives 0.85 + 0.10 = 0.95.
        return 0.85F + 0.05F * getLook();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority. Floating, fleeing SCPs and opening doors all outrank the
        // order goal at 3, and all four outrank the idle stroll and look goals at 6 to 8.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FleeScpGoal(this, 12.0, 1.35));
        goalSelector.addGoal(2, new OpenDoorGoal(this, true));
        addOrderGoal(3);
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.4));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected SoundEvent orderLine() {
        return ModSounds.RESEARCHER_TALK.get();
    }

    @Override
    protected SoundEvent panicLine() {
        return ModSounds.RESEARCHER_PANIC.get();
    }

    /** Picks the kit for a personal issue. */
    public ItemStack pick(Player player) {
        // During decontamination, a player without filtered air gets a hazmat helmet.
        if (level() instanceof ServerLevel server
                && Decontamination.isActive(server, blockPosition())
                && !Facility.breathesFiltered(player)) {
            // The hazmat check runs first and only on a server level. When it applies, it replaces
            // the random roll entirely, so no random kit is drawn.
            return new ItemStack(ModItems.HAZMAT_HELMET.get());
        }
        // nextInt(6) returns 0 to 5. Values 0 to 4 each hit a case and 5 falls to the default, so
        // each of the six kits has a one-in-six chance; only the batteries come as a stack of 2.
        return switch (getRandom().nextInt(6)) {
            case 0 -> new ItemStack(ModItems.BATTERY.get(), 2);
            case 1 -> new ItemStack(ModItems.SANITY_PILLS.get());
            case 2 -> new ItemStack(ModItems.FLASHLIGHT.get());
            case 3 -> new ItemStack(ModItems.TASER.get());
            case 4 -> new ItemStack(ModItems.FLASH_GRENADE.get());
            default -> new ItemStack(ModItems.VEST_MEDKIT.get());
        };
    }

    /** Kit bought with research data; the roll selects one of seven options. */
    public static ItemStack requisitionPick(int roll) {
        // roll % 7 maps any non-negative roll onto 0 to 6; for example, a roll of 9 gives 2, which
        // yields three flash grenades. A negative roll gives a negative remainder that matches no
        // case and falls to the taser default.
        return switch (roll % 7) {
            case 0 -> new ItemStack(ModItems.SCP500.get());
            case 1 -> new ItemStack(ModItems.CONTAINMENT_CAPSULE.get());
            case 2 -> new ItemStack(ModItems.FLASH_GRENADE.get(), 3);
            case 3 -> new ItemStack(ModItems.NIGHT_VISION_GOGGLES.get());
            case 4 -> new ItemStack(ModItems.SANITY_PILLS.get(), 3);
            case 5 -> new ItemStack(ModItems.MTF_VEST.get());
            default -> new ItemStack(ModItems.TASER.get());
        };
    }

    /** Trades four research data for a requisitioned kit; creative players pay nothing. */
    public ItemStack requisition(Player player, ItemStack paid) {
        // Creative (instabuild) players skip both the count check and the payment below.
        int cost = 4;
        if (paid.getCount() < cost && !player.getAbilities().instabuild) {
            // An empty stack is the signal mobInteract reads as not enough data.
            return ItemStack.EMPTY;
        }
        if (!player.getAbilities().instabuild) {
            paid.shrink(cost);
        }
        // nextInt(7) gives 0 to 6, so every requisition entry can be drawn.
        ItemStack kit = requisitionPick(getRandom().nextInt(7));
        // The copy is taken before the insert because Inventory.add can shrink the stack it is
        // given to zero. The caller needs the original item and count for its message.
        ItemStack given = kit.copy();
        if (!player.getInventory().add(kit)) {
            // When add reports failure, whatever remains in kit is dropped at the player instead.
            player.drop(kit, false, Prediction.SERVER_ONLY);
        }
        playTriggered("action", "talk");
        // Pitch 1.2 makes a requisition sound higher than a personal issue, which plays the same
        // sound at 1.0.
        level().playSound(null, getX(), getY(), getZ(), ModSounds.QUARTERMASTER_ISSUE.get(),
                SoundSource.NEUTRAL, 1.0F, 1.2F);
        return given;
    }

    /**
     * One issue per player per cooldown; returns the kit handed over, or {@link ItemStack#EMPTY}
     * when the quartermaster has nothing left for this player yet.
     */
    public ItemStack issue(Player player) {
        // The cooldown counts world game ticks. With ISSUE_COOLDOWN at 2400, an issue at tick 1000
        // blocks the same player until tick 3400, and a click at exactly 3400 succeeds because the
        // check is strictly less-than.
        long now = level().getGameTime();
        Long next = nextIssue.get(player.getUUID());
        if (next != null && now < next) {
            return ItemStack.EMPTY;
        }
        // The next allowed time is stored before the kit is picked and given, so the cooldown
        // starts even if the kit ends up dropped on the ground.
        nextIssue.put(player.getUUID(), now + ISSUE_COOLDOWN);
        ItemStack kit = pick(player);
        // As in requisition, the copy keeps the item and count for the caller's chat message.
        ItemStack given = kit.copy();
        if (!player.getInventory().add(kit)) {
            player.drop(kit, false, Prediction.SERVER_ONLY);
        }
        playTriggered("action", "talk");
        level().playSound(null, getX(), getY(), getZ(), ModSounds.QUARTERMASTER_ISSUE.get(),
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        return given;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The order of checks matters. A weapon in hand passes the click on, then sneaking hands
        // it to StaffEntity ahead of any trade, and spectators or a cowering quartermaster get
        // PASS.
        if (holdsWeapon(player, hand)) {
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            return super.mobInteract(player, hand);
        }
        if (player.isSpectator() || isCowering()) {
            return InteractionResult.PASS;
        }
        // All state changes, sounds and messages happen only on the server side.
        if (!level().isClientSide()) {
            getNavigation().stop();
            getLookControl().setLookAt(player);
            speak(ModSounds.RESEARCHER_TALK.get(), true);
            ItemStack paid = player.getItemInHand(hand);
            // Holding research data always routes the click to requisition, so that click never
            // also uses the free issue.
            if (paid.is(ModItems.RESEARCH_DATA.get())) {
                ItemStack req = requisition(player, paid);
                // The 4 passed to need_data must match cost in requisition for the message to stay
                // correct.
                Compat.message(player, req.isEmpty()
                        ? Component.translatable("message.telnevio.quartermaster.need_data",
                                4).withStyle(ChatFormatting.GRAY)
                        : Component.translatable("message.telnevio.quartermaster.requisition",
                                req.getHoverName()).withStyle(ChatFormatting.AQUA), true);
                // Returning here keeps the free issue below from also running.
                return Compat.success(false);
            }
            ItemStack kit = issue(player);
            Compat.message(player, kit.isEmpty()
                    ? Component.translatable("message.telnevio.quartermaster.wait").withStyle(ChatFormatting.GRAY)
                    : Component.translatable("message.telnevio.quartermaster.issue", kit.getHoverName()).withStyle(ChatFormatting.GOLD),
                    true);
        }
        // Unlike the requisition branch, which always passes false, this passes whether the level
        // is the client side.
        return Compat.success(level().isClientSide());
    }
}
