/*
 * Registers the /scp command tree with Brigadier, and the whole tree is gated by
 * Compat::isGamemaster. It has branches for breaches, sanity, the pocket dimension, blinking, the
 * lab structure and light flicker. Each branch parses its arguments and hands the work to a system
 * class. It then reports through a translatable message and returns the int that Brigadier uses as
 * the command result: 1 or 0 for success or failure, or a count. Branches with an optional player
 * fall back to the executing player through getPlayerOrException, which fails when the source is
 * not a player.
 */
package com.telnevio.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;
import com.telnevio.Compat;
import com.telnevio.TelneVio;
import com.telnevio.registry.ModAttachments;
import com.telnevio.system.BlinkSystem;
import com.telnevio.system.BreachManager;
import com.telnevio.system.LightFlicker;
import com.telnevio.system.PocketDimension;
import com.telnevio.system.PocketReturn;
import com.telnevio.system.SanitySystem;
import com.telnevio.world.LabCellPiece;
import com.telnevio.world.LabLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Commande /scp : breach, libération de SCP, sanité, dimension de poche,
 *  clignement, lab et éclairage. Réservée aux gamemasters. */
public final class ScpCommand {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private ScpCommand() {}

    /**
     * Delegates to build, so either entry point registers the same tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        build(dispatcher);
    }

    public static void build(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check on the root literal hides and blocks every subcommand for sources
        // that fail it. No branch repeats the check.
        dispatcher.register(Commands.literal("scp")
                .requires(Compat::isGamemaster)
                .then(Commands.literal("breach")
                        .then(Commands.literal("start").executes(ctx -> {
                            BreachManager.start(ctx.getSource().getLevel());
                            // Passing true broadcasts the feedback to operators. State-changing
                            // branches do this, while the status query and the sanity readout pass
                            // false.
                            ctx.getSource().sendSuccess(() -> Component.translatable("command.telnevio.breach.started"), true);
                            return 1;
                        }))
                        .then(Commands.literal("stop").executes(ctx -> {
                            BreachManager.end(ctx.getSource().getLevel());
                            ctx.getSource().sendSuccess(() -> Component.translatable("command.telnevio.breach.stopped"), true);
                            return 1;
                        }))
                        .then(Commands.literal("status").executes(ctx -> {
                            boolean active = BreachManager.isBreachActive(ctx.getSource().getLevel());
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                    active ? "command.telnevio.breach.active" : "command.telnevio.breach.inactive"), false);
                            // Returning 0 when no breach is active lets command blocks and
                            // /execute branch on the status.
                            return active ? 1 : 0;
                        }))
                        .then(Commands.literal("mtf").executes(ctx -> {
                            int n = BreachManager.deployMtf(ctx.getSource().getLevel());
                            ctx.getSource().sendSuccess(() -> Component.translatable("command.telnevio.breach.mtf", n), true);
                            // Returns the number of units BreachManager reports as deployed, so
                            // zero reads as a failed command.
                            return n;
                        }))
                        .then(Commands.literal("chaos").executes(ctx -> {
                            int n = BreachManager.deployChaos(ctx.getSource().getLevel());
                            ctx.getSource().sendSuccess(() -> Component.translatable("command.telnevio.breach.chaos", n), true);
                            return n;
                        }))
                        .then(Commands.literal("release")
                                .executes(ctx -> release(ctx, ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> release(ctx, EntityArgument.getPlayer(ctx, "player"))))))
                .then(Commands.literal("sanity")
                        .then(Commands.literal("get")
                                .executes(ctx -> getSanity(ctx, ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> getSanity(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("value", FloatArgumentType.floatArg(0, SanitySystem.MAX))
                                                .executes(ctx -> {
                                                    ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                                                    float value = FloatArgumentType.getFloat(ctx, "value");
                                                    SanitySystem.setSanity(p, value);
                                                    ctx.getSource().sendSuccess(() -> Component.translatable(
                                                            "command.telnevio.sanity.set",
                                                            p.getDisplayName(), Math.round(value)), true);
                                                    return 1;
                                                })))))
                .then(Commands.literal("pocket")
                        .then(Commands.literal("send")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> {
                                            ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                                            boolean ok = PocketDimension.send(p);
                                            // Feedback is sent only when send succeeds. On failure
                                            // the command returns 0 with no message.
                                            if (ok) ctx.getSource().sendSuccess(() -> Component.translatable(
                                                    "command.telnevio.pocket.sent", p.getDisplayName()), true);
                                            return ok ? 1 : 0;
                                        })))
                        .then(Commands.literal("leave")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> {
                                            ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                                            // Reads the player's POCKET_RETURN attachment and
                                            // passes it to escape with false. This branch sends no
                                            // feedback and returns 1 whatever escape does.
                                            PocketReturn ticket = ModAttachments.POCKET_RETURN.get(p);
                                            PocketDimension.escape(p, ticket, false);
                                            return 1;
                                        })))
                        .then(Commands.literal("rebuild").executes(ctx -> {
                            ServerLevel pocket = PocketDimension.level(ctx.getSource().getServer());
                            // Returns 0 without a message when the pocket level cannot be obtained
                            // from the server.
                            if (pocket == null) return 0;
                            PocketDimension.build(pocket);
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                    "command.telnevio.pocket.rebuilt"), true);
                            return 1;
                        })))
                .then(Commands.literal("blink")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> blink(EntityArgument.getPlayer(ctx, "player"), 10))
                                .then(Commands.argument("ticks", IntegerArgumentType.integer(1, 200))
                                        .executes(ctx -> blink(EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "ticks"))))))
                .then(Commands.literal("lab")
                        .then(Commands.literal("tp")
                                .executes(ctx -> labTeleport(ctx, ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> labTeleport(ctx, EntityArgument.getPlayer(ctx, "player"))))))
                // Fait vaciller les lumières dans un rayon autour de la source.
                .then(Commands.literal("flicker")
                        .executes(ctx -> flicker(ctx, 12))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 32))
                                .executes(ctx -> flicker(ctx, IntegerArgumentType.getInteger(ctx, "radius"))))));
    }

    /** Relâche les SCP proches de ce joueur. */
    private static int release(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        // The count of released SCPs is both shown in the message and returned as the command
        // result.
        int n = BreachManager.releaseNear(ctx.getSource().getLevel(), player);
        ctx.getSource().sendSuccess(() -> Component.translatable("command.telnevio.breach.released",
                n, player.getDisplayName()), true);
        return n;
    }

