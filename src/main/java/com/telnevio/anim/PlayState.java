/*
 * Handler result: STOP makes the controller drop its current animation for that frame.
 */
package com.telnevio.anim;

public enum PlayState {
	CONTINUE,
	STOP
}
