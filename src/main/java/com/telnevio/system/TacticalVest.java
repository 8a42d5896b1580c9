/*
 * Keeps a vest's eleven stacks in the item's container data component and reads them back whenever
 * accessory kinds are needed. Slots 0 to 5 hold accessories, 6 to 9 are pockets and 10 holds a
 * keycard. The per-player tick reads the worn chest stack to switch an armor modifier every 10
 * ticks and place light blocks every 2 ticks. Each light placement is recorded in LIGHTS, and
 * keepsLight later checks those records. The 18-slot menu maps onto the eleven stored slots
 * through MENU_TO_VEST and writes the whole list back to the stack on every change. Flashlight
 * toggles, medkit cooldowns, light records and plate state live in static maps shared by all
 * players.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.TelneVio;
import com.telnevio.block.VestLightBlock;
import com.telnevio.item.KeycardItem;
import com.telnevio.item.VestAccessoryItem;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModTags;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The tactical vest: server logic, state caches and its 18-slot menu. */
public final class TacticalVest {
    /**
     * Stored layout: indices 0–5 are accessories, 6–9 are pockets (POCKET_START plus POCKETS), 10
     * is the card slot, and SIZE is the total of 11.
     */
    public static final int ACCESSORIES = 6;
    public static final int POCKET_START = 6;
    public static final int POCKETS = 4;
    public static final int CARD_SLOT = 10;
    public static final int SIZE = 11;

    /** Menu index -> vest content index; -1 marks an unusable slot. */
    private static final int[] MENU_TO_VEST = {
        0, 1, 2, 3, 4, 5, -1, -1, -1,
        6, 7, 8, 9, 10, -1, -1, -1, -1
    };

    /**
     * Medkit heals 6 health; the cooldown of 1200 ticks is 60 seconds at 20 ticks per second; uses
     * are counted through the kit's damage value.
     */
    public static final float MEDKIT_HEAL = 6.0f;
    public static final int MEDKIT_COOLDOWN = 1200;
    public static final int MEDKIT_USES = 5;
    /**
     * A plate adds 2 armor points, and gunshot damage is scaled by 0.6, so a 10-point hit becomes
     * 6.
     */
    public static final double PLATE_ARMOR = 2.0;
    public static final float PLATE_GUNSHOT_FACTOR = 0.6f;
    /**
     * The beam ray length is in blocks; the radio range is compared as a squared distance, so 64
     * becomes 4096.
     */
    public static final int FLASHLIGHT_RANGE = 16;
    public static final int RADIO_RANGE = 64;

    /**
     * Fixed modifier id, so the plate modifier can be removed before it is added again and never
     * stacks.
     */
    private static final Identifier PLATE_ID = TelneVio.id("vest_armor_plate");
    /**
     * Holds only the toggle. A beam also needs a flashlight accessory, so the toggle stays set
     * after the accessory is removed.
     */
    private static final Set<UUID> FLASHLIGHT_ON = new HashSet<>();
    /**
     * Game time of each player's last medkit use, for the cooldown check.
     */
    private static final Map<UUID, Long> MEDKIT_USED = new HashMap<>();
    /**
     * Latest light positions per player. An entry is removed as soon as a player lights nothing.
     */
    private static final Map<UUID, Lit> LIGHTS = new HashMap<>();
    /**
     * Keyed weakly by the Player object, so entries drop once a player object is no longer
     * referenced. A new player object with no entry reads as unplated.
     */
    private static final Map<Player, Boolean> PLATED = new WeakHashMap<>();

    private TacticalVest() {
    }

    /**
     * Either position may be null when that light could not be placed; time is the game time of
     * the update.
     */
    private record Lit(Level level, BlockPos beam, BlockPos glow, long time) {
    }

    public static boolean isVest(ItemStack stack) {
        return stack.is(ModItems.MTF_VEST.get());
    }

    /**
     * Returns the equipped stack itself, not a copy, so store calls on it change the item the
     * player is wearing.
     */
    public static ItemStack worn(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        return isVest(chest) ? chest : ItemStack.EMPTY;
    }

