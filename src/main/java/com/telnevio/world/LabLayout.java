/*
 * Turns one random source into a complete lab plan, then into structure pieces. plan grows a
 * breadth-first spanning tree of doors over a grid of 3 or 4 cells per axis, starting from an
 * entrance on the north or south row, and adds a few extra doors. It fills the deepest and
 * dead-end cells with chambers and the rest with utility rooms. It then calls explore repeatedly,
 * lowering locks until every cell opens with cards found on the way. generate makes one
 * LabCellPiece per cell, carrying its door locks, linked chamber neighbours and residents, and
 * adds a LabShaftPiece from the entrance cell up to the surface.
 */
package com.telnevio.world;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Layout logic for the lab: picks a small grid, scatters containment chambers,
 * builds a keycard-locked tree of doors from the entrance, relaxes locks so every
 * room stays reachable, and decides which chambers start breached and who lives where.
 * All choices come from the given random, so the same random yields the same plan.
 */
public final class LabLayout {
    private LabLayout() {}

    /**
     * Inclusive bounds: plan draws nextInt(MAX - MIN + 1), which gives 4 or 5 chambers.
     */
    public static final int CHAMBERS_MIN = 4;
    public static final int CHAMBERS_MAX = 5;
    /** Resident ids for subjects that have no chamber of their own. */
    public static final int SUBJECT_049_2 = 8;
    /**
     * Ids 8 and 11 fill the gaps that subject() leaves, so they never collide with a chamber's own
     * resident id.
     */
    public static final int SUBJECT_1048_A = 11;

    /**
     * Declaration order carries meaning: isContainment and subject both derive from ordinals, so
     * inserting a constant shifts every id after it.
     */
    public enum Room {
        ENTRANCE,
        CORRIDOR, HALL, OFFICE, SERVER, ARMORY, MEDICAL, CONTROL,
        // containment rooms must stay last: isContainment() compares ordinals
        CONTAIN_173, CONTAIN_096, CONTAIN_106, CONTAIN_939, CONTAIN_049,
        CONTAIN_966, CONTAIN_999, CONTAIN_131, CONTAIN_457, CONTAIN_1048;

        public boolean isContainment() {
            return ordinal() >= CONTAIN_173.ordinal();
        }

        /** Resident id: 0=173, 1=096, 2=106, 3=939, 4=049, 5=966, 6=999, 7=131, 9=457, 10=1048; -1 otherwise. */
        public int subject() {
            if (!isContainment()) return -1;
            if (this == CONTAIN_457) return 9;
            if (this == CONTAIN_1048) return 10;
            // The ordinal offset gives 0..7 for 173 through 131; 457 and 1048 would land on 8 and
            // 9, so they are remapped above to keep 8 free for 049-2.
            return ordinal() - CONTAIN_173.ordinal();
        }
    }

    /** Faces in fixed order; 0=N(-z) 1=E(+x) 2=S(+z) 3=W(-x). */
    public static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /**
     * The grid is gw by gh cells with the entrance at (ex, ez). link[x][z][side] is the keycard
     * level a door on that face needs, or -1 for a wall, and each door is written on both cells it
     * joins. depth is the breadth-first distance from the entrance, which on this grid without
     * obstacles equals Manhattan distance. Each residents entry is {subject id, count}.
     */
    public record Plan(int gw, int gh, int ex, int ez,
                       Room[][] rooms,
                       int[][][] link,
                       int[][] depth,
                       boolean[][] breached,
                       List<int[]>[][] residents) {
        /** Keycard level of a room: depth + 1 clamped to 1..5, or 0 for containment chambers. */
        public int keycard(int x, int z) {
            // Example: a utility room at depth 2 needs card 3, the entrance gets 1, and anything
            // from depth 4 up gets 5.
            return rooms[x][z].isContainment() ? 0 : Math.min(5, Math.max(1, depth[x][z] + 1));
        }

        public int neighbourX(int x, int side) {
            return x + SIDES[side].getStepX();
        }

        public int neighbourZ(int z, int side) {
            return z + SIDES[side].getStepZ();
        }

        public boolean inside(int x, int z) {
            return x >= 0 && z >= 0 && x < gw && z < gh;
        }
    }

