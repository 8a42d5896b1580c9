// Stand-in for Minecraft's Player: keeps its profile, inventory (whose selected slot is the main hand), abilities, food data, cooldowns, experience and open menu (its inventory menu while no other is open), and posts Forge's player tick event; interacting with an entity falls back on the held item; a sound it makes goes to the others near it; no movement, stats or messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public int totalExperience;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(this.inventory, !level.isClientSide(), this);
        this.containerMenu = this.inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.name());
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // Only the parent's data is saved here; the game also writes the inventory, abilities,
        // food and experience.
        super.addAdditionalSaveData(output);
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
    }

    @Override
    public void tick() {
        super.tick();
        this.cooldowns.tick();
        // Only the post-tick event is posted here; Forge also posts a pre-tick event before the
        // tick runs.
        TickEvent.PlayerTickEvent.Post.BUS.post(new TickEvent.PlayerTickEvent.Post(this));
    }

    protected void closeContainer() {
        this.containerMenu = this.inventoryMenu;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    public PermissionSet permissions() {
        return LevelBasedPermissionSet.ALL;
    }

    /**
     * Always false here, as is isSpectator below; in the game both follow the player's game mode.
     */
    public boolean isCreative() {
        return false;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source)
                || this.abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return this.abilities.instabuild;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? this.inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            this.inventory.setItem(this.inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        return this.drop(stack, throwRandomly, Prediction.SERVER_ONLY);
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (stack.isEmpty() || this.level().isClientSide()) {
            return null;
        }
        // The item gets no motion or pickup delay here, whatever throwRandomly says; in the game
        // it is thrown ahead or at random and waits 40 ticks before pickup.
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
        this.level().addFreshEntity(item);
        return item;
    }

    // As the game: the entity's own interaction first; when it takes no action, the held item's on a living entity.
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (this.isSpectator()) {
            return InteractionResult.PASS;
        }
        InteractionResult result = entity.interact(this, hand);
        if (consumesAction(result)) {
            return result;
        }
        ItemStack stack = this.getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            // The held stack is used up as is here; in the game a player with infinite materials
            // keeps its count.
            result = stack.getItem().interactLivingEntity(stack, this, living, hand);
            if (consumesAction(result)) {
                if (stack.isEmpty()) {
                    this.setItemInHand(hand, ItemStack.EMPTY);
                }
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    private static boolean consumesAction(InteractionResult result) {
        return result == InteractionResult.SUCCESS || result == InteractionResult.SUCCESS_SERVER
                || result == InteractionResult.CONSUME;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!this.abilities.invulnerable && !this.level().isClientSide()) {
            this.foodData.addExhaustion(exhaustion);
        }
    }

    public void giveExperiencePoints(int points) {
        // Only the total changes here; in the game the level and progress bar move too.
        this.totalExperience = Math.max(0, this.totalExperience + points);
    }

    // As the game: the server sends the player's own sound to the others near it; its client plays it for itself.
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        this.level().playSound(this, this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume,
                pitch);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    public void sendSystemMessage(Component message) {
    }

    public void sendOverlayMessage(Component message) {
    }

    public enum BedSleepingProblem {
        OTHER_PROBLEM
    }
}