    /**
     * Always returns exactly SIZE entries. Stored stacks are copied in, and a vest with no
     * component yields eleven empty stacks.
     */
    public static NonNullList<ItemStack> contents(ItemStack vest) {
        NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ItemContainerContents stored = vest.get(DataComponents.CONTAINER);
        if (stored != null) {
            stored.copyInto(items);
        }
        return items;
    }

    /**
     * Replaces the whole component with the given list. Callers must therefore pass all eleven
     * entries, not just the changed ones.
     */
    public static void store(ItemStack vest, NonNullList<ItemStack> items) {
        vest.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }

    /**
     * Only slots 0–5 are scanned. Two accessories of one kind collapse into a single set entry,
     * and an empty stack yields an empty set without reading contents.
     */
    public static Set<VestAccessoryItem.Kind> kinds(ItemStack vest) {
        Set<VestAccessoryItem.Kind> kinds = EnumSet.noneOf(VestAccessoryItem.Kind.class);
        if (vest.isEmpty()) {
            return kinds;
        }
        NonNullList<ItemStack> items = contents(vest);
        for (int i = 0; i < ACCESSORIES; i++) {
            if (items.get(i).getItem() instanceof VestAccessoryItem accessory) {
                kinds.add(accessory.kind());
            }
        }
        return kinds;
    }

    public static boolean has(Player player, VestAccessoryItem.Kind kind) {
        return kinds(worn(player)).contains(kind);
    }

    /**
     * The lambda captures the live worn stack, so menu edits are written straight into the
     * equipped vest.
     */
    public static void openMenu(ServerPlayer player) {
        ItemStack vest = worn(player);
        if (vest.isEmpty()) {
            Compat.message(player, Component.translatable("message.telnevio.vest_not_worn").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new VestMenu(id, inv, vest),
                Component.translatable("container.telnevio.vest")));
    }

    /** The vest's contents; written back to the stack after every menu edit. */
    public static final class VestContainer extends SimpleContainer {
        private final ItemStack vest;
        private boolean loading;

        /**
         * The loading flag stops setChanged, which SimpleContainer.setItem triggers, from writing
         * a half-filled list back to the stack while the slots are being filled.
         */
        public VestContainer(ItemStack vest) {
            super(MENU_TO_VEST.length);
            this.vest = vest;
            this.loading = true;
            NonNullList<ItemStack> items = contents(vest);
            // Menu slots mapped to -1 are left empty, since there is no stored slot to read.
            for (int i = 0; i < MENU_TO_VEST.length; i++) {
                if (MENU_TO_VEST[i] >= 0) {
                    setItem(i, items.get(MENU_TO_VEST[i]));
                }
            }
            this.loading = false;
        }

        /**
         * Rebuilds the full eleven-entry list from the mapped menu slots and stores copies, so the
         * component and the open container never share stack instances.
         */
        @Override
        public void setChanged() {
            super.setChanged();
            if (loading) {
                return;
            }
            NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
            for (int i = 0; i < MENU_TO_VEST.length; i++) {
                if (MENU_TO_VEST[i] >= 0) {
                    items.set(MENU_TO_VEST[i], getItem(i).copy());
                }
            }
            TacticalVest.store(vest, items);
        }

        /**
         * Compares by identity, so swapping or unequipping the chest item makes the menu invalid.
         */
        @Override
        public boolean stillValid(Player player) {
            return player.isAlive() && player.getItemBySlot(EquipmentSlot.CHEST) == vest;
        }

