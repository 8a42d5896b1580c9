// Stand-in for Minecraft's PlayerDataStorage: each player's saved data, in <folder>/<uuid>.dat as gzipped NBT.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.NbtIo;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;

public class PlayerDataStorage {
    private final Path playerDir;

    public PlayerDataStorage(Path playerDir) {
        this.playerDir = playerDir;
    }

    public void save(Player player) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                player.level().registryAccess());
        player.saveWithoutId(output);
        try {
            NbtIo.writeCompressed(output.buildResult(), file(player));
        } catch (IOException e) {
            // Throws on a failed write, where the game logs a warning and goes on.
            throw new UncheckedIOException(e);
        }
    }

    public void load(Player player) {
        Path file = file(player);
        if (Files.exists(file)) {
            try {
                player.load(TagValueInput.create(ProblemReporter.DISCARDING, player.level().registryAccess(),
                        NbtIo.readCompressed(file)));
            } catch (IOException e) {
                // A failed read throws too; the game logs it.
                throw new UncheckedIOException(e);
            }
        }
    }

    private Path file(Player player) {
        return playerDir.resolve(player.getGameProfile().id() + ".dat");
    }
}
