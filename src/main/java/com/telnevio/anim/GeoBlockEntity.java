package com.telnevio.anim;

/** Marker: animatable block entity. */
public interface GeoBlockEntity extends GeoAnimatable {}