    /** Téléporte un joueur au point d'entrée du Lab Abandonné le plus proche. */
    private static int labTeleport(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        // Works in the target player's level, not the executor's, so the lab is searched around
        // the teleported player.
        ServerLevel level = player.level();
        // Both lookups throw if the abandoned_lab structure is not registered. The command then
        // fails with an exception, not with the lab.none message.
        Holder<Structure> lab =
                level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                        .getOrThrow(ResourceKey.create(Registries.STRUCTURE, TelneVio.id("abandoned_lab")));
        // Searches with a radius of 100. The false flag keeps already-found structures in the
        // search.
        Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator().findNearestMapStructure(
                level, HolderSet.direct(lab), player.blockPosition(), 100, false);
        if (found == null) {
            ctx.getSource().sendFailure(Component.translatable("command.telnevio.lab.none"));
            return 0;
        }
        // Loads the chunk at the found position to read the structure start recorded there.
        StructureStart start = level.structureManager().getStartForStructure(lab.value(),
                level.getChunk(found.getFirst()));
        // A found position can still lack a valid start, so this check repeats the lab.none
        // failure path.
        if (start == null || !start.isValid()) {
            ctx.getSource().sendFailure(Component.translatable("command.telnevio.lab.none"));
            return 0;
        }
        // The first LabCellPiece whose room is ENTRANCE is used. Pieces of any other type are
        // skipped.
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof LabCellPiece cell
                    && cell.getRoom() == LabLayout.Room.ENTRANCE) {
                BlockPos spot = cell.center();
                // Adding 0.5 to X and Z puts the player in the middle of the block. The current
                // yaw is kept and pitch is reset to 0.
                Compat.teleport(player, level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, player.getYRot(), 0);
                ctx.getSource().sendSuccess(() -> Component.translatable(
                        "command.telnevio.lab.teleported", spot.getX(), spot.getY(), spot.getZ()), true);
                return 1;
            }
        }
        // A valid lab with no entrance piece returns 0 without any failure message.
        return 0;
    }

    private static int getSanity(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        float sanity = SanitySystem.getSanity(player);
        ctx.getSource().sendSuccess(() -> Component.translatable("command.telnevio.sanity.get",
                player.getDisplayName(), String.format("%.1f", sanity)), false);
        // The message shows one decimal place while the result is rounded: 73.46 shows as "73.5"
        // and returns 73. String.format uses the default locale, so the separator may be a comma.
        return Math.round(sanity);
    }

    /** Force un clignement du joueur pendant le nombre de ticks donné. */
    private static int blink(ServerPlayer player, int ticks) {
        // Always returns 1, since forceBlink reports no outcome here.
        BlinkSystem.forceBlink(player, ticks);
        return 1;
    }

    /** Lance le vacillement des lumières trouvées dans le rayon autour de la
     *  source et renvoie le nombre de lumières démarrées. */
    private static int flicker(CommandContext<CommandSourceStack> ctx, int radius) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        // containing floors the source's exact position to the block that holds it.
        BlockPos center = BlockPos.containing(ctx.getSource().getPosition());
        List<BlockPos> lights = new ArrayList<>();
        // scan fills the list in place with the light positions it finds within the radius.
        LightFlicker.scan(level, center, radius, lights);
        int started = 0;
        for (BlockPos pos : lights) {
            // Each light gets its own duration of 30 plus a random 0 to 49, so 30 to 79. Only
            // lights for which start returns true are counted.
            if (LightFlicker.start(level, pos, 30 + level.getRandom().nextInt(50))) started++;
        }
        // The lambda below needs an effectively final variable, so the running counter is copied
        // here.
        int count = started;
        // Sent with false, so operators are not notified. The result is the number of lights
        // started, which is 0 when none were found or none could start.
        ctx.getSource().sendSuccess(() -> Component.translatable("command.telnevio.flicker", count), false);
        return count;
    }
}