    public static Plan plan(RandomSource random) {
        // Each axis is 3 or 4 cells, and the entrance sits in a random column of the north (z = 0)
        // or south (z = gh - 1) row.
        int gw = 3 + random.nextInt(2);
        int gh = 3 + random.nextInt(2);
        int ex = random.nextInt(gw);
        int ez = random.nextBoolean() ? 0 : gh - 1;

        // Randomized-BFS spanning tree from the entrance so every cell is reachable.
        int[][] depth = new int[gw][gh];
        for (int[] row : depth) Arrays.fill(row, -1);
        int[][][] link = new int[gw][gh][4];
        for (int[][] plane : link) for (int[] cellLinks : plane) Arrays.fill(cellLinks, -1);
        boolean[][][] tree = new boolean[gw][gh][4];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        depth[ex][ez] = 0;
        queue.add(new int[]{ex, ez});
        while (!queue.isEmpty()) {
            int[] c = queue.poll();
            List<Integer> sides = new ArrayList<>(List.of(0, 1, 2, 3));
            // Shuffling with a java.util.Random seeded from the RandomSource keeps the tree
            // deterministic for a given source while varying which neighbour claims a cell first.
            Collections.shuffle(sides, new Random(random.nextLong()));
            for (int side : sides) {
                int nx = c[0] + SIDES[side].getStepX(), nz = c[1] + SIDES[side].getStepZ();
                // A cell that already has a depth was claimed by an earlier parent, so every cell
                // gets exactly one tree parent.
                if (nx < 0 || nz < 0 || nx >= gw || nz >= gh || depth[nx][nz] >= 0) continue;
                depth[nx][nz] = depth[c[0]][c[1]] + 1;
                // The lock equals the parent's depth, so leaving a depth-2 room needs card 2,
                // which any depth-1 room grants. Doors out of the entrance get lock 0.
                int lock = Math.min(5, depth[c[0]][c[1]]);
                link[c[0]][c[1]][side] = lock;
                // (side + 2) % 4 is the opposite face (N and S, E and W), which keeps both halves
                // of a door equal.
                link[nx][nz][(side + 2) % 4] = lock;
                tree[c[0]][c[1]][side] = true;
                tree[nx][nz][(side + 2) % 4] = true;
                queue.add(new int[]{nx, nz});
            }
        }
        // Occasionally (1 in 5) add an extra link to an east or south neighbour.
        for (int x = 0; x < gw; x++) for (int z = 0; z < gh; z++) for (int side = 1; side <= 2; side++) {
            // Only east and south faces are tried, so each adjacent pair is considered once.
            int nx = x + SIDES[side].getStepX(), nz = z + SIDES[side].getStepZ();
            // The nextInt(5) draw happens only for in-grid pairs without a door, so the number of
            // values consumed depends on the tree.
            if (nx >= gw || nz >= gh || link[x][z][side] >= 0 || random.nextInt(5) != 0) continue;
            // Example: cells at depths 2 and 3 get lock 2, while neighbours at depths 0 and 1 get
            // max(0, 0) = 0.
            int lock = Math.max(0, Math.min(5, Math.max(depth[x][z], depth[nx][nz]) - 1));
            link[x][z][side] = lock;
            link[nx][nz][(side + 2) % 4] = lock;
        }

        // Content: chambers first (deepest cells and dead-ends), utility bag for the rest.
        Room[][] rooms = new Room[gw][gh];
        rooms[ex][ez] = Room.ENTRANCE;
        List<int[]> cells = new ArrayList<>();
        for (int x = 0; x < gw; x++) for (int z = 0; z < gh; z++)
            if (x != ex || z != ez) cells.add(new int[]{x, z});
        // Shuffling before the stable sort breaks ties at random, because cells with equal keys
        // keep their shuffled order.
        Collections.shuffle(cells, new Random(random.nextLong()));
        // The key is depth * 10 plus 5 for a tree dead end, sorted in descending order. A dead end
        // at depth 3 scores 35, a depth-3 cell with two tree links scores 30 and a depth-2 dead
        // end scores 25, so depth always outranks the dead-end bonus.
        cells.sort(Comparator.comparingInt(c -> -(depth[c[0]][c[1]] * 10 + (treeCount(tree[c[0]][c[1]]) == 1 ? 5 : 0))));

        List<Room> containment = new ArrayList<>(List.of(
                Room.CONTAIN_173, Room.CONTAIN_096, Room.CONTAIN_106, Room.CONTAIN_939,
                Room.CONTAIN_049, Room.CONTAIN_966, Room.CONTAIN_999, Room.CONTAIN_131,
                Room.CONTAIN_457, Room.CONTAIN_1048));
        Collections.shuffle(containment, new Random(random.nextLong()));
        // With at least 9 cells, cells.size() - 3 is at least 5, so this cap leaves the 4 or 5
        // draw unchanged on every grid plan makes.
        int chambers = Math.min(cells.size() - 3, CHAMBERS_MIN + random.nextInt(CHAMBERS_MAX - CHAMBERS_MIN + 1));
        for (int i = 0; i < chambers; i++) {
            int[] c = cells.get(i);
            rooms[c[0]][c[1]] = containment.get(i);
        }
        // The bag is not shuffled, so the deepest non-chamber cell always gets CONTROL, then
        // ARMORY, and so on. At most 11 cells remain (16 minus the entrance minus 4 chambers), so
        // the modulo never wraps these 12 entries.
        List<Room> bag = new ArrayList<>(List.of(Room.CONTROL, Room.ARMORY, Room.OFFICE, Room.SERVER,
                Room.MEDICAL, Room.CORRIDOR, Room.HALL, Room.CORRIDOR, Room.OFFICE, Room.HALL,
                Room.CORRIDOR, Room.SERVER));
        int bagIndex = 0;
        for (int i = chambers; i < cells.size(); i++) {
            int[] c = cells.get(i);
            rooms[c[0]][c[1]] = bag.get(bagIndex++ % bag.size());
        }

        // Chambers keep only their tree links, each locked one level higher (at least 2, at most 5).
        for (int x = 0; x < gw; x++) for (int z = 0; z < gh; z++) {
            if (!rooms[x][z].isContainment()) continue;
            for (int side = 0; side < 4; side++) {
                int nx = x + SIDES[side].getStepX(), nz = z + SIDES[side].getStepZ();
                if (link[x][z][side] < 0) continue;
                if (!tree[x][z][side]) { // non-tree link into a chamber: remove it entirely
                    link[x][z][side] = -1;
                    link[nx][nz][(side + 2) % 4] = -1;
                } else {
                    // Example: a tree door locked at 0 becomes 2, one at 3 becomes 4, and one at 5
                    // stays 5.
                    int lock = Math.min(5, Math.max(2, link[x][z][side] + 1));
                    link[x][z][side] = lock;
                    link[nx][nz][(side + 2) % 4] = lock;
                }
            }
        }

        // Lower locks leading out of reached rooms to the best reachable card until nothing changes.
        boolean relaxed;
        // Each pass explores again from scratch, because a lowered lock can open rooms that raise
        // the best card. The loop ends because a pass only lowers locks and sets relaxed only when
        // some lock drops.
        do {
            boolean[][] reached = new boolean[gw][gh];
            int card = explore(rooms, link, depth, ex, ez, reached);
            relaxed = false;
            for (int x = 0; x < gw; x++) for (int z = 0; z < gh; z++) {
                if (!reached[x][z]) continue;
                for (int side = 0; side < 4; side++) {
                    int nx = x + SIDES[side].getStepX(), nz = z + SIDES[side].getStepZ();
                    // Only doors into unreached cells are lowered, and setting one to the current
                    // card makes that neighbour reachable in the next explore.
                    if (link[x][z][side] > card && nx >= 0 && nz >= 0 && nx < gw && nz < gh
                            && !reached[nx][nz]) {
                        link[x][z][side] = card;
                        link[nx][nz][(side + 2) % 4] = card;
                        relaxed = true;
                    }
                }
            }
        } while (relaxed);

        // Breaches: each chamber 50/50; a breached subject moves to a random non-containment room.
        // A breached 1048 leaves one 1048-A in its chamber; 049 always keeps 1-2 instances of 049-2.
        boolean[][] breached = new boolean[gw][gh];
        // A list is allocated for every cell, so no residents entry is ever null.
        List<int[]> [][] residents = new List[gw][gh];
        List<int[]> roamRooms = new ArrayList<>();
        for (int x = 0; x < gw; x++) for (int z = 0; z < gh; z++) {
            residents[x][z] = new ArrayList<>();
            // Breached subjects move only into utility rooms, never into the entrance or another
            // chamber.
            if (!rooms[x][z].isContainment() && rooms[x][z] != Room.ENTRANCE) roamRooms.add(new int[]{x, z});
        }
        for (int x = 0; x < gw; x++) for (int z = 0; z < gh; z++) {
            Room room = rooms[x][z];
            if (!room.isContainment()) continue;
            breached[x][z] = random.nextInt(100) < 50;
            // 939, 966 and 131 come in pairs, and every other subject is single.
            int count = (room == Room.CONTAIN_939 || room == Room.CONTAIN_966 || room == Room.CONTAIN_131) ? 2 : 1;
            // With no utility room available, the subject stays in its chamber even when breached
            // is true.
            if (breached[x][z] && !roamRooms.isEmpty()) {
                int[] target = roamRooms.get(random.nextInt(roamRooms.size()));
                residents[target[0]][target[1]].add(new int[]{room.subject(), count});
            } else {
                residents[x][z].add(new int[]{room.subject(), count});
            }
            if (room == Room.CONTAIN_1048 && breached[x][z]) residents[x][z].add(new int[]{SUBJECT_1048_A, 1});
            // 049-2 instances stay in the chamber whether or not 049 is breached.
            if (room == Room.CONTAIN_049) residents[x][z].add(new int[]{SUBJECT_049_2, 1 + random.nextInt(2)});
        }

        return new Plan(gw, gh, ex, ez, rooms, link, depth, breached, residents);
    }

