public final class MoveApplier {

    /** Resets all tiles' state to 0 (no highlight). */
    public static final void resetBoard(GameState gs) {
        int count = gs.entries.size();
        for (int idx = 0; idx < count; idx++) {
            gs.entries.items[idx].changeState(0);
        }
        Renderer.cancel();
    }

    /** Highlights all tiles owned by the given color. */
    public static final void markReachable(GameState gs, int colorCnt) {
        // While frozen, each marking clears the board instead of highlighting.
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }

        int count = gs.entries.size();
        for (int idx = 0; idx < count; idx++) {
            GameTile tile = gs.entries.items[idx];
            int result = PieceRules.checkOwned(tile, colorCnt);
            if (result == 0) {
                tile.changeState(1);
            }
        }
    }

    /** Highlights tiles of the given kind owned by the given color. */
    public static void markByType(byte typeCnt, GameState gs, int colorCnt) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }

        int count = gs.entries.size();
        for (int idx = 0; idx < count; idx++) {
            GameTile tile = gs.entries.items[idx];
            if (tile.kind != typeCnt) continue;
            int result = PieceRules.checkOwned(tile, colorCnt);
            if (result == 0) {
                tile.changeState(1);
            }
        }
    }

    /** Highlights tiles that pass the move check for the given color. */
    public static final void markByCost(GameState gs, int energy) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }
        int count = gs.entries.size();
        for (int idx = 0; idx < count; idx++) {
            GameTile tile = gs.entries.items[idx];
            int result = PieceRules.validateMove(tile, energy);
            if (result == 0) {
                tile.changeState(1);
            }
        }
    }

    /**
     * Highlights only neighbours for which validateMerge returns 0, the foreign-neighbour case.
     */
    public static final void markNeighbors(GameTile src, int tileNr) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }
        int count = src.neighbours.length;
        for (int idx = 0; idx < count; idx++) {
            GameTile neighbour = src.neighbours[idx];
            int result = PieceRules.validateMerge(src, neighbour, tileNr);
            if (result == 0) {
                neighbour.changeState(1);
            }
        }
    }

    public static final void markByClass(GameState gs, int colorMoves) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }
        int count = gs.entries.size();

        for (int idx = 0; idx < count; idx++) {
            GameTile tile = gs.entries.items[idx];
            int result = PieceRules.validateSplit(tile, colorMoves);
            if (result == 0) {
                tile.changeState(1);
            }
        }
    }

    /**
     * Highlights only neighbours for which validateTransfer returns 0, an owned neighbour.
     */
    public static final void markNeighborsByCost(GameTile tile, int colorMoves) {
        if (GameEngine.actionBusy) {
            resetBoard(GameState.getInstance());
            return;
        }
        int count = tile.neighbours.length;

        for (int idx = 0; idx < count; idx++) {
            GameTile neighbour = tile.neighbours[idx];
            int result = PieceRules.validateTransfer(tile, neighbour, colorMoves);
            if (result == 0) {
                neighbour.changeState(1);
            }
        }
    }
}
