/*
 * Checks SCP-096's models and animations from two sides. One side is a live entity that the client
 * draws: its body controller loops the cry, and its action controller plays an attack once when
 * the server triggers it, then rests again. The other side calls ScpEntityRenderer.animate
 * directly with chosen tick numbers, which pins exact bone rotations without running the game. The
 * geo model's bone tree is also checked as GeoAssets parses it. Each test uses the player from
 * TestWorld.client() and disconnects afterwards.
 */
package com.telnevio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telnevio.TelneVio;
import com.telnevio.TestWorld;
import com.telnevio.anim.AnimationState;
import com.telnevio.anim.BonePose;
import com.telnevio.anim.GeoEntity;
import com.telnevio.anim.RawAnimation;
import com.telnevio.client.geo.GeoAssets;
import com.telnevio.client.geo.GeoModel;
import com.telnevio.client.renderer.ScpEntityRenderer;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.registry.ModEntities;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 26, models and animations: the renderers' geo models parsed, the controllers picking clips and playing those that
 * anim_trigger asks for (test data: src/test/resources/assets/telnevio/{geo,animations}/entity/scp096.*.json).
 */
class ModelsTest {
    /**
     * JUnit builds a new test instance for each test method, so TestWorld.client() is called once
     * per test.
     */
    private final ServerPlayer player = TestWorld.client();
    private final Minecraft minecraft = Minecraft.getInstance();

    /**
     * Disconnects after every test so that the client session opened for this test is not still
     * running when the next one starts.
     */
    @AfterEach
    void leave() {
        minecraft.disconnect();
    }

    /**
     * The cast means this works only for GeoEntity instances. The result is null when the named
     * controller has no clip running, which is how the tests see a controller at rest.
     */
    private static RawAnimation playing(Entity entity, String controller) {
        return ((GeoEntity) entity).getAnimatableInstanceCache().getManager().getController(controller).getCurrentAnimation();
    }

    @Test
    void aDrawnScp096CriesWhileDocileAndPlaysTheAttackTheServerTriggersOnce() {
        Scp096Entity shy = ModEntities.SCP096.get().create(player.level(), EntitySpawnReason.STRUCTURE);
        shy.setPos(0, 0, 6);
        // With no AI the entity stays docile, so only its idle body clip should run.
        shy.setNoAi(true);
        player.level().addFreshEntity(shy);
        // Two ticks let the client receive the new entity, which is then looked up by the server
        // entity's id.
        TestWorld.play(null, 2);
        Entity drawn = minecraft.level.getEntity(shy.getId());
        assertEquals(RawAnimation.begin().thenLoop("animation.scp096.cry"), playing(drawn, "body"));
        assertNull(playing(drawn, "action"));

        GeoModel model = GeoAssets.model(TelneVio.id("geo/entity/scp096.geo.json"));
        // The test model has a single root, body, whose only child is head, and head carries two
        // quads.
        GeoModel.Bone body = model.bones.get("body");
        assertEquals(List.of(body), model.roots);
        assertEquals(List.of(model.bones.get("head")), body.children);
        assertEquals(2, model.bones.get("head").quads.size());

        // The trigger is fired on the server entity, and one tick later the client copy shows it.
        // The expected value uses thenPlay, not thenLoop, so the clip plays once.
        shy.triggerAnim("action", "attack");
        TestWorld.play(null, 1);
        assertEquals(RawAnimation.begin().thenPlay("animation.scp096.attack"), playing(drawn, "action"));
        // The half-second clip ends, and the action controller rests again.
        TestWorld.play(null, 11);
        assertNull(playing(drawn, "action"));
    }

    /**
     * Runs the animation file at the given tick and returns the named bone's pose, or null when
     * the clip leaves that bone unposed.
     */
    private static BonePose pose(Scp096Entity shy, double tick, String bone) {
        return ScpEntityRenderer.animate(shy, new AnimationState<>(shy, 0, 0, 0, false), tick,
                TelneVio.id("animations/entity/scp096.animation.json")).get(bone);
    }

    @Test
    void clipsBlendInThenPlayTheirSortedKeyframesInRadiansEasedLoopingOrSteppingAsTheirFileSays() {
        // The entity is created but not added to the level, because animate is driven purely by
        // the tick passed in.
        Scp096Entity shy = ModEntities.SCP096.get().create(minecraft.level, EntitySpawnReason.LOAD);
        // Converts degrees to radians, because the poses come out in radians while the keyframe
        // values are written here in degrees.
        float deg = (float) Math.PI / 180;
        // The body controller blends over 6 ticks from the rest pose to the cry's first frame, then plays it from there.
        assertEquals(0, pose(shy, 100, "head").rotX, 1e-5);
        assertEquals(-10 * deg, pose(shy, 103, "head").rotX, 1e-5);
        assertEquals(-25 * deg, pose(shy, 116, "head").rotX, 1e-5);
        BonePose top = pose(shy, 126, "head");
        assertEquals(-30 * deg, top.rotX, 1e-5);
        assertEquals(-10 * deg, top.rotY, 1e-5);
        assertEquals(-30 * deg, pose(shy, 166, "head").rotX, 1e-5);

        // The body's rotZ reads 0 at tick 204 and −40 degrees at 205, with no eased value in
        // between. By 211, more than ten ticks after 200, the half-second attack clip has ended
        // and the body has no pose.
        shy.getAnimatableInstanceCache().trigger("action", "attack");
        assertEquals(0, pose(shy, 200, "body").rotZ, 1e-5);
        assertEquals(0, pose(shy, 204, "body").rotZ, 1e-5);
        assertEquals(-40 * deg, pose(shy, 205, "body").rotZ, 1e-5);
        assertNull(pose(shy, 211, "body"));
    }
}