    /** Builds the whole site into the structure being generated, centred on the structure's position. */
    public static void generate(StructurePiecesBuilder builder,
                                Structure.GenerationContext context,
                                BlockPos pos) {
        // context.random() is a record accessor that returns the same source, so plan draws first
        // and the piece seeds below continue from where it stopped. Reordering these calls changes
        // every seed.
        Plan plan = plan(context.random());
        var random = context.random();
        int cell = LabCellPiece.CELL;
        // Shifting by half the grid's extent puts pos at the grid's centre.
        int originX = pos.getX() - plan.gw() * cell / 2;
        int originZ = pos.getZ() - plan.gh() * cell / 2;
        int y0 = pos.getY();
        for (int x = 0; x < plan.gw(); x++) for (int z = 0; z < plan.gh(); z++) {
            // Subject of each linked neighbouring chamber (+100 if breached), -1 for none.
            int[] neighbourSubject = new int[4];
            // Example: a linked, breached 096 chamber next door yields 101, and an intact 173
            // yields 0.
            for (int side = 0; side < 4; side++) {
                int nx = plan.neighbourX(x, side), nz = plan.neighbourZ(z, side);
                // Out-of-grid faces, walls and non-chamber neighbours all report -1.
                if (!plan.inside(nx, nz) || plan.link()[x][z][side] < 0 || !plan.rooms()[nx][nz].isContainment()) {
                    neighbourSubject[side] = -1;
                    continue;
                }
                neighbourSubject[side] = plan.rooms()[nx][nz].subject()
                        + (plan.breached()[nx][nz] ? 100 : 0);
            }
            LabCellPiece piece = new LabCellPiece(plan.rooms()[x][z],
                    originX + x * cell, y0, originZ + z * cell,
                    plan.link()[x][z], neighbourSubject, plan.depth()[x][z], plan.keycard(x, z),
                    plan.breached()[x][z], random.nextLong());
            // Entries are {id, count} exactly as plan built them.
            for (int[] resident : plan.residents()[x][z]) piece.addResident(resident[0], resident[1]);
            builder.addPiece(piece);
        }
        int sx = originX + plan.ex() * cell, sz = originZ + plan.ez() * cell;
        // Terrain is sampled at offset (2, 2), the centre of the 5x5 shaft, and the surface is
        // placed one block above the first occupied block.
        int surface = context.chunkGenerator().getFirstOccupiedHeight(sx + 2, sz + 2,
                Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState()) + 1;
        // Keeps the surface at least 3 blocks above the cell top under low terrain, so the shaft
        // always has some height.
        surface = Math.max(surface, y0 + LabCellPiece.HEIGHT + 3);
        builder.addPiece(new LabShaftPiece(sx, y0 + LabCellPiece.HEIGHT, sz, surface, random.nextLong()));
    }

