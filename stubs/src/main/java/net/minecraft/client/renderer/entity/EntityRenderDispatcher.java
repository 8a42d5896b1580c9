// Stand-in for Minecraft's EntityRenderDispatcher: the entity renderers, made at each resource reload from the
// providers registered through Forge's RegisterRenderers, each with its context, beside the game's player renderers
// (one for each model type) and armour stand renderer, to which Forge's AddLayers then adds the mods' layers. A frame
// extracts and submits the render state of each entity that has a renderer; drawing what is submitted is the engine's.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraftforge.client.event.EntityRenderersEvent;

public class EntityRenderDispatcher implements ResourceManagerReloadListener {
    public final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Map<PlayerModelType, EntityRenderer<? extends Avatar, ?>> playerRenderers = new HashMap<>();

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        // A plain humanoid renderer serves armour stands here, where the game registers its own
        // armour stand renderer with its own model.
        renderers.put(EntityTypes.ARMOR_STAND, new HumanoidRenderer<LivingEntity>(context));
        for (PlayerModelType model : PlayerModelType.values()) {
            playerRenderers.put(model, new AvatarRenderer<Avatar>(context, humanoidModel(), 0.5F) {
                @Override
                public HumanoidRenderState createRenderState() {
                    return new HumanoidRenderState();
                }
            });
        }
        EntityRenderersEvent.AddLayers.BUS.post(new EntityRenderersEvent.AddLayers(renderers, playerRenderers));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Every player gets the wide-arm renderer, while the game picks by the player's skin model
        // type.
        return (EntityRenderer<? super T, ?>) (entity instanceof Player ? playerRenderers.get(PlayerModelType.WIDE)
                : renderers.get(entity.getType()));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void submit(Entity entity, float partialTick, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        EntityRenderer renderer = getRenderer(entity);
        if (renderer != null) {
            EntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, partialTick);
            renderer.submit(state, poseStack, collector, cameraState);
        }
    }

    private static HumanoidModel<HumanoidRenderState> humanoidModel() {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String part : new String[] {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            // Parts are empty, with no cubes and a zero pose, where the game bakes them from layer
            // definitions.
            parts.put(part, new ModelPart(Map.of()));
        }
        return new HumanoidModel<>(new ModelPart(parts));
    }

    // The game's armour stand renderer, as far as the layers see it: a humanoid model, and the worn armour extracted.
    private static final class HumanoidRenderer<T extends LivingEntity>
            extends LivingEntityRenderer<T, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {
        HumanoidRenderer(EntityRendererProvider.Context context) {
            super(context, humanoidModel(), 0.0F);
        }

        @Override
        public HumanoidRenderState createRenderState() {
            return new HumanoidRenderState();
        }

        @Override
        public void extractRenderState(T entity, HumanoidRenderState state, float partialTick) {
            state.headEquipment = entity.getItemBySlot(EquipmentSlot.HEAD);
            state.chestEquipment = entity.getItemBySlot(EquipmentSlot.CHEST);
            state.legsEquipment = entity.getItemBySlot(EquipmentSlot.LEGS);
            state.feetEquipment = entity.getItemBySlot(EquipmentSlot.FEET);
        }
    }
}
