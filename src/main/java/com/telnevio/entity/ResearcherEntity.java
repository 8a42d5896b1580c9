/*
 * Researcher staff mob that gives each player one keycard on their first talk and a rotating tip
 * on every talk. On the server, mobInteract accepts a talk only once talkCooldown, counted down in
 * tick, reaches zero. It records the player in helped; a first entry hands over a keycard of
 * keycardLevel. Every accepted talk then sends the tip numbered nextTip and advances it.
 * keycardLevel, nextTip and helped are saved to and loaded from one compound tag, so each player
 * gets a keycard from a given researcher once, across reloads.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimationState;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Hands each player a keycard once, then shares tips on every talk. */
public class ResearcherEntity extends StaffEntity {

    /** Number of tip translation keys. */
    public static final int TIPS = 12;

    /**
     * A looping clipboard pose for the arms, which armsAnimation plays unless the researcher is
     * moving while running.
     */
    private static final RawAnimation CLIPBOARD = RawAnimation.begin().thenLoop("animation.staff.clipboard");

    /**
     * UUIDs of players who have already received a keycard. Set.add returning true marks a first
     * meeting.
     */
    private final Set<UUID> helped = new HashSet<>();
    /**
     * A random level from 1 to 3 at creation; the setter and loading allow up to 5.
     */
    private int keycardLevel = 1 + random.nextInt(3);
    /**
     * Index of the next tip key, kept in 0 to TIPS-1. The random start means researchers need not
     * all open with the same tip.
     */
    private int nextTip = random.nextInt(TIPS);

    /**
     * Ticks until the next talk is accepted. It starts at zero and is not saved, so the first
     * click after a reload is never blocked by it.
     */
    private int talkCooldown;

    public ResearcherEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        if (getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public Role role() {
        return Role.RESEARCHER;
    }

    @Override
    public float voicePitch() {
        // For non-negative looks, getLook() % 2 is 0 or 1, so the pitch is 0.97 or 1.02.
        return 0.97F + 0.05F * (getLook() % 2);
    }

    public int getKeycardLevel() {
        return keycardLevel;
    }

    public void setKeycardLevel(int level) {
        // Clamps to 1 to 5; for example, 0 becomes 1 and 7 becomes 5. Together with the 1-to-3
        // initial roll, this keeps ModItems.keycard within that range.
        this.keycardLevel = Math.max(1, Math.min(5, level));
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Uses the same priority layout as the quartermaster, with its own flee values and a
        // faster stroll of 0.5.
        goalSelector.addGoal(1, new FleeScpGoal(this, 14.0, 1.4));
        goalSelector.addGoal(2, new OpenDoorGoal(this, true));
        addOrderGoal(3);
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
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

    @Override
    public void tick() {
        super.tick();
        // Counts down once per tick; mobInteract reads it only on the server.
        if (talkCooldown > 0) {
            talkCooldown--;
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (holdsWeapon(player, hand)) {
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            return super.mobInteract(player, hand);
        }
        if (player.isSpectator() || isCowering()) {
            return InteractionResult.PASS;
        }
        // Clicks within 40 ticks of an accepted talk do nothing here but still return success
        // below, so rapid repeat clicks give no speech or tip.
        if (!level().isClientSide() && talkCooldown <= 0) {
            talkCooldown = 40;
            getNavigation().stop();
            getLookControl().setLookAt(player);
            // helped.add tests and records in one step, so the keycard branch runs at most once
            // per player UUID.
            if (helped.add(player.getUUID())) {
                // First talk with this player: hand over a keycard.
                ItemStack card = new ItemStack(ModItems.keycard(keycardLevel));
                if (!player.getInventory().add(card)) {
                    player.drop(card, false, Prediction.SERVER_ONLY);
                }
                speak(ModSounds.RESEARCHER_GIFT.get(), true);
                playTriggered("action", "wave");
                Compat.message(player, Component.translatable("message.telnevio.researcher.gift",
                        keycardLevel).withStyle(ChatFormatting.AQUA), false);
            } else {
                speak(ModSounds.RESEARCHER_TALK.get(), true);
                playTriggered("action", "talk");
            }
            // This is sent after either branch, so a first talk produces both the gift message and
            // a tip.
            Compat.message(player, Component.translatable("message.telnevio.researcher.says",
                    Component.translatable("tip.telnevio." + nextTip)).withStyle(ChatFormatting.GRAY), false);
            // Wraps around: after tip 11 comes tip 0.
            nextTip = (nextTip + 1) % TIPS;
        }
        return Compat.success(level().isClientSide());
    }

    @Override
    protected PlayState armsAnimation(AnimationState<StaffEntity> state) {
        // While the researcher is moving and running, the arms controller stops; otherwise it
        // plays the clipboard loop.
        return state.isMoving() && isRunning() ? PlayState.STOP : state.setAndContinue(CLIPBOARD);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // The tag is filled inside try and written in finally, so Nbt.write still runs if super or
        // the loop throws, saving whatever fields were set before that point.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("KeycardLevel", keycardLevel);
            tag.putInt("NextTip", nextTip);
            ListTag list = new ListTag();
            for (UUID id : helped) {
                // Each UUID is stored as a four-int array tag, matching the int-array type (id 11)
                // the loader asks for.
                list.add(new IntArrayTag(UUIDUtil.uuidToIntArray(id)));
            }
            tag.put("Helped", list);
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        // A missing KeycardLevel keeps the level rolled at creation; a present one is clamped by
        // the setter.
        if (tag.contains("KeycardLevel")) {
            setKeycardLevel(Nbt.getInt(tag, "KeycardLevel"));
        }
        // floorMod keeps the index in 0 to 11 for any stored int; for example, -1 becomes 11 and
        // 13 becomes 1.
        this.nextTip = Math.floorMod(Nbt.getInt(tag, "NextTip"), TIPS);
        // Clearing first makes loading replace the in-memory set rather than merge with it.
        helped.clear();
        for (Tag t : Nbt.getList(tag, "Helped", 11)) {
            // The cast relies on Nbt.getList having been asked for int-array entries.
            helped.add(UUIDUtil.uuidFromIntArray(((IntArrayTag) t).getAsIntArray()));
        }
    }
}
