/*
 * Stores a square Go board as one flat array of cell colours ringed by WALL cells, so any point
 * one step off the board, diagonals included, reads WALL. Points use 1-based column and row.
 * getAllPoints lists them row by row and drives both copying and clearing.
 */
package go.board;

import app.go.Position;
import app.go.StoneColor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 棋盘类：保存棋盘上各点的棋子，四周以墙（WALL）围住。
 */
public class BoardBase {

    /**
     * Index is row * rowWidth + col; column 0 of each row is a wall that also acts as the right
     * edge of the row above.
     */
    private StoneColor[] cells;

    private int rowWidth = 0;
    private int size = 0;
    protected Position lastMove = Position.PASS;

    public BoardBase(int size) {
        initialize(size);
    }

    public BoardBase(BoardBase copyFrom) {
        copyFrom.copyTo(this);
    }

    public int getRowWidth() { return rowWidth; }

    public int getSize() { return size; }

    private void initialize(int size) {
        if (!(size >= 2 && size <= 26)) {
            throw new RuntimeException("BoardBase::size has wrong range");
        }
        this.size = size;
        rowWidth = size + 1;
        // For size 3, rowWidth is 4 and length is 21. Points run from index 5 to 15, and indices
        // 16 to 20 are wall, so (size+1, size+1) still has a cell.
        int length = rowWidth * rowWidth + rowWidth + 1;
        cells = new StoneColor[length];
        Arrays.fill(cells, StoneColor.EMPTY);
        for (int i = 0; i < length; i++) {
            //wall: top edge, left edge and bottom edge
            if (i < rowWidth ||
                    i % rowWidth == 0 ||
                    i >= rowWidth * rowWidth) {
                cells[i] = StoneColor.WALL;
            }
        }
    }

    /**
     * The target is reinitialised first, so it gets fresh walls and this board's size whatever it
     * had before; then only on-board points are copied.
     */
    public void copyTo(BoardBase target) {
        target.initialize(size);
        target.lastMove = lastMove;
        for (Position pos : getAllPoints()) {
            target.setStone(pos, this.getStoneAt(pos));
        }
    }

    public void clearStones() {
        for (Position p : this.getAllPoints()) {
            this.setStone(p, StoneColor.EMPTY);
        }
    }

    /**
     * Precondition: col and row lie in 0 to size + 1, where the border reads WALL; the array is
     * indexed with no check.
     */
    public final StoneColor getStone(int col, int row) {
        return cells[rowWidth * row + col];
    }

    protected void setStoneRaw(int col, int row, StoneColor stone) {
        cells[row * rowWidth + col] = stone;
    }

    public final StoneColor getStoneAt(Position pos) {
        return getStone(pos.col, pos.row);
    }

    public void setStone(Position pos, StoneColor stone) {
        setStoneRaw(pos.col, pos.row, stone);
    }

    /**
     * Yields size * size points row by row. col starts at 0, so the first step moves to column 1
     * before anything is added. For size 2 the list is (1,1), (2,1), (1,2), (2,2).
     */
    public ArrayList<Position> getAllPoints() {
        ArrayList<Position> list = new ArrayList<>();
        int col = 0;
        int row = 1;
        while (!(col == size && row == size)) {
            if (col == size) {
                col = 1;
                row++;
            } else {
                col++;
            }
            list.add(new Position(col, row));
        }
        return list;
    }

    public boolean isOnBoard(Position pos) {
        return (pos.col > 0 && pos.row > 0 && pos.col <= size && pos.row <= size);
    }

    public boolean isOnBoardOrPass(Position pos) {
        return (pos.isPass() || isOnBoard(pos));
    }

}
