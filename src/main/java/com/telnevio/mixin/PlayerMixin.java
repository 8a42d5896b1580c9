/*
 * Adds the ScpPlayerData accessors to every player, backed by three fields on each instance, and
 * hooks the end of the player's extra-data save and load. On save, sanity and the return ticket
 * (only when it is active) are packed into one CompoundTag, which Nbt.write hands to the output.
 * On load, the tag from Nbt.read is unpacked, and defaults stand in for missing pieces. The horror
 * state object is never written, so each player instance starts with a fresh one.
 */
package com.telnevio.mixin;

import com.telnevio.Nbt;
import com.telnevio.system.PlayerHorrorState;
import com.telnevio.system.PocketReturn;
import com.telnevio.system.ScpPlayerData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds horror state to {@link Player} and saves the sanity value and the pocket
 * dimension return ticket with the player's data.
 */
@Mixin(Player.class)
public abstract class PlayerMixin implements ScpPlayerData {

    /**
     * Starts at 100 for a new player, and read resets it to 100 when the key is absent; the setter
     * stores any value as given.
     */
    @Unique private float telnevio$sanity = 100f;
    /**
     * NONE means no return is pending, and write skips the whole tag whenever the ticket's
     * active() is false.
     */
    @Unique private PocketReturn telnevio$pocketReturn = PocketReturn.NONE;
    /**
     * Final and created with the player; neither write nor read touches it.
     */
    @Unique private final PlayerHorrorState telnevio$horrorState = new PlayerHorrorState();

    @Override
    public float telnevio$sanity() {
        return this.telnevio$sanity;
    }

    @Override
    public void telnevio$setSanity(float value) {
        this.telnevio$sanity = value;
    }

    @Override
    public PocketReturn telnevio$pocketReturn() {
        return this.telnevio$pocketReturn;
    }

    @Override
    public void telnevio$setPocketReturn(PocketReturn ticket) {
        this.telnevio$pocketReturn = ticket;
    }

    @Override
    public PlayerHorrorState telnevio$horrorState() {
        return this.telnevio$horrorState;
    }

    @Unique
    private void telnevio$write(CompoundTag root) {
        root.putFloat("telnevio:sanity", this.telnevio$sanity);
        PocketReturn r = this.telnevio$pocketReturn;
        // An inactive ticket writes nothing, so on the next load the empty compound makes read
        // fall back to NONE.
        if (r.active()) {
            CompoundTag tag = new CompoundTag();
            // The dimension is stored in its string form so that read can parse it back with
            // Identifier.tryParse.
            tag.putString("dimension", r.dimension().toString());
            tag.putDouble("x", r.x());
            tag.putDouble("y", r.y());
            tag.putDouble("z", r.z());
            tag.putLong("exit_seed", r.exitSeed());
            root.put("telnevio:pocket_return", tag);
        }
    }

    @Unique
    private void telnevio$read(CompoundTag root) {
        // A save without this key loads as 100, whatever Nbt.getFloat would give for a missing
        // key.
        this.telnevio$sanity = root.contains("telnevio:sanity")
                ? Nbt.getFloat(root, "telnevio:sanity") : 100f;
        CompoundTag tag = Nbt.getCompound(root, "telnevio:pocket_return");
        Identifier dimension = Identifier.tryParse(Nbt.getString(tag, "dimension"));
        // An empty compound or an unparsable dimension string clears the ticket; otherwise it is
        // rebuilt as active with the stored coordinates and exit seed.
        if (tag.isEmpty() || dimension == null) {
            this.telnevio$pocketReturn = PocketReturn.NONE;
        } else {
            this.telnevio$pocketReturn = new PocketReturn(true, dimension,
                    Nbt.getDouble(tag, "x"), Nbt.getDouble(tag, "y"), Nbt.getDouble(tag, "z"),
                    Nbt.getLong(tag, "exit_seed"));
        }
    }

    /**
     * Runs after the player's own fields are written, so the mod's entries are appended to the
     * same output.
     */
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void telnevio$save(ValueOutput output, CallbackInfo ci) {
        CompoundTag root = new CompoundTag();
        telnevio$write(root);
        Nbt.write(output, root);
    }

    /**
     * Runs after the vanilla read, so the loaded values replace the field defaults.
     */
    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void telnevio$load(ValueInput input, CallbackInfo ci) {
        telnevio$read(Nbt.read(input));
    }
}
