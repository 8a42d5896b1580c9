/*
 * Client-side setup for the mod: init assigns a render layer to six blocks, five static
 * KeyMappings are exposed through keys(), and two registration methods map each listed entity type
 * and three block entity types to their renderers. The registration methods take the small
 * EntityRenderers and BlockEntityRenderers interfaces declared here rather than a loader event, so
 * any caller that can implement them can receive the registrations. The key fields are built when
 * the class is initialised, while the other methods only read registry holders and create
 * renderers on demand.
 */
package com.telnevio.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.telnevio.TelneVio;
import com.telnevio.client.model.Scp096Model;
import com.telnevio.client.model.Scp106Model;
import com.telnevio.client.model.Scp173Model;
import com.telnevio.client.model.Scp2006Model;
import com.telnevio.client.model.Scp939Model;
import com.telnevio.client.model.ScpGeoModel;
import com.telnevio.client.model.StaffModel;
import com.telnevio.client.renderer.FlickerLightRenderer;
import com.telnevio.client.renderer.HeavyDoorRenderer;
import com.telnevio.client.renderer.Scp966Renderer;
import com.telnevio.client.renderer.ScpEntityRenderer;
import com.telnevio.client.renderer.SecurityCameraRenderer;
import com.telnevio.entity.InfectedStaffEntity;
import com.telnevio.entity.Scp0492Entity;
import com.telnevio.entity.Scp073Entity;
import com.telnevio.entity.Scp1048AEntity;
import com.telnevio.entity.Scp131Entity;
import com.telnevio.entity.Scp343Entity;
import com.telnevio.entity.Scp507Entity;
import com.telnevio.entity.Scp662Entity;
import com.telnevio.entity.StaffEntity;
import com.telnevio.platform.ClientPlatform;
import com.telnevio.registry.ModBlockEntities;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class TelneVioClient {
    /**
     * Receives one entity type together with a provider that builds its renderer. Because register
     * is a generic method, this interface can be implemented by a class or a method reference but
     * not by a lambda.
     */
    public interface EntityRenderers {
        <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider);
    }

    /**
     * Block entity counterpart of EntityRenderers, where the provider's second type parameter is
     * the render state type its renderer works with. The same generic-method rule applies, so no
     * lambda can implement it.
     */
    public interface BlockEntityRenderers {
        <T extends BlockEntity, S extends BlockEntityRenderState> void register(
                BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider);
    }

    /**
     * Private constructor, since the class only exposes static members.
     */
    private TelneVioClient() {}

    /**
     * Passes each block and a flag to ClientPlatform.setRenderLayer. Five blocks get true and the
     * pocket exit alone gets false, and each block is taken from its registry holder with get() at
     * call time.
     */
    public static void init() {
        ClientPlatform.setRenderLayer(ModBlocks.TELEKILL_GLASS.get(), true);
        ClientPlatform.setRenderLayer(ModBlocks.DISPLAY_CASE.get(), true);
        ClientPlatform.setRenderLayer(ModBlocks.ACID.get(), true);
        ClientPlatform.setRenderLayer(ModBlocks.BLOOD_SPLATTER.get(), true);
        ClientPlatform.setRenderLayer(ModBlocks.CORROSION.get(), true);
        ClientPlatform.setRenderLayer(ModBlocks.POCKET_EXIT.get(), false);
    }

    /**
     * Keybinds, grouped under the mod's key category.
     */
    public static final KeyMapping.Category KEY_CATEGORY =
            new KeyMapping.Category(TelneVio.id("keys"));

    /**
     * Defaults are InputConstants keyboard codes handed straight to KeyMapping. Players can rebind
     * them, and they appear grouped under KEY_CATEGORY.
     */
    public static final KeyMapping KEY_BLINK = new KeyMapping("key.telnevio.blink", InputConstants.Type.KEYBOARD, InputConstants.KEY_V, KEY_CATEGORY);
    /**
     * Static fields initialise top to bottom, so KEY_CATEGORY must stay above every mapping,
     * including this one and KEY_BLINK, or they would be built with a null category.
     */
    public static final KeyMapping KEY_GOGGLES = new KeyMapping("key.telnevio.goggles", InputConstants.Type.KEYBOARD, InputConstants.KEY_N, KEY_CATEGORY);
    public static final KeyMapping KEY_VEST = new KeyMapping("key.telnevio.vest", InputConstants.Type.KEYBOARD, InputConstants.KEY_B, KEY_CATEGORY);
    public static final KeyMapping KEY_FLASHLIGHT = new KeyMapping("key.telnevio.flashlight", InputConstants.Type.KEYBOARD, InputConstants.KEY_O, KEY_CATEGORY);
    public static final KeyMapping KEY_MEDKIT = new KeyMapping("key.telnevio.medkit", InputConstants.Type.KEYBOARD, InputConstants.KEY_H, KEY_CATEGORY);

    /**
     * Returns a fresh array on each call holding the five mappings in a fixed order. A new key
     * field must also be added here, or it will not appear in the returned array.
     */
    public static KeyMapping[] keys() {
        return new KeyMapping[]{KEY_BLINK, KEY_GOGGLES, KEY_VEST, KEY_FLASHLIGHT, KEY_MEDKIT};
    }

    /**
     * Registers one renderer provider per entity type. Each provider is a lambda that builds a
     * ScpEntityRenderer from the given context, so any model created with new inside it is built
     * again each time the provider runs. Most entries pass a model, a float and a boolean, and
     * many chain withDeathClip(). Those values differ from type to type and are set here for each
     * entity.
     */
    public static void registerEntityRenderers(EntityRenderers event) {
        // These first four entries, and SCP2006 further down, use dedicated model classes instead
        // of ScpGeoModel or StaffModel.
        event.register(ModEntities.SCP173.get(), ctx -> new ScpEntityRenderer<>(ctx, new Scp173Model(), 0.45f, false));
        event.register(ModEntities.SCP096.get(), ctx -> new ScpEntityRenderer<>(ctx, new Scp096Model(), 0.5f, false));
        event.register(ModEntities.SCP106.get(), ctx -> new ScpEntityRenderer<>(ctx, new Scp106Model(), 0.4f, true));
        // The provider returns whatever withDeathClip() gives back, and that value is the renderer
        // that gets registered.
        event.register(ModEntities.SCP939.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new Scp939Model(), 0.8f, true).withDeathClip());
        // ScpGeoModel.of takes a single name. lookingWith is given a part name, here "head", and a
        // float that varies between entities.
        event.register(ModEntities.SCP049.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp049").lookingWith("head", 0.8f), 0.45f, false).withDeathClip());
        // The full ScpGeoModel constructor takes two names and a function that picks a texture for
        // each entity. Here the texture name is built from the entity's variant, so getVariant()
        // must return an index inside Scp0492Entity.VARIANTS or the lookup throws
        // ArrayIndexOutOfBoundsException. With variant 0, for example, the texture is "scp049_2_"
        // followed by VARIANTS[0].
        event.register(ModEntities.SCP049_2.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new ScpGeoModel<Scp0492Entity>("scp049_2_dclass", "scp049_2",
                        e -> ScpGeoModel.texture("scp049_2_" + Scp0492Entity.VARIANTS[e.getVariant()]))
                        .lookingWith("head", 0.6f), 0.45f, false).withDeathClip());
        // SCP966 has its own renderer class, registered by constructor reference instead of
        // wrapping a model.
        event.register(ModEntities.SCP966.get(), Scp966Renderer::new);
        // The only entry that calls translucent() on its model.
        event.register(ModEntities.SCP999.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp999").translucent(), 0.6f, false));
        // Uses the same variant-indexed texture pattern as SCP049_2, bounded by
        // Scp131Entity.VARIANTS. The part passed to lookingWith is "eye" rather than "head".
        event.register(ModEntities.SCP131.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new ScpGeoModel<Scp131Entity>("scp131_a", "scp131",
                        e -> ScpGeoModel.texture("scp131_" + Scp131Entity.VARIANTS[e.getVariant()]))
                        .lookingWith("eye", 0.5f), 0.3f, false));
        // At 1.6f, this entry has the largest float argument of any registration.
        event.register(ModEntities.SCP682.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp682").lookingWith("head", 0.4f), 1.6f, true));
        event.register(ModEntities.SCP457.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp457").lookingWith("head", 0.6f), 0.5f, true).withDeathClip());
        event.register(ModEntities.SCP1048.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp1048").lookingWith("head", 0.6f), 0.3f, false));
        // Reuses the scp1048 names but always returns the fixed "scp1048_a" texture, whatever the
        // entity.
        event.register(ModEntities.SCP1048_A.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new ScpGeoModel<Scp1048AEntity>("scp1048",
                        "scp1048", e -> ScpGeoModel.texture("scp1048_a")).lookingWith("head", 0.6f), 0.3f, false).withDeathClip());
        event.register(ModEntities.SCP1499.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp1499").lookingWith("head", 0.6f), 0.5f, false).withDeathClip());
        event.register(ModEntities.SCP372.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp372").lookingWith("head", 0.6f), 0.3f, false));
        // SCP0871 and SCP280 are the only entries whose float argument is 0f.
        event.register(ModEntities.SCP0871.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp0871"), 0f, true));
        // Infected staff, and SCP073, SCP662, SCP507 and SCP343 further down, all reuse the
        // "staff_researcher" and "staff" names. They differ only in a fixed texture per type.
        event.register(ModEntities.INFECTED_STAFF.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new ScpGeoModel<InfectedStaffEntity>("staff_researcher",
                        "staff", e -> ScpGeoModel.texture("infected_staff")).lookingWith("head", 0.6f), 0.45f, false));
        event.register(ModEntities.DRONE.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("drone"), 0.25f, false));
        event.register(ModEntities.SCP019_2.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp019_2").lookingWith("head", 0.6f), 0.35f, false).withDeathClip());
        event.register(ModEntities.SCP2521.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp2521").lookingWith("head", 0.8f), 0.4f, false).withDeathClip());
        event.register(ModEntities.SCP811.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp811").lookingWith("head", 0.7f), 0.45f, false).withDeathClip());
        event.register(ModEntities.SCP058.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp058"), 0.6f, false).withDeathClip());
        event.register(ModEntities.SCP076.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp076").lookingWith("head", 0.7f), 0.5f, false).withDeathClip());
        // Every staff role shares StaffModel, which is given a StaffEntity.Role, and every
        // StaffModel entry chains withDeathClip().
        event.register(ModEntities.MEDIC.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new StaffModel<>(StaffEntity.Role.MEDIC), 0.45f, false).withDeathClip());
        event.register(ModEntities.ENGINEER.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new StaffModel<>(StaffEntity.Role.ENGINEER), 0.45f, false).withDeathClip());
        event.register(ModEntities.SCP610.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp610").lookingWith("head", 0.7f), 0.7f, false).withDeathClip());
        event.register(ModEntities.SCP1507.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp1507").lookingWith("head", 0.7f), 0.35f, false).withDeathClip());
        event.register(ModEntities.SCP650.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp650"), 0.4f, false).withDeathClip());
        event.register(ModEntities.DECON_TECH.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.HAZMAT), 0.45f, false).withDeathClip());
        event.register(ModEntities.QUARTERMASTER.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.QUARTERMASTER), 0.45f, false).withDeathClip());
        event.register(ModEntities.SCP280.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp280").lookingWith("head", 0.7f), 0f, false).withDeathClip());
        event.register(ModEntities.SCP860_2.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp860_2").lookingWith("head", 0.7f), 0.8f, false).withDeathClip());
        event.register(ModEntities.SCP427_1.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp427_1").lookingWith("head", 0.7f), 0.9f, false).withDeathClip());
        event.register(ModEntities.SCP912.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp912").lookingWith("head", 0.7f), 0.5f, false).withDeathClip());
        event.register(ModEntities.SCP1000.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp1000").lookingWith("head", 0.7f), 0.5f, false).withDeathClip());
        event.register(ModEntities.SCP1440.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp1440").lookingWith("head", 0.7f), 0.5f, false).withDeathClip());
        event.register(ModEntities.SCP2845.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp2845").lookingWith("head", 0.7f), 0.5f, false).withDeathClip());
        event.register(ModEntities.SCP053.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp053").lookingWith("head", 0.7f), 0.5f, false).withDeathClip());
        event.register(ModEntities.SCP1867.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp1867").lookingWith("head", 0.7f), 0.5f, false).withDeathClip());
        event.register(ModEntities.PSYCH.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.PSYCH), 0.45f, false).withDeathClip());
        event.register(ModEntities.JANITOR.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.JANITOR), 0.45f, false).withDeathClip());
        event.register(ModEntities.SCP1471.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp1471").lookingWith("head", 0.5f), 0.6f, false).withDeathClip());
        event.register(ModEntities.SCP2006.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new Scp2006Model(), 0.6f, false));
        event.register(ModEntities.SCP3199.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp3199").lookingWith("head", 0.7f), 0.5f, false).withDeathClip());
        event.register(ModEntities.SCP3199_EGG.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp3199_egg"), 0.3f, false));
        event.register(ModEntities.SCP3008.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp3008").lookingWith("head", 0.8f), 0.45f, false).withDeathClip());
        event.register(ModEntities.SCP073.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new ScpGeoModel<Scp073Entity>("staff_researcher", "staff",
                        e -> ScpGeoModel.texture("scp073")).lookingWith("head", 0.6f), 0.45f, false));
        event.register(ModEntities.SCP662.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new ScpGeoModel<Scp662Entity>("staff_researcher", "staff",
                        e -> ScpGeoModel.texture("scp662")).lookingWith("head", 0.6f), 0.45f, false));
        event.register(ModEntities.SCP507.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new ScpGeoModel<Scp507Entity>("staff_researcher", "staff",
                        e -> ScpGeoModel.texture("scp507")).lookingWith("head", 0.6f), 0.45f, false));
        event.register(ModEntities.SCP343.get(), ctx ->
                new ScpEntityRenderer<>(ctx, new ScpGeoModel<Scp343Entity>("staff_researcher", "staff",
                        e -> ScpGeoModel.texture("scp343")).lookingWith("head", 0.6f), 0.45f, false));
        event.register(ModEntities.SCP529.get(), ctx ->
                new ScpEntityRenderer<>(ctx, ScpGeoModel.of("scp529").lookingWith("head", 0.7f), 0.3f, false));
        event.register(ModEntities.CLASS_D.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.DCLASS), 0.45f, false).withDeathClip());
        event.register(ModEntities.RESEARCHER.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.RESEARCHER), 0.45f, false).withDeathClip());
        // GUARD and MTF are the only StaffModel entries that pass true as the boolean argument.
        event.register(ModEntities.GUARD.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.GUARD), 0.45f, true).withDeathClip());
        event.register(ModEntities.MTF.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.MTF), 0.45f, true).withDeathClip());
        event.register(ModEntities.CHAOS.get(), ctx -> new ScpEntityRenderer<>(ctx,
                new StaffModel<>(StaffEntity.Role.CHAOS), 0.45f, false).withDeathClip());
    }

    /**
     * Maps three block entity types to renderer classes by constructor reference, so each call of
     * a provider creates a new renderer from the context.
     */
    public static void registerBlockEntityRenderers(BlockEntityRenderers event) {
        event.register(ModBlockEntities.HEAVY_DOOR.get(), HeavyDoorRenderer::new);
        event.register(ModBlockEntities.SECURITY_CAMERA.get(), SecurityCameraRenderer::new);
        event.register(ModBlockEntities.FLICKER_LIGHT.get(), FlickerLightRenderer::new);
    }
}
