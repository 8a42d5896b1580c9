// Stand-in for Minecraft's VibrationSystem: a listener takes one game event at a time that its user accepts (of its listenable
// events, within its radius) and the ticker hands it to the user once it has travelled one tick per block.
package net.minecraft.world.level.gameevent.vibrations;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

public interface VibrationSystem {
    Data getVibrationData();

    User getVibrationUser();

    final class Data {
        private Holder<GameEvent> event;
        private BlockPos pos;
        private Entity source;
        private float distance;
        private int travelTimeInTicks;

        public Data() {
        }
    }

    final class Listener implements GameEventListener {
        private final VibrationSystem system;

        public Listener(VibrationSystem system) {
            this.system = system;
        }

        @Override
        public PositionSource getListenerSource() {
            return this.system.getVibrationUser().getPositionSource();
        }

        @Override
        public int getListenerRadius() {
            return this.system.getVibrationUser().getListenerRadius();
        }

        @Override
        public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event, GameEvent.Context context,
                Vec3 pos) {
            Data data = this.system.getVibrationData();
            User user = this.system.getVibrationUser();
            // The first accepted event is kept until delivered; the game keeps the closest of
            // those heard in one tick.
            if (data.event != null || !event.is(user.getListenableEvents())) {
                return false;
            }
            Optional<Vec3> listenerPos = user.getPositionSource().getPosition(level);
            BlockPos at = BlockPos.containing(pos);
            // Nothing checks for occluding blocks between source and listener, which in the game
            // stop a vibration.
            if (listenerPos.isEmpty() || !user.canReceiveVibration(level, at, event, context)) {
                return false;
            }
            data.event = event;
            data.pos = at;
            data.source = context.sourceEntity();
            data.distance = (float) listenerPos.get().distanceTo(pos);
            data.travelTimeInTicks = (int) Math.floor(data.distance);
            return true;
        }
    }

    interface User {
        int getListenerRadius();

        PositionSource getPositionSource();

        TagKey<GameEvent> getListenableEvents();

        boolean canTriggerAvoidVibration();

        boolean canReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event,
                GameEvent.Context context);

        void onReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, Entity source,
                Entity projectileOwner, float distance);
    }

    interface Ticker {
        static void tick(Level level, Data data, User user) {
            if (data.event == null || !(level instanceof ServerLevel server)) {
                return;
            }
            if (--data.travelTimeInTicks <= 0) {
                Holder<GameEvent> event = data.event;
                data.event = null;
                // The projectile owner is always null; the game passes the owner when the source
                // is a projectile.
                user.onReceiveVibration(server, data.pos, event, data.source, null, data.distance);
            }
        }
    }
}