        /**
         * Reads the live container rather than the stored component, so a newly placed pouch or
         * card holder unlocks its slots at once.
         */
        boolean hasKind(VestAccessoryItem.Kind kind) {
            for (int i = 0; i < ACCESSORIES; i++) {
                if (getItem(i).getItem() instanceof VestAccessoryItem accessory && accessory.kind() == kind) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class VestMenu extends ChestMenu {
        public VestMenu(int id, Inventory inventory, ItemStack vest) {
            this(id, inventory, new VestContainer(vest));
        }

        /**
         * The 2-row ChestMenu first creates its 18 container slots at indices 0–17. Each is
         * replaced by a VestSlot at the same screen position.
         */
        private VestMenu(int id, Inventory inventory, VestContainer container) {
            super(MenuType.GENERIC_9x2, id, inventory, container, 2);
            for (int i = 0; i < MENU_TO_VEST.length; i++) {
                Slot old = slots.get(i);
                Slot slot = new VestSlot(container, i, MENU_TO_VEST[i], old.x, old.y);
                // Each slot's index must equal its position in the slots list, because menu code
                // looks slots up by that index.
                slot.index = i;
                slots.set(i, slot);
            }
        }
    }

    private static final class VestSlot extends Slot {
        private final VestContainer vest;
        private final int vestSlot;

        VestSlot(VestContainer container, int menuSlot, int vestSlot, int x, int y) {
            super(container, menuSlot, x, y);
            this.vest = container;
            this.vestSlot = vestSlot;
        }

        /**
         * Rejects unmapped slots and vests, so one vest can't be stored inside another. For
         * example, stored slot 7 takes any other item only while a pouch accessory is present.
         * Slot 10 takes only a keycard, and only while a card holder is fitted.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            if (vestSlot < 0 || isVest(stack)) {
                return false;
            }
            if (vestSlot < ACCESSORIES) {
                return stack.getItem() instanceof VestAccessoryItem;
            }
            if (vestSlot == CARD_SLOT) {
                return stack.getItem() instanceof KeycardItem && vest.hasKind(VestAccessoryItem.Kind.CARD_HOLDER);
            }
            return vest.hasKind(VestAccessoryItem.Kind.POUCHES);
        }

        /**
         * Unmapped slots can never be filled, so they are also closed to pickup.
         */
        @Override
        public boolean mayPickup(Player player) {
            return vestSlot >= 0;
        }

        /**
         * Accessory slots and the card slot hold a single item; pockets keep the container's
         * normal limit.
         */
        @Override
        public int getMaxStackSize() {
            return (vestSlot >= 0 && vestSlot < ACCESSORIES) || vestSlot == CARD_SLOT ? 1 : super.getMaxStackSize();
        }
    }

    /**
     * Spectators get an empty kind set, so their plate modifier is removed and their lights stop
     * as if no vest were worn.
     */
    public static void tick(ServerPlayer player) {
        ItemStack vest = worn(player);
        Set<VestAccessoryItem.Kind> kinds = player.isSpectator() ? EnumSet.noneOf(VestAccessoryItem.Kind.class) : kinds(vest);
        if (player.tickCount % 10 == 0) {
            updateArmor(player, kinds.contains(VestAccessoryItem.Kind.ARMOR_PLATE));
        }
        if (player.tickCount % 2 == 0) {
            updateLights(player, kinds);
        }
    }

    /**
     * Returns early when the state is unchanged, so the attribute is touched only on transitions.
     * If the player has no armor attribute, PLATED is not updated and the change is retried on the
     * next call.
     */
    public static void updateArmor(Player player, boolean plated) {
        if (PLATED.getOrDefault(player, false) == plated) {
            return;
        }
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor == null) {
            return;
        }
        Compat.removeModifier(armor, PLATE_ID);
        if (plated) {
            Compat.addTransientModifier(armor, PLATE_ID, PLATE_ARMOR);
        }
        PLATED.put(player, plated);
    }

    /** Armor plates reduce gunshot damage taken by the wearer. */
    public static float gunshotDamage(Entity victim, DamageSource source, float amount) {
        if (victim instanceof Player player
                && source.is(ModTags.GUNSHOT)
                && has(player, VestAccessoryItem.Kind.ARMOR_PLATE)) {
            return amount * PLATE_GUNSHOT_FACTOR;
        }
        return amount;
    }

    /**
     * A beam needs both the flashlight accessory and the player's toggle. The glow goes one block
     * above the player's feet. A position that place refuses becomes null, and the LIGHTS record
     * always reflects what was actually lit.
     */
    private static void updateLights(ServerPlayer player, Set<VestAccessoryItem.Kind> kinds) {
        ServerLevel level = player.level();
        BlockPos beam = null;
        BlockPos glow = null;
        if (kinds.contains(VestAccessoryItem.Kind.FLASHLIGHT) && FLASHLIGHT_ON.contains(player.getUUID())) {
            beam = beamTarget(player);
            if (beam != null && !place(level, beam, 15)) {
                beam = null;
            }
        }
        if (kinds.contains(VestAccessoryItem.Kind.GLOWSTICK)) {
            glow = player.blockPosition().above();
            if (!place(level, glow, 7)) {
                glow = null;
            }
        }
        // Dropping the entry stops keepsLight from matching this player's old positions.
        if (beam == null && glow == null) {
            LIGHTS.remove(player.getUUID());
        } else {
            LIGHTS.put(player.getUUID(), new Lit(level, beam, glow, level.getGameTime()));
        }
    }

    /**
     * Casts a collider ray up to FLASHLIGHT_RANGE blocks from the eye. On a hit it steps half a
     * block back along the view, so the position falls in the open cell before the surface. For
     * example, facing +z and hitting z = 5.0 gives z = 4.5, which is block 4. A miss uses the
     * ray's end point.
     */
    public static BlockPos beamTarget(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.scale(FLASHLIGHT_RANGE));
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 point = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation().subtract(look.scale(0.5));
        return new BlockPos(Mth.floor(point.x), Mth.floor(point.y), Mth.floor(point.z));
    }

