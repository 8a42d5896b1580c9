/*
 * Turns Bedrock-style geometry JSON into a tree of bones holding textured quads in block units
 * with X mirrored, then shades and reshapes them. parse bakes each bone's cubes through bakeCube
 * and face and records each cube's box, then occlusion writes per-corner shade from nearby boxes
 * and height. Next, anatomy tapers and bulges bones recognised by name, cutting quads with split
 * where a bulge needs an extra row, and parse finally links children to parents. Quad arrays are
 * edited in place across these passes, so their order matters: occlusion finds quads by identity
 * and must run before anatomy replaces them.
 */
package com.telnevio.client.geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GeoModel {
   /**
    * Bones whose parent name is absent or matches no bone, in file order.
    */
   public final List<GeoModel.Bone> roots = new ArrayList<>();
   /**
    * With duplicate names the later bone wins in this map, though both still end up in the tree.
    */
   public final Map<String, GeoModel.Bone> bones = new HashMap<>();
   /**
    * Reach of ambient occlusion in blocks (2.5 pixels); a box farther than this from a corner adds
    * no darkening.
    */
   private static final float AO_RADIUS = 0.15625F;
   /**
    * Share of brightness removed at full occlusion, so occlusion alone at most halves a corner's
    * shade.
    */
   private static final float AO_STRENGTH = 0.5F;

   public static GeoModel parse(JsonObject root) {
      GeoModel model = new GeoModel();
      JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
      // Only the first geometry entry is read; any others are ignored.
      JsonObject geometry = geometries.get(0).getAsJsonObject();
      JsonObject description = geometry.getAsJsonObject("description");
      // Texture size defaults to 64 by 64; face divides pixel UVs by it to get 0..1 coordinates.
      float texW = description.has("texture_width") ? description.get("texture_width").getAsFloat() : 64.0F;
      float texH = description.has("texture_height") ? description.get("texture_height").getAsFloat() : 64.0F;
      Map<String, String> parents = new HashMap<>();
      List<GeoModel.Bone> order = new ArrayList<>();
      List<float[]> boxes = new ArrayList<>();
      // Maps each quad to the index in boxes of the cube that made it, keyed by object identity,
      // so it stops matching once anatomy swaps in new Quad objects.
      Map<GeoModel.Quad, Integer> owner = new IdentityHashMap<>();

      for (JsonElement boneElem : geometry.getAsJsonArray("bones")) {
         JsonObject bone = boneElem.getAsJsonObject();
         GeoModel.Bone baked = new GeoModel.Bone(
            bone.get("name").getAsString(), vec(bone, "pivot"), vec(bone, "rotation")
         );
         if (bone.has("cubes")) {
            for (JsonElement cubeElem : bone.getAsJsonArray("cubes")) {
               // Quads added past before belong to this cube; cubes returning null add no box and
               // their quads stay unowned.
               int before = baked.quads.size();
               float[] box = bakeCube(cubeElem.getAsJsonObject(), texW, texH, baked.quads);
               if (box != null) {
                  boxes.add(box);
                  for (int q = before; q < baked.quads.size(); q++) {
                     owner.put(baked.quads.get(q), boxes.size() - 1);
                  }
               }
            }
         }

         // Parent names are resolved only after the loop, so a child may precede its parent in the
         // file.
         if (bone.has("parent")) {
            parents.put(baked.name, bone.get("parent").getAsString());
         }

         model.bones.put(baked.name, baked);
         order.add(baked);
      }

      // Runs on the unreshaped cubes, before anatomy and split replace the quads that owner refers
      // to.
      occlusion(order, boxes, owner);
      // A parent of any tapering child counts as jointed and tapers less, e.g. an arm with a
      // forearm child ends at 0.86 of its width instead of 0.76.
      Set<String> jointed = new HashSet<>();
      parents.forEach((child, parentName) -> {
         if (taperOf(child, false) > 0.0F) {
            jointed.add(parentName);
         }
      });

      for (GeoModel.Bone bone : order) {
         anatomy(bone, jointed.contains(bone.name));
      }

      for (GeoModel.Bone bone : order) {
         GeoModel.Bone parent = parents.containsKey(bone.name) ? model.bones.get(parents.get(bone.name)) : null;
         if (parent != null) {
            parent.children.add(bone);
         } else {
            model.roots.add(bone);
         }
      }

      return model;
   }

   /**
    * Width factor at a bone's far end, chosen by name prefix; 0 means no reshaping. jointed only
    * changes the tail-like and limb values.
    */
   private static float taperOf(String n, boolean jointed) {
      if (n.startsWith("tail") || n.startsWith("tendril") || n.startsWith("stinger")) {
         return jointed ? 0.8F : 0.55F;
      } else if (n.startsWith("arm") || n.startsWith("leg") || n.startsWith("forearm") || n.startsWith("shin")) {
         return jointed ? 0.86F : 0.76F;
      } else if (n.equals("neck")) {
         return 0.84F;
      } else {
         return n.startsWith("ear") || n.startsWith("wing") ? 0.7F : 0.0F;
      }
   }

   /**
    * Reshapes quads in place along the bone's longest axis: the cross-section scale starts at 1 at
    * the pivot end, rises to 1 + bulge at knotT of the length and falls linearly to end at the far
    * end.
    */
   private static void anatomy(GeoModel.Bone bone, boolean jointed) {
      String n = bone.name;
      boolean torso = n.equals("body") || n.equals("torso") || n.equals("chest");
      float end = torso ? 0.9F : taperOf(n, jointed);
      if (end <= 0.0F || bone.quads.isEmpty()) {
         return;
      }
      // Bounding box over every corner; vertex data has stride 5 (x, y, z, u, v), so k * 5 + ax
      // picks a coordinate.
      float[] lo = new float[]{1.0E9F, 1.0E9F, 1.0E9F};
      float[] hi = new float[]{-1.0E9F, -1.0E9F, -1.0E9F};

      for (GeoModel.Quad q : bone.quads) {
         for (int k = 0; k < 4; k++) {
            for (int ax = 0; ax < 3; ax++) {
               lo[ax] = Math.min(lo[ax], q.vertices()[k * 5 + ax]);
               hi[ax] = Math.max(hi[ax], q.vertices()[k * 5 + ax]);
            }
         }
      }

      // Starts at Y and switches only on a strictly longer extent, so ties favour Y.
      int axis = 1;

      for (int ax = 0; ax < 3; ax++) {
         if (hi[ax] - lo[ax] > hi[axis] - lo[axis]) {
            axis = ax;
         }
      }

      float len = hi[axis] - lo[axis];
      float cross = 0.0F;

      for (int ax = 0; ax < 3; ax++) {
         if (ax != axis) {
            cross = Math.max(cross, hi[ax] - lo[ax]);
         }
      }

      // Other bones must be elongated, e.g. a 0.5 by 0.2 by 0.2 leg passes since 0.5 >= 0.23;
      // torsos skip that test but must run along Y and be at least 0.6 times as long as their
      // widest cross extent.
      if (len >= 1.15F * cross || torso) {
         if (!torso || axis == 1 && len >= 0.6F * cross) {
            float pivot = axis == 0 ? bone.pivotX : (axis == 1 ? bone.pivotY : bone.pivotZ);
            // True when the high end lies farther from the pivot; torsos always count from the
            // high end, so their widest part sits near the top.
            boolean farHigh = !torso && Math.abs(hi[axis] - pivot) > Math.abs(lo[axis] - pivot);
            float[] c = new float[]{(lo[0] + hi[0]) / 2.0F, (lo[1] + hi[1]) / 2.0F, (lo[2] + hi[2]) / 2.0F};
            boolean limb = n.startsWith("arm") || n.startsWith("leg") || n.startsWith("forearm") || n.startsWith("shin");
            // Only limbs and torsos bulge and so get a split; tails, necks, ears and wings just
            // narrow.
            float bulge = limb ? 0.08F : (torso ? 0.05F : 0.0F);
            float knotT = torso ? 0.28F : 0.33F;
            if (bulge > 0.0F) {
               float knot = farHigh ? lo[axis] + knotT * len : hi[axis] - knotT * len;

               // Iterating backwards lets split insert the second half at ix + 1 without it being
               // visited again; the knot lies knotT of the length from the pivot end.
               for (int ix = bone.quads.size() - 1; ix >= 0; ix--) {
                  split(bone.quads, ix, axis, knot, 0.4F * len);
               }
            }

            for (int i = 0; i < bone.quads.size(); i++) {
               GeoModel.Quad q = bone.quads.get(i);
               float[] v = q.vertices();

               for (int k = 0; k < 4; k++) {
                  // After the flip below, t is 0 at the pivot end and 1 at the far end. Unjointed
                  // limb (bulge 0.08, knotT 0.33, end 0.76): t = 0 gives s = 1, t = 0.33 gives
                  // 1.08, t = 0.665 gives 0.92, t = 1 gives 0.76.
                  float t = (v[k * 5 + axis] - lo[axis]) / len;
                  if (!farHigh) {
                     t = 1.0F - t;
                  }

                  float peak = 1.0F + bulge;
                  float s = t <= knotT ? 1.0F + (peak - 1.0F) * t / knotT : peak + (end - peak) * (t - knotT) / (1.0F - knotT);

                  for (int ax = 0; ax < 3; ax++) {
                     if (ax != axis) {
                        // Torsos change only 40% as much on Z, so s = 0.9 becomes 0.96 there.
                        float sa = torso && ax == 2 ? 1.0F + (s - 1.0F) * 0.4F : s;
                        // Scaling about the box centre leaves the long-axis coordinate and UVs
                        // unchanged.
                        v[k * 5 + ax] = c[ax] + (v[k * 5 + ax] - c[ax]) * sa;
                     }
                  }
               }

               // Recompute the face normal after reshaping, keeping the original orientation
               float ux = v[5] - v[0];
               float uy = v[6] - v[1];
               float uz = v[7] - v[2];
               float wx = v[15] - v[0];
               float wy = v[16] - v[1];
               float wz = v[17] - v[2];
               float nx = uy * wz - uz * wy;
               float ny = uz * wx - ux * wz;
               float nz = ux * wy - uy * wx;
               float l = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
               // A degenerate face keeps its old Quad: reshaped vertices, but the pre-reshape
               // normal.
               if (!(l < 1.0E-9F)) {
                  float sign = nx * q.nx() + ny * q.ny() + nz * q.nz() < 0.0F ? -1.0F : 1.0F;
                  bone.quads.set(i, new GeoModel.Quad(v, sign * nx / l, sign * ny / l, sign * nz / l, q.shade()));
               }
            }
         }
      }
   }

   /**
    * Cuts quad i at the plane axis = knot, replacing it with one half and inserting the other
    * right after it; nothing happens when the cut edges span less than minSpan or the knot is not
    * strictly between their ends.
    */
   private static void split(List<GeoModel.Quad> quads, int i, int axis, float knot, float minSpan) {
      GeoModel.Quad q = quads.get(i);
      float[] v = q.vertices();
      // Uses edges a→b and d→c when a→b runs further along the axis than b→c, otherwise b→c and
      // a→d; only the first edge is measured and its fraction f is reused on the opposite edge.
      boolean abAlong = Math.abs(v[5 + axis] - v[axis]) > Math.abs(v[10 + axis] - v[5 + axis]);
      int[][] edges = abAlong ? new int[][]{{0, 1}, {3, 2}} : new int[][]{{1, 2}, {0, 3}};
      float p0 = v[edges[0][0] * 5 + axis];
      float p1 = v[edges[0][1] * 5 + axis];
      // A non-negative product means the knot is at or beyond an end. Example: p0 = 0, p1 = 1,
      // knot 0.33 gives a negative product and f = 0.33.
      if (!(Math.abs(p1 - p0) < minSpan) && !((knot - p0) * (knot - p1) >= 0.0F)) {
         float f = (knot - p0) / (p1 - p0);
         float[] m0 = new float[5];
         float[] m1 = new float[5];

         for (int j = 0; j < 5; j++) {
            // All five components are interpolated, so texture coordinates stay continuous across
            // the cut.
            m0[j] = v[edges[0][0] * 5 + j] + (v[edges[0][1] * 5 + j] - v[edges[0][0] * 5 + j]) * f;
            m1[j] = v[edges[1][0] * 5 + j] + (v[edges[1][1] * 5 + j] - v[edges[1][0] * 5 + j]) * f;
         }

         float[] shade = q.shade();
         // Interpolating shade keeps what occlusion already wrote.
         float s0 = shade[edges[0][0]] + (shade[edges[0][1]] - shade[edges[0][0]]) * f;
         float s1 = shade[edges[1][0]] + (shade[edges[1][1]] - shade[edges[1][0]]) * f;
         float[][] corners = new float[4][];

         for (int k = 0; k < 4; k++) {
            corners[k] = Arrays.copyOfRange(v, k * 5, k * 5 + 5);
         }

         float[] partA;
         float[] shadeA;
         float[] partB;
         float[] shadeB;
         // Both halves keep the original corner order, so the winding and the copied normal still
         // fit.
         if (abAlong) {
            partA = cat(corners[0], m0, m1, corners[3]);
            shadeA = new float[]{shade[0], s0, s1, shade[3]};
            partB = cat(m0, corners[1], corners[2], m1);
            shadeB = new float[]{s0, shade[1], shade[2], s1};
         } else {
            partA = cat(corners[0], corners[1], m0, m1);
            shadeA = new float[]{shade[0], shade[1], s0, s1};
            partB = cat(m1, m0, corners[2], corners[3]);
            shadeB = new float[]{s1, s0, shade[2], shade[3]};
         }

         quads.set(i, new GeoModel.Quad(partA, q.nx(), q.ny(), q.nz(), shadeA));
         quads.add(i + 1, new GeoModel.Quad(partB, q.nx(), q.ny(), q.nz(), shadeB));
      }
   }

   private static float[] cat(float[]... parts) {
      float[] out = new float[20];

      for (int k = 0; k < 4; k++) {
         System.arraycopy(parts[k], 0, out, k * 5, 5);
      }

      return out;
   }

   /**
    * Absent keys give zeros, so a missing origin starts at 0 and a missing rotation means
    * unrotated.
    */
   private static float[] vec(JsonObject obj, String key) {
      if (!obj.has(key)) {
         return new float[3];
      } else {
         JsonArray arr = obj.getAsJsonArray(key);
         return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()};
      }
   }

   /**
    * Converts pixels to blocks (divide by 16) with X mirrored: origin x 2, size 4 spans -6/16 to
    * -2/16. inflate widens every side equally. Returns bounds as {x0, y0, z0, x1, y1, z1}, or null
    * when the cube takes no part in occlusion.
    */
   private static float[] bakeCube(JsonObject cube, float texW, float texH, List<GeoModel.Quad> out) {
      float[] size = vec(cube, "size");
      float[] origin = vec(cube, "origin");
      float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() / 16.0F : 0.0F;
      float ox = -(origin[0] + size[0]) / 16.0F;
      float oy = origin[1] / 16.0F;
      float oz = origin[2] / 16.0F;
      float sx = size[0] / 16.0F;
      float sy = size[1] / 16.0F;
      float sz = size[2] / 16.0F;
      float x0 = ox - inflate;
      float y0 = oy - inflate;
      float z0 = oz - inflate;
      float x1 = ox + sx + inflate;
      float y1 = oy + sy + inflate;
      float z1 = oz + sz + inflate;
      // x0 is Back and x1 Front, z0 Left and z1 Right; each face call lists corners in the order
      // face assigns UVs.
      float[] bottomLeftBack = new float[]{x0, y0, z0};
      float[] bottomRightBack = new float[]{x0, y0, z1};
      float[] topLeftBack = new float[]{x0, y1, z0};
      float[] topRightBack = new float[]{x0, y1, z1};
      float[] topLeftFront = new float[]{x1, y1, z0};
      float[] topRightFront = new float[]{x1, y1, z1};
      float[] bottomLeftFront = new float[]{x1, y0, z0};
      float[] bottomRightFront = new float[]{x1, y0, z1};
      // A uv that is missing or not an object yields no quads.
      if (cube.has("uv") && cube.get("uv").isJsonObject()) {
         JsonObject uv = cube.getAsJsonObject("uv");
         int start = out.size();
         face(out, uv, "west", texW, texH, -1.0F, 0.0F, 0.0F, topRightBack, topLeftBack, bottomLeftBack, bottomRightBack);
         face(out, uv, "east", texW, texH, 1.0F, 0.0F, 0.0F, topLeftFront, topRightFront, bottomRightFront, bottomLeftFront);
         face(out, uv, "north", texW, texH, 0.0F, 0.0F, -1.0F, topLeftBack, topLeftFront, bottomLeftFront, bottomLeftBack);
         face(out, uv, "south", texW, texH, 0.0F, 0.0F, 1.0F, topRightFront, topRightBack, bottomRightBack, bottomRightFront);
         face(out, uv, "up", texW, texH, 0.0F, 1.0F, 0.0F, topRightBack, topRightFront, topLeftFront, topLeftBack);
         face(out, uv, "down", texW, texH, 0.0F, -1.0F, 0.0F, bottomLeftBack, bottomLeftFront, bottomRightFront, bottomRightBack);
         // Returning null leaves a relief cube boxless and its quads unowned, so occlusion neither
         // overwrites this shading nor treats the cube as an occluder.
         if (cube.has("relief")) {
            reliefShade(out, start, cube.get("relief").getAsString(), x0, y0, z0, x1, y1, z1);
            return null;
         } else {
            return new float[]{x0, y0, z0, x1, y1, z1};
         }
      } else {
         return null;
      }
   }

   /**
    * Sets corners on the plane opposite the named face to 0.62 and all others to 1 across this
    * cube's quads. Example: "west" uses x1, so the east face goes dark and side faces get dark
    * corners at x1, bright at x0. Unlisted names fall to plane z0.
    */
   private static void reliefShade(List<GeoModel.Quad> out, int start, String face, float x0, float y0, float z0, float x1, float y1, float z1) {
      int axis;
      float basePlane;
      switch (face) {
         case "west":
            axis = 0;
            basePlane = x1;
            break;
         case "east":
            axis = 0;
            basePlane = x0;
            break;
         case "down":
            axis = 1;
            basePlane = y1;
            break;
         case "up":
            axis = 1;
            basePlane = y0;
            break;
         case "north":
            axis = 2;
            basePlane = z1;
            break;
         default:
            axis = 2;
            basePlane = z0;
      }

      for (int q = start; q < out.size(); q++) {
         GeoModel.Quad quad = out.get(q);
         float[] v = quad.vertices();

         for (int k = 0; k < 4; k++) {
            quad.shade()[k] = Math.abs(v[k * 5 + axis] - basePlane) < 1.0E-4F ? 0.62F : 1.0F;
         }
      }
   }

   private static void occlusion(List<GeoModel.Bone> bones, List<float[]> boxes, Map<GeoModel.Quad, Integer> owner) {
      float minY = Float.MAX_VALUE;
      float maxY = -Float.MAX_VALUE;

      for (float[] b : boxes) {
         minY = Math.min(minY, b[1]);
         maxY = Math.max(maxY, b[4]);
      }

      // Floor keeps the height divide finite when all boxes share one Y extent.
      float height = Math.max(0.001F, maxY - minY);
      int n = boxes.size();
      boolean[][] nested = new boolean[n][n];

      for (int i = 0; i < n; i++) {
         for (int j = 0; j < n; j++) {
            // A box never darkens itself or any box overlapping it by more than 45% of the smaller
            // volume.
            nested[i][j] = i == j || overlapRatio(boxes.get(i), boxes.get(j)) > 0.45F;
         }
      }

      for (GeoModel.Bone bone : bones) {
         for (GeoModel.Quad quad : bone.quads) {
            Integer own = owner.get(quad);
            if (own != null) {
               float[] v = quad.vertices();

               for (int k = 0; k < 4; k++) {
                  float px = v[k * 5];
                  float py = v[k * 5 + 1];
                  float pz = v[k * 5 + 2];
                  float occ = 0.0F;

                  for (int j = 0; j < n && own != null; j++) {
                     if (!nested[own][j]) {
                        float[] box = boxes.get(j);
                        // Per axis, only how far the corner lies outside box j counts; inside
                        // gives 0.
                        float dx = Math.max(0.0F, Math.max(box[0] - px, px - box[3]));
                        float dy = Math.max(0.0F, Math.max(box[1] - py, py - box[4]));
                        float dz = Math.max(0.0F, Math.max(box[2] - pz, pz - box[5]));
                        float d = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
                        if (d < AO_RADIUS) {
                           // Touching a box adds 0.55, half the radius away adds 0.275; the sum is
                           // capped at 1 below.
                           occ += (1.0F - d / AO_RADIUS) * 0.55F;
                        }
                     }
                  }

                  float t = Math.min(1.0F, Math.max(0.0F, (py - minY) / height));
                  // Height scales from 0.84 at the lowest box bottom to 1 at the top. A bottom
                  // corner touching two boxes: occ 1.1 caps to 1, giving 0.5 * 0.84 = 0.42, raised
                  // to the 0.45 floor.
                  float shade = (1.0F - AO_STRENGTH * Math.min(1.0F, occ)) * (0.84F + 0.16F * (float)Math.sqrt(t));
                  quad.shade()[k] = Math.max(0.45F, shade);
               }
            }
         }
      }
   }

   /**
    * Intersection volume over the smaller box's volume: 1 when one box lies wholly inside the
    * other, 0 when disjoint or only touching.
    */
   private static float overlapRatio(float[] boxA, float[] boxB) {
      float ox = Math.min(boxA[3], boxB[3]) - Math.max(boxA[0], boxB[0]);
      float oy = Math.min(boxA[4], boxB[4]) - Math.max(boxA[1], boxB[1]);
      float oz = Math.min(boxA[5], boxB[5]) - Math.max(boxA[2], boxB[2]);
      if (ox > 0.0F && oy > 0.0F && oz > 0.0F) {
         float va = Math.max(1.0E-9F, (boxA[3] - boxA[0]) * (boxA[4] - boxA[1]) * (boxA[5] - boxA[2]));
         float vb = Math.max(1.0E-9F, (boxB[3] - boxB[0]) * (boxB[4] - boxB[1]) * (boxB[5] - boxB[2]));
         return ox * oy * oz / Math.min(va, vb);
      }
      return 0.0F;
   }

   /**
    * Adds a quad only when uvs names the face. a and b take row v0 and c and d row v1, while a and
    * d take u1 and b and c u0, so U runs mirrored. With a 64 texture, uv [16, 0], size [8, 8]: a =
    * (0.375, 0), b = (0.25, 0), c = (0.25, 0.125), d = (0.375, 0.125).
    */
   private static void face(
      List<GeoModel.Quad> out,
      JsonObject uvs,
      String name,
      float texW,
      float texH,
      float nx,
      float ny,
      float nz,
      float[] a,
      float[] b,
      float[] c,
      float[] d
   ) {
      if (uvs.has(name)) {
         JsonObject f = uvs.getAsJsonObject(name);
         float[] uv = vec2(f, "uv");
         // Without uv_size all four corners sample a single texture point.
         float[] uvSize = f.has("uv_size") ? vec2(f, "uv_size") : new float[]{0.0F, 0.0F};
         float u0 = uv[0] / texW;
         float v0 = uv[1] / texH;
         float u1 = (uv[0] + uvSize[0]) / texW;
         float v1 = (uv[1] + uvSize[1]) / texH;
         float right = u0;
         float left = u1;
         float[] vertices = new float[]{
            a[0], a[1], a[2], left, v0, b[0], b[1], b[2], right, v0, c[0], c[1], c[2], right, v1, d[0], d[1], d[2], left, v1
         };
         out.add(new GeoModel.Quad(vertices, nx, ny, nz));
      }
   }

   private static float[] vec2(JsonObject obj, String key) {
      JsonArray arr = obj.getAsJsonArray(key);
      return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat()};
   }

   /**
    * Pivot X is negated and divided by 16 like cube X; rotations become radians with X and Y
    * negated and Z kept.
    */
   public static final class Bone {
      public final String name;
      public final float pivotX;
      public final float pivotY;
      public final float pivotZ;
      public final float rotX;
      public final float rotY;
      public final float rotZ;
      public final List<GeoModel.Quad> quads = new ArrayList<>();
      public final List<GeoModel.Bone> children = new ArrayList<>();

      Bone(String name, float[] pivot, float[] rotation) {
         this.name = name;
         this.pivotX = -pivot[0] / 16.0F;
         this.pivotY = pivot[1] / 16.0F;
         this.pivotZ = pivot[2] / 16.0F;
         this.rotX = (float)Math.toRadians(-rotation[0]);
         this.rotY = (float)Math.toRadians(-rotation[1]);
         this.rotZ = (float)Math.toRadians(rotation[2]);
      }
   }

   /**
    * vertices holds four corners of x, y, z, u, v (20 floats) and shade one brightness factor per
    * corner; both arrays are held by reference and edited in place by reliefShade, occlusion and
    * anatomy.
    */
   public record Quad(float[] vertices, float nx, float ny, float nz, float[] shade) {
      /**
       * Each call makes a fresh full-brightness array, so no two quads share one.
       */
      public Quad(float[] vertices, float nx, float ny, float nz) {
         this(vertices, nx, ny, nz, new float[]{1.0F, 1.0F, 1.0F, 1.0F});
      }
   }
}
