/**
 * Sets the highlight state of soldiers: each mark method walks every unit in gs.units or one
 * soldier's peers, asks a UnitGroup check about each, and calls switchState(1) where it returns 0.
 * Marking never clears, so earlier highlights stay until resetBoard puts every unit back to state
 * 0. While GameEngine.actionBusy is set, every mark method clears all highlights instead and marks
 * nothing.
 */
public final class MoveApplier {

    /** Resets all tiles' state to 0 (no highlight). */
    public static final void resetBoard(GameState gs) {
        int count = gs.units.size();
        for (int idx = 0; idx < count; idx++) {
            gs.units.units[idx].switchState(0);
        }
        Renderer.cancel();
    }

    /** Highlights all tiles owned by the given color. */
    public static final void markReachable(GameState gs, int colorCnt) {
        if (GameEngine.actionBusy) {
            // Resets the shared GameState instance rather than gs, then leaves with nothing
            // marked.
            resetBoard(GameState.getInstance());
            return;
        }

        int count = gs.units.size();
        for (int idx = 0; idx < count; idx++) {
            Soldier tile = gs.units.units[idx];
            // Any result other than 0 leaves the soldier's state as it was.
            int result = UnitGroup.validateUnit(tile, colorCnt);
            if (result == 0) {
                tile.switchState(1);
            }
        }
    }

    /** Highlights tiles of the given kind owned by the given color. */
    public static void markByType(byte typeCnt, GameState gs, int colorCnt) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }

        int count = gs.units.size();
        for (int idx = 0; idx < count; idx++) {
            Soldier tile = gs.units.units[idx];
            // Soldiers whose colorIndex differs from typeCnt are skipped before validateUnit runs.
            if (tile.colorIndex != typeCnt) continue;
            int result = UnitGroup.validateUnit(tile, colorCnt);
            if (result == 0) {
                tile.switchState(1);
            }
        }
    }

    /** Highlights tiles that pass the move check for the given color. */
    public static final void markByCost(GameState gs, int energy) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }
        int count = gs.units.size();
        for (int idx = 0; idx < count; idx++) {
            Soldier tile = gs.units.units[idx];
            // This whole-board pass uses validateSplit, with energy as its second argument, in
            // place of validateUnit.
            int result = UnitGroup.validateSplit(tile, energy);
            if (result == 0) {
                tile.switchState(1);
            }
        }
    }

    /**
     * Marks only peers of src, not src itself, for which checkMerge(src, peer, tileNr) returns 0.
     */
    public static final void markNeighbors(Soldier src, int tileNr) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }
        int count = src.peers.length;
        for (int idx = 0; idx < count; idx++) {
            Soldier neighbour = src.peers[idx];
            int result = UnitGroup.checkMerge(src, neighbour, tileNr);
            if (result == 0) {
                neighbour.switchState(1);
            }
        }
    }

    public static final void markByClass(GameState gs, int colorMoves) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }
        int count = gs.units.size();

        for (int idx = 0; idx < count; idx++) {
            Soldier tile = gs.units.units[idx];
            int result = UnitGroup.validateExtract(tile, colorMoves);
            if (result == 0) {
                tile.switchState(1);
            }
        }
    }

    /**
     * Marks the peers of tile for which checkTransfer(tile, peer, colorMoves) returns 0; tile's
     * own state is left alone.
     */
    public static final void markNeighborsByCost(Soldier tile, int colorMoves) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }
        int count = tile.peers.length;

        for (int idx = 0; idx < count; idx++) {
            Soldier neighbour = tile.peers[idx];
            int result = UnitGroup.checkTransfer(tile, neighbour, colorMoves);
            if (result == 0) {
                neighbour.switchState(1);
            }
        }
    }
}
