/*
 * Resolves a separate geometry, animation and texture for each entity form once, when the class
 * loads, then picks them by the entity's current form whenever a resource is requested.
 */
package com.telnevio.client.model;

import com.telnevio.TelneVio;
import com.telnevio.entity.Scp2006Entity;

import net.minecraft.resources.Identifier;

/**
 * SCP-2006: a geometry, an animation file and a texture per form.
 */
public class Scp2006Model extends ScpGeoModel<Scp2006Entity> {

    /**
     * These three arrays run in parallel: slot i in each holds the resources for FORMS[i].
     */
    private static final Identifier[] GEO = new Identifier[Scp2006Entity.FORMS.length];
    private static final Identifier[] ANIM = new Identifier[Scp2006Entity.FORMS.length];
    private static final Identifier[] TEXTURE = new Identifier[Scp2006Entity.FORMS.length];

    static {
        for (int i = 0; i < Scp2006Entity.FORMS.length; i++) {
            String name = Scp2006Entity.FORMS[i];
            // For a form named "x", this builds "geo/entity/x.geo.json".
            GEO[i] = TelneVio.id("geo/entity/" + name + ".geo.json");
            ANIM[i] = TelneVio.id("animations/entity/" + name + ".animation.json");
            TEXTURE[i] = texture(name);
        }
    }

    public Scp2006Model() {
        super("scp2006");
        lookingWith("head", 0.6F);
    }

    @Override
    public Identifier getModelResource(Scp2006Entity animatable) {
        // getForm() must return 0 to FORMS.length - 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return GEO[animatable.getForm()];
    }

    @Override
    public Identifier getAnimationResource(Scp2006Entity animatable) {
        return ANIM[animatable.getForm()];
    }

    @Override
    public Identifier getTextureResource(Scp2006Entity animatable) {
        return TEXTURE[animatable.getForm()];
    }
}
