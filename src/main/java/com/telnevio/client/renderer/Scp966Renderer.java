package com.telnevio.client.renderer;

import com.telnevio.client.Hallucinations;
import com.telnevio.client.model.ScpGeoModel;
import com.telnevio.entity.Scp966Entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Draws 966 only for a local player who can see it, or when it is a hallucinated apparition. */
public class Scp966Renderer extends ScpEntityRenderer<Scp966Entity> {
    public Scp966Renderer(EntityRendererProvider.Context context) {
        super(context, ScpGeoModel.of("scp966").lookingWith("head", 0.8f), 0.45f, true);
        withDeathClip();
    }

    @Override
    protected boolean isVisible(Scp966Entity entity) {
        // Decided per client from its local player, so one player may see 966 where another does
        // not; an apparition is drawn regardless.
        return Scp966Entity.visibleTo(Minecraft.getInstance().player) || Hallucinations.isApparition(entity);
    }
}
