// Stand-in for Minecraft's CommandSourceStack: keeps who runs a command, where, with which permissions, and
// sends the feedback to its command source; no broadcast to operators.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final PermissionSet permissions;
    @Nullable
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, PermissionSet permissions,
            @Nullable Entity entity) {
        this(source, position, level, permissions, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, PermissionSet permissions,
            @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissions = permissions;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(source, position, level, permissions, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, position, level, permissions, entity, true);
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public Vec3 getPosition() {
        return position;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; Minecraft also checks the source's acceptsSuccess before
        // sending.
        if (!silent) {
            source.sendSystemMessage(message.get());
        }
    }

    public void sendFailure(Component message) {
        // Minecraft also checks the source's acceptsFailure and styles the message red; here it is
        // sent as given.
        if (!silent) {
            source.sendSystemMessage(message);
        }
    }
}
