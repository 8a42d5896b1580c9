/*
 * Nine mutable floats describe one bone: rotation in radians, position, and scale defaulting to 1,
 * so a new instance is the identity pose. copy and set duplicate all nine values, and addRotation
 * adds offsets onto the existing rotation.
 */
package com.telnevio.anim;

/** Mutable, reusable per-bone channel values (rotation in radians). */
public final class BonePose {

	public float rotX;
	public float rotY;
	public float rotZ;
	public float posX;
	public float posY;
	public float posZ;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public float scaleZ = 1.0f;

	public BonePose copy() {
		final var copy = new BonePose();
		copy.set(this);
		return copy;
	}

	public void set(final BonePose other) {
		this.rotX = other.rotX;
		this.rotY = other.rotY;
		this.rotZ = other.rotZ;
		this.posX = other.posX;
		this.posY = other.posY;
		this.posZ = other.posZ;
		this.scaleX = other.scaleX;
		this.scaleY = other.scaleY;
		this.scaleZ = other.scaleZ;
	}

	public void addRotation(final float rx, final float ry, final float rz) {
		this.rotX += rx;
		this.rotY += ry;
		this.rotZ += rz;
	}
}