    /**
     * An existing vest light is only ever raised, never lowered, so a beam of 15 on the same spot
     * as a glow of 7 stays at 15. A new block is placed only in air with no fluid, followed by a
     * block tick 4 ticks later. Flag 3 updates neighbours and sends the change to clients.
     */
    private static boolean place(ServerLevel level, BlockPos pos, int light) {
        BlockState state = level.getBlockState(pos);
        VestLightBlock block = ModBlocks.VEST_LIGHT.get();
        if (state.is(block)) {
            if (state.getValue(VestLightBlock.LIGHT) < light) {
                level.setBlock(pos, state.setValue(VestLightBlock.LIGHT, light), 3);
            }
            return true;
        }
        if (state.isAir() && level.getFluidState(pos).isEmpty()) {
            level.setBlock(pos, block.defaultBlockState().setValue(VestLightBlock.LIGHT, light), 3);
            level.scheduleTick(pos, block, 4);
            return true;
        }
        return false;
    }

    /** True while a player's recent light update still covers this position. */
    public static boolean keepsLight(Level level, BlockPos pos) {
        // Records are refreshed every 2 ticks, and the 8-tick window leaves slack for a skipped
        // update. Every stored record is scanned on each call.
        long now = level.getGameTime();
        for (Lit lit : LIGHTS.values()) {
            if (lit.level() == level && now - lit.time() <= 8
                    && (pos.equals(lit.beam()) || pos.equals(lit.glow()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean flashlightOn(Player player) {
        return FLASHLIGHT_ON.contains(player.getUUID());
    }

    /**
     * Set.add returns false when the id is already present; the id is then removed, so on ends up
     * true only when the flashlight was just switched on.
     */
    public static void toggleFlashlight(ServerPlayer player) {
        if (!has(player, VestAccessoryItem.Kind.FLASHLIGHT)) {
            Compat.message(player, Component.translatable("message.telnevio.vest_no_flashlight").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        boolean on = FLASHLIGHT_ON.add(player.getUUID());
        if (!on) {
            FLASHLIGHT_ON.remove(player.getUUID());
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.PLAYERS, 0.4f, on ? 1.6f : 1.2f);
        Compat.message(player, Component.translatable(on
                ? "message.telnevio.flashlight_on" : "message.telnevio.flashlight_off")
                .withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * Returns 0 without a card holder even if a keycard is still in slot 10, and 0 when that slot
     * holds anything other than a keycard.
     */
    public static int cardLevel(Player player) {
        ItemStack vest = worn(player);
        if (vest.isEmpty() || !kinds(vest).contains(VestAccessoryItem.Kind.CARD_HOLDER)) {
            return 0;
        }
        return contents(vest).get(CARD_SLOT).getItem() instanceof KeycardItem card ? card.clearance() : 0;
    }

    /**
     * Uses the first medkit found in the accessory slots. With no vest the loop does not run and
     * slot stays -1.
     */
    public static boolean useMedkit(ServerPlayer player) {
        ItemStack vest = worn(player);
        NonNullList<ItemStack> items = contents(vest);
        int slot = -1;
        for (int i = 0; i < ACCESSORIES && !vest.isEmpty(); i++) {
            if (items.get(i).getItem() instanceof VestAccessoryItem a && a.kind() == VestAccessoryItem.Kind.MEDKIT) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            Compat.message(player, Component.translatable("message.telnevio.vest_no_medkit").withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        long now = player.level().getGameTime();
        Long last = MEDKIT_USED.get(player.getUUID());
        // The remaining time is rounded up to whole seconds. For example, a use 99 ticks ago
        // leaves 1101 ticks, and (1101 + 19) / 20 gives 56.
        if (last != null && now - last < MEDKIT_COOLDOWN) {
            Compat.message(player, Component.translatable("message.telnevio.medkit_cooldown",
                    (MEDKIT_COOLDOWN - (now - last) + 19) / 20).withStyle(ChatFormatting.RED), true);
            return false;
        }
        // The cooldown starts even if the player is already at full health.
        MEDKIT_USED.put(player.getUUID(), now);
        player.heal(MEDKIT_HEAL);
        // Each use adds one damage to a copy of the kit. At 5 the slot is emptied. The message
        // shows uses left, so the first use reports 4 and the last reports 0.
        ItemStack kit = items.get(slot).copy();
        kit.setDamageValue(kit.getDamageValue() + 1);
        items.set(slot, kit.getDamageValue() >= MEDKIT_USES ? ItemStack.EMPTY : kit);
        store(vest, items);
        SoundEvent bandage = SoundEvents.ARMOR_EQUIP_LEATHER.value();
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                bandage, SoundSource.PLAYERS, 0.8f, 1.3f);
        Compat.message(player, Component.translatable("message.telnevio.medkit_used",
                MEDKIT_USES - kit.getDamageValue()).withStyle(ChatFormatting.GREEN), true);
        return true;
    }

    /**
     * Clears the cooldown so the next use is allowed immediately.
     */
    public static void resetMedkit(Player player) {
        MEDKIT_USED.remove(player.getUUID());
    }

    /**
     * Players are selected by 3D distance, but the reported distance is horizontal and truncated
     * to whole blocks.
     */
    public static void radioAlert(ServerLevel level, Entity scp) {
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(scp) > (double) RADIO_RANGE * RADIO_RANGE
                    || !has(player, VestAccessoryItem.Kind.RADIO)) {
                continue;
            }
            double dx = scp.getX() - player.getX();
            double dz = scp.getZ() - player.getZ();
            int distance = (int) Math.sqrt(dx * dx + dz * dz);
            // atan2(dx, -dz) is 0° toward -z (north) and increases clockwise. Dividing by 45,
            // rounding and wrapping gives an index from 0 to 7. For example, dx = 10 and dz = 10
            // gives 135°, so index 3.
            int octant = Math.floorMod(Math.round((float) (Math.toDegrees(Math.atan2(dx, -dz)) / 45.0)), 8);
            Compat.message(player, Component.translatable("message.telnevio.radio_breach",
                    scp.getDisplayName(), distance,
                    Component.translatable("direction.telnevio." + octant)).withStyle(ChatFormatting.DARK_AQUA), false);
        }
    }

    /**
     * Each call makes a fresh container bound to the given stack, which writes every change back
     * to that stack.
     */
    public static Container menuContainer(ItemStack vest) {
        return new VestContainer(vest);
    }
}
