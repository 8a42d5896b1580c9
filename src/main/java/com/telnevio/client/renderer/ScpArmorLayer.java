package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.telnevio.TelneVio;
import com.telnevio.client.geo.GeoAssets;
import com.telnevio.client.geo.GeoModel;
import com.telnevio.client.geo.GeoRenderer;
import com.telnevio.item.NightVisionGogglesItem;
import com.telnevio.item.ScpArmorItem;
import com.telnevio.item.VestAccessoryItem;
import com.telnevio.system.TacticalVest;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the worn {@link ScpArmorItem}'s own .geo.json piece on the humanoid, one bone group per
 * equipment slot, plus the accessories mounted on a worn tactical vest.  Drawing goes through
 * {@link DeferredBuffers}, which are then submitted to the node collector.
 */
public class ScpArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends RenderLayer<S, M> {

    /** Armour model bones drawn for each equipment slot. */
    private static final Map<String, String[]> SLOT_BONES = Map.of(
            "head", new String[]{"armorHead"},
            "chest", new String[]{"armorBody", "armorRightArm", "armorLeftArm"},
            "legs", new String[]{"armorRightLeg", "armorLeftLeg"},
            "feet", new String[]{"armorRightBoot", "armorLeftBoot"});

    public ScpArmorLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       int packedLight, S renderState, float lerpYRot, float lerpXRot) {
        // Skip the armour layer entirely when the wearer is invisible so its pieces don't float visibly.
        if (renderState.isInvisible) return;
        // Draws are recorded into these buffers and reach the collector only when they are
        // submitted after every slot has been drawn.
        var buffers = new DeferredBuffers();
        draw(poseStack, buffers, packedLight, getParentModel(), renderState.headEquipment,
                renderState.chestEquipment, renderState.legsEquipment, renderState.feetEquipment);
        buffers.submit(poseStack, submitNodeCollector);
    }

    /**
     * Slots are drawn in a fixed order: head, chest, legs, feet. A slot whose stack is not a
     * supported item draws nothing.
     */
    private static void draw(PoseStack poseStack, MultiBufferSource buffers, int light,
                             HumanoidModel<?> model, ItemStack head, ItemStack chest,
                             ItemStack legs, ItemStack feet) {
        drawSlot(poseStack, buffers, light, model, head, "head");
        drawSlot(poseStack, buffers, light, model, chest, "chest");
        drawSlot(poseStack, buffers, light, model, legs, "legs");
        drawSlot(poseStack, buffers, light, model, feet, "feet");
    }

    /**
     * Only ScpArmorItem and NightVisionGogglesItem stacks are drawn. Any other stack, an empty one
     * included, returns before any model is loaded.
     */
    private static void drawSlot(PoseStack poseStack, MultiBufferSource buffers, int light,
                                 HumanoidModel<?> model, ItemStack stack, String slot) {
        String set;
        boolean glow;
        if (stack.getItem() instanceof ScpArmorItem armor) {
            set = armor.modelSet();
            glow = "mtf".equals(set);            // only the MTF set has a glow mask
        } else if (stack.getItem() instanceof NightVisionGogglesItem) {
            set = "goggles";                     // the lenses glow only while switched on
            glow = NightVisionGogglesItem.isOn(stack);
        } else return;

        // Model and texture paths come from the set name. For example, "mtf" gives
        // geo/item/armor/mtf.geo.json and textures/item/armor/mtf.png.
        GeoModel geo = GeoAssets.model(TelneVio.id("geo/item/armor/" + set + ".geo.json"));
        Identifier texture = TelneVio.id("textures/item/armor/" + set + ".png");
        for (String boneName : SLOT_BONES.get(slot)) {
            GeoModel.Bone bone = geo.bones.get(boneName);
            ModelPart part = part(model, boneName);
            // A set's model may leave out some of a slot's bones. Those bones, and any name with
            // no humanoid part, are skipped.
            if (bone == null || part == null) continue;
            // Each bone gets its own push and pop, so one bone's transform never carries over to
            // the next.
            poseStack.pushPose();
            // Following the part's current pose makes the piece move with that limb.
            part.translateAndRotate(poseStack);
            // X and Y are mirrored to turn the part's space into the bone's space. The bone's
            // pivot is then moved onto the part's origin.
            poseStack.scale(-1, -1, 1);
            poseStack.translate(-bone.pivotX, -bone.pivotY, -bone.pivotZ);
            GeoRenderer.renderBone(poseStack, buffers.getBuffer(RenderTypes.entityTranslucent(texture)),
                    bone, Map.of(), light, OverlayTexture.NO_OVERLAY, -1, null);

            // A second pass with the glow mask through the eyes pipeline, at full brightness.
            if (glow) {
                // The glow mask sits next to the set texture, for example mtf_glowmask.png.
                Identifier mask = TelneVio.id("textures/item/armor/" + set + "_glowmask.png");
                GeoRenderer.renderBone(poseStack, buffers.getBuffer(RenderTypes.eyes(mask)),
                        bone, Map.of(), 15728880,
                        OverlayTexture.NO_OVERLAY, -1, null);
            }
            poseStack.popPose();
        }
        // Worn accessories drawn *after* the body bones so they sit over the torso.
        if ("chest".equals(slot) && TacticalVest.isVest(stack)) {
            // Accessories only come from a vest in the chest slot.
            drawAccessories(poseStack, buffers, light, model, stack);
        }
    }

    /** Draws each mounted accessory's bone from the shared accessories model. */
    private static void drawAccessories(PoseStack poseStack, MultiBufferSource buffers, int light,
                                        HumanoidModel<?> model, ItemStack vest) {
        // With no accessories mounted, the accessories model is never loaded.
        Set<VestAccessoryItem.Kind> kinds = TacticalVest.kinds(vest);
        if (kinds.isEmpty()) return;
        GeoModel geo = GeoAssets.model(TelneVio.id("geo/item/armor/vest_accessories.geo.json"));
        Identifier texture = TelneVio.id("textures/item/armor/vest_accessories.png");
        for (var kind : kinds) {
            // The bone name is the kind's enum name in lower case. Locale.ROOT keeps the result
            // independent of the default locale.
            GeoModel.Bone bone = geo.bones.get(kind.name().toLowerCase(Locale.ROOT));
            // A kind with no matching bone in the shared model is skipped.
            if (bone == null) continue;
            poseStack.pushPose();
            // Anchor to the torso so the pieces move with the body.
            model.body.translateAndRotate(poseStack);
            poseStack.scale(-1, -1, 1);
            poseStack.translate(-bone.pivotX, -bone.pivotY, -bone.pivotZ);
            GeoRenderer.renderBone(poseStack, buffers.getBuffer(RenderTypes.entityCutout(texture)),
                    bone, Map.of(), light, OverlayTexture.NO_OVERLAY, -1, null);
            poseStack.popPose();
        }
    }

    /**
     * Maps an armour bone name to the humanoid part it follows. Boots share the leg parts, so they
     * move with the legs. Unknown names give null, and the caller skips them.
     */
    private static ModelPart part(HumanoidModel<?> model, String bone) {
        return switch (bone) {
            case "armorHead" -> model.head;
            case "armorBody" -> model.body;
            case "armorRightArm" -> model.rightArm;
            case "armorLeftArm" -> model.leftArm;
            case "armorRightLeg", "armorRightBoot" -> model.rightLeg;
            case "armorLeftLeg", "armorLeftBoot" -> model.leftLeg;
            default -> null;
        };
    }
}
