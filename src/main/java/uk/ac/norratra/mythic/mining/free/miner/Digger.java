package uk.ac.norratra.mythic.mining.free.miner;

import java.io.Serializable;

public class Digger implements Serializable {

    protected float fallSpeed;
    private int tick;
    private int frame;

    public Digger(int type, float x, float y){
        this.id = type;
        this.x = x;
        this.y = y;
    }

    public int getType() {
        return id;
    }

    protected float speed = 1f;

    private boolean falling = true;

    private int id;

    protected float x;

    protected float y;

    public void update(MineralNode[][] grid) {
        // x and y are in cell units, so 2.6 rounds to column 3.
        int col = Math.round(x);
        int row = Math.round(y);

        // animation frame advances once every 10 updates
        if (tick == 0) {
            // frame cycles 0 to 5 and steps only when tick is 0, so a full cycle takes 60 updates.
            frame++;
            if (frame > 5) {
                frame = 0;
            }
        }
        tick++;
        if (tick >= 10) {
            tick = 0;
        }

        // snap onto the current row when a solid cell is reached below
        if (speed == 1f && !falling &&
                y - 0.2f < row && y + fallSpeed * 0.1f > row &&
                (grid[row + 1][Math.round(x + 0.49f)].isSolid() || grid[row + 1][Math.round(x - 0.49f)].isSolid())){
            // This uses the flag names as they stand: falling set true here stops the fallSpeed
            // growth below.
            falling = true;
            fallSpeed = 0f;
            y = row;
        }

        // x ± 0.49 tests both columns the body overlaps; the state changes only when neither cell
        // one row down is solid.
        if (falling && !grid[Math.round(y + 1)][Math.round(x + 0.49f)].isSolid() &&
                !grid[Math.round(y + 1)][Math.round(x - 0.49f)].isSolid()) {
            falling = false;
            speed = 1f;
        }

        boolean movesDown = true;
        // Blocked by a solid cell: either snap x to the column or snap y to the row, and skip
        // this update's move.
        if (grid[Math.round(y + 0.49f)][col].isSolid()) {
            if (y - row < col - x) {
                x = col;
                falling = true;
                movesDown = false;
            } else {
                y = row;
                movesDown = false;
            }
        }

        if (speed == 1f && !falling && fallSpeed < 5f) {
            // fallSpeed grows 0.2 per update until it reaches about 5; from 0 that takes about 25
            // updates.
            fallSpeed += 0.2f;
        }

        MineralNode currentNode = grid[row][col];
        if (!currentNode.hasGem()) {
            currentNode.setHasGem(true);
        }

        if (movesDown) {
            // At fallSpeed 5 and speed 1 this moves 0.5 cells per update.
            y += fallSpeed * speed * 0.1f;
        }
        // move the lock to the new row when crossing into it
        if (Math.round(y) > row) {
            currentNode.setHasGem(false);
            grid[Math.round(y)][col].setHasGem(true);
        }
    }

    public float getX() {
        return x;
    }

    public int getRow(){
        return Math.round(y);
    }

    public float getY() {
        return y;
    }

    public int getFrame() {
        return frame;
    }
}