    /**
     * Flood fill from the entrance through doors the best card found so far opens; marks
     * reachable rooms and returns the highest keycard among reached non-containment rooms.
     */
    private static int explore(Room[][] rooms, int[][][] link, int[][] depth, int ex, int ez, boolean[][] reached) {
        // Expects a non-empty grid, because rooms[0] is read.
        int gw = rooms.length, gh = rooms[0].length;
        reached[ex][ez] = true;
        int card = 0;
        boolean progress = true;
        // The card and the reached set only grow, so the loop stops after a full pass reaches no
        // new cell.
        while (progress) {
            progress = false;
            for (int x = 0; x < gw; x++) for (int z = 0; z < gh; z++) {
                if (reached[x][z] && !rooms[x][z].isContainment()) {
                    // Same formula as Plan.keycard, and chambers add no card.
                    card = Math.max(card, Math.min(5, Math.max(1, depth[x][z] + 1)));
                }
            }
            for (int x = 0; x < gw; x++) for (int z = 0; z < gh; z++) {
                if (!reached[x][z]) continue;
                for (int side = 0; side < 4; side++) {
                    int nx = x + SIDES[side].getStepX(), nz = z + SIDES[side].getStepZ();
                    // A door is passable when its lock is at most the card, and -1 marks a wall.
                    if (link[x][z][side] < 0 || link[x][z][side] > card) continue;
                    if (nx < 0 || nz < 0 || nx >= gw || nz >= gh || reached[nx][nz]) continue;
                    reached[nx][nz] = true;
                    progress = true;
                }
            }
        }
        return card;
    }

    /**
     * Counts tree faces, and a result of 1 marks a dead end in the spanning tree.
     */
    private static int treeCount(boolean[] sides) {
        int n = 0;
        for (boolean s : sides) if (s) n++;
        return n;
    }

}
