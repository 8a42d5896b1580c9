/*
 * Boots the mod on Forge by initializing the shared TelneVio core, registering content, networking
 * and a common config, and then attaching game-event listeners. Those listeners forward
 * server-side level, player, death, sleep and shutdown events to HorrorEvents, and command
 * registration to ScpCommand. Each level and player listener narrows the event's level or entity
 * with a pattern match, so only ServerLevel and ServerPlayer instances reach HorrorEvents. Client
 * wiring is added last, and only on a physical client.
 */
package com.telnevio.forge;

import com.telnevio.TelneVio;
import com.telnevio.ScpConfig;
import com.telnevio.command.ScpCommand;
import com.telnevio.forge.client.TelneVioForgeClient;
import com.telnevio.platform.Platform;
import com.telnevio.registry.ModEntities;
import com.telnevio.system.HorrorEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("telnevio")
public class TelneVioForge {

    public TelneVioForge(FMLJavaModLoadingContext context) {
        var modEventBus = context.getModBusGroup();

        // Runs before any registration or listener set up in this constructor.
        TelneVio.init();

        // Content + networking.
        Platform.registerAll(modEventBus);
        Platform.registerNetwork();

        // Common config.
        context.registerConfig(ModConfig.Type.COMMON, ForgeConfigBridge.build(ScpConfig.SPEC));

        // Entity attributes.
        EntityAttributeCreationEvent.BUS.addListener(event ->
                ModEntities.registerAttributes(
                        (type, builder) -> event.put(type, builder.build())));

        // Horror system + commands, on the game bus.
        TickEvent.LevelTickEvent.Post.BUS.addListener(event -> {
            // Level ticks arrive for every level, and the ServerLevel match drops the rest, so
            // HorrorEvents only ever sees server levels.
            if (event.level() instanceof ServerLevel level) {
                HorrorEvents.onLevelTick(level);
            }
        });
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> {
            if (event.player() instanceof ServerPlayer player) {
                HorrorEvents.onPlayerTick(player);
            }
        });
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                HorrorEvents.onLogin(player);
            }
        });
        PlayerEvent.PlayerRespawnEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                HorrorEvents.onRespawn(player);
            }
        });
        PlayerEvent.PlayerChangedDimensionEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                HorrorEvents.onChangeDimension(player);
            }
        });
        LivingDeathEvent.BUS.addListener(event -> {
            // Death events cover all living entities, but only ServerPlayer deaths are forwarded,
            // along with the damage source.
            if (event.getEntity() instanceof ServerPlayer player) {
                HorrorEvents.onPlayerDeath(player, event.getSource());
            }
        });
        // The refusal sends its own message, so the problem given to the bed is one without text.
        PlayerSleepInBedEvent.BUS.addListener(event -> {
            // Unlike the listeners above, this one passes the event's Player without a
            // ServerPlayer check, and when refusesSleep is false the result is left as it was.
            if (HorrorEvents.refusesSleep(event.getEntity())) {
                event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
            }
        });
        ServerStoppedEvent.BUS.addListener(event -> HorrorEvents.onServerStopped());
        // Hands the event's command dispatcher to ScpCommand so its commands are added to the
        // tree.
        RegisterCommandsEvent.BUS.addListener(event -> ScpCommand.register(event.getDispatcher()));

        // Client-only wiring on a physical client.
        if (FMLEnvironment.dist.isClient()) {
            // Receives the same mod bus group that content registration used above.
            TelneVioForgeClient.init(modEventBus);
        }
    }
}
