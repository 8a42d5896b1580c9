// Stand-in for Minecraft's EntitySelector: a parsed player selector, resolved against the command source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class EntitySelector {
    /**
     * Only three kinds without options, unlike the game's selectors with distance, limit and sort.
     */
    public enum Kind {
        SELF,
        NEAREST,
        NAME
    }

    private final Kind kind;
    @Nullable
    private final String name;

    public EntitySelector(Kind kind, @Nullable String name) {
        this.kind = kind;
        this.name = name;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found = null;
        switch (kind) {
            case SELF -> found = source.getEntity() instanceof ServerPlayer player ? player : null;
            case NEAREST -> {
                double best = Double.MAX_VALUE;
                for (ServerPlayer player : source.getLevel().players()) {
                    double distance = player.distanceToSqr(source.getPosition());
                    if (distance < best) {
                        best = distance;
                        found = player;
                    }
                }
            }
            case NAME -> {
                // Any non-UUID string is looked up as a name; the game rejects names over 16
                // characters.
                UUID uuid = uuid(name);
                found = uuid != null ? source.getServer().getPlayerList().getPlayer(uuid)
                        : source.getServer().getPlayerList().getPlayerByName(name);
            }
        }
        if (found == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }

    @Nullable
    private static UUID uuid(String name) {
        try {
            return UUID.fromString(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
