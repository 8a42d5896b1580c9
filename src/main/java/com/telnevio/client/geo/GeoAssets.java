/*
 * Loads and caches geometry models and animation clip sets by resource location, reading JSON
 * through the game client's resource manager. model and animations both go through read, which
 * returns the parsed top-level object or null after logging, then hand the JSON to GeoModel.parse
 * or AnimationClip.parseFile. Results stay memoized in two static maps until clear empties both. A
 * missing, unreadable or unparsable asset is cached as an empty result, so it is logged once and
 * not reread until the next clear.
 */
package com.telnevio.client.geo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevio.TelneVio;
import com.telnevio.anim.AnimationClip;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

public final class GeoAssets {
   private static final Map<Identifier, GeoModel> MODELS = new HashMap<>();
   private static final Map<Identifier, Map<String, AnimationClip>> ANIMATIONS = new HashMap<>();
   /**
    * Shared placeholder for every model that fails to load; it has no bones, so callers get a
    * model rather than null.
    */
   private static final GeoModel EMPTY = new GeoModel();

   private GeoAssets() {
   }

   public static void clear() {
      MODELS.clear();
      ANIMATIONS.clear();
   }

   public static GeoModel model(Identifier location) {
      return MODELS.computeIfAbsent(location, loc -> {
         JsonObject json = read(loc);
         if (json == null) {
            return EMPTY;
         } else {
            try {
               return GeoModel.parse(json);
            } catch (RuntimeException e) {
               TelneVio.LOGGER.error("Bad geometry {}", loc, e);
               return EMPTY;
            }
         }
      });
   }

   public static Map<String, AnimationClip> animations(Identifier location) {
      return ANIMATIONS.computeIfAbsent(location, loc -> {
         JsonObject json = read(loc);
         if (json == null) {
            // On failure the cached value is the immutable empty map, not null.
            return Map.of();
         } else {
            try {
               return AnimationClip.parseFile(json);
            } catch (RuntimeException e) {
               TelneVio.LOGGER.error("Bad animation file {}", loc, e);
               return Map.of();
            }
         }
      });
   }

   /**
    * Returns null and never throws: a missing resource, an I/O error, malformed JSON or a
    * top-level value that is not an object all log and yield null.
    */
   private static JsonObject read(Identifier location) {
      Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
      if (resource.isEmpty()) {
         TelneVio.LOGGER.error("Missing model resource {}", location);
         return null;
      } else {
         try {
            try (Reader reader = resource.get().openAsReader()) {
               return JsonParser.parseReader(reader).getAsJsonObject();
            }
         } catch (Exception e) {
            TelneVio.LOGGER.error("Could not read {}", location, e);
            return null;
         }
      }
   }
}
