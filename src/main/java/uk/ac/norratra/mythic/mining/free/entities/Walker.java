/*
 * Walking entity that moves along its row and slowly wears down the tile ahead. It follows the
 * same update order as Digger with different numbers: active on one update in 17, each hit takes a
 * twentieth of the tile's max health, 80 hits finish it, and its landing probe sits 0.48 below the
 * centre. Expiry by lifetime is optional.
 */
package uk.ac.norratra.mythic.mining.free.entities;

import java.util.concurrent.CopyOnWriteArrayList;

import uk.ac.norratra.mythic.mining.free.miner.Miner;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;

public class Walker extends Entity {

    // Fixed to the value the saved games and options were written with.
    private static final long serialVersionUID = 1937696692503912171L;

    /**
     * direction is the sign of the step and the dig offset; lifetime matters only when expires is
     * true.
     */
    public Walker(float positionX, float positionY, boolean expires, int direction, int lifetime) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.expires = expires;
        this.startTime = OreInventory.getInstance().getTimeMillis();
        this.lifetimeMillis = lifetime;
        this.direction = direction;
    }
    protected float speed = 0.45f;
    protected float fallSpeed = 0.0f;
    protected int direction = 1;
    protected int verticalDirection = 1;

    /**
     * Total hits across all tiles; the 80th finishes the walker.
     */
    private int digCount;
    private boolean finished;
    private int phaseTick;
    private int frameLimit = 4, animFrame = 0, animStep = 0;
    private boolean grounded = true;

    @Override
    public float getX() {
        return this.positionX;
    }

    protected float positionX, positionY;
    private boolean expires;
    private long startTime;
    private int lifetimeMillis;

    @Override
    public float getY() {
        return this.positionY;
    }
    /**
     * The kind is frameLimit (4); getDirection returns direction and getFrame the animation
     * frame.
     */
    @Override
    public int getKind() {
        return frameLimit;
    }
    @Override
    public int getDirection() {
        return direction;
    }
    @Override
    public int getFrame() {
        return animFrame;
    }
    @Override
    public boolean isFinished(){
        return finished;
    }

    @Override
    public void update(MineralNode[][] grid, Miner[] miners, CopyOnWriteArrayList exposedTiles, CopyOnWriteArrayList pickups, CopyOnWriteArrayList projectiles){
        boolean move = true, fall = true;
        int posX = Math.round(positionX), posY = Math.round(positionY);

        // Frames 0, 1, 2, each held for two updates because animStep alternates between 0 and 1.
        if (animStep == 0){
            animFrame++;
            if (animFrame > 2)
                animFrame = 0;

        }
        animStep++;
        if (animStep > 1)
            animStep = 0;

        // phaseTick runs 0 to 16, so active is true on one update in 17.
        if (phaseTick == 0)
            active = true;
        else
            active = false;

        phaseTick++;
        if (phaseTick > 16)
            phaseTick = 0;


        // The front tile is tested before grounded and centring; hits land only while x equals the
        // column centre exactly, for example after a wall snap.
        if (grid[posY][posX + (1 * direction)].isDiggable() && grounded && positionX == posX){
            grid[posY][posX + (1 * direction)].takeDamage(grid[posY][posX + (1 * direction)].getMaxHealth() / 20f);

            digCount++;
            if (digCount >= 80)
                finished = true;

        }


        //Check right floor
        if (positionX <= posX && positionX + speed * 0.1f >= posX && !grid[Math.round(positionY + 0.5f)][posX].isSolid() && !grid[Math.round(positionY + 0.5f)][posX].hasLadder()){
            positionX = posX;
            move = false;
            grounded = false;
            verticalDirection = 1;
        }

        //Check left floor
        if (positionX >= posX && positionX - speed * 0.1f <= posX && !grid[Math.round(positionY + 0.5f)][posX].isSolid() && !grid[Math.round(positionY + 0.5f)][posX].hasLadder()){
            positionX = posX;
            move = false;
            grounded = false;
            verticalDirection = 1;
        }

        //Check impact
        if (verticalDirection == 1 && !grounded && positionY - 0.2f < posY && positionY + fallSpeed * 0.1f > posY  && (grid[posY + 1][Math.round(positionX + 0.49f)].isSolid() || grid[posY + 1][Math.round(positionX - 0.49f)].isSolid())){
            grounded = true;
            fallSpeed = 0;
            positionY = posY;
        }



        //Move right
        if (positionX <= posX && positionX + speed * 0.1f >= posX && direction ==1){
            if (grid[posY][posX+1].isSolid()){
                positionX = posX;
                move = false;
            }
        }
        //Move left
        if (positionX >= posX && positionX - speed * 0.1f <= posX && direction == -1){
            if (grid[posY][posX-1].isSolid()){
                positionX = posX;
                move = false;
            }
        }

        // Leaves the ground when the row below is open under both edges (x ± 0.49).
        if (grounded && (!grid[Math.round(positionY + 1)][Math.round(positionX + 0.49f)].isSolid() && !grid[Math.round(positionY + 1)][Math.round(positionX - 0.49f)].isSolid())){
            grounded = false;
            verticalDirection = 1;
        }

        //Return to base position
        if (grid[posY][posX].isSolid()){
            positionX = posX;
            positionY = posY;
            fall = false;
            move = false;
        }

        //Land on a solid tile below
        if (grid[Math.round(positionY + (0.48f))][Math.round(positionX)].isSolid()){
            if ((positionY - posY < posX - positionX)){
                positionX = posX;
                grounded = true;
                fall = false;
            }
            else{
                positionY = posY;
                fall = false;
            }
        }

        //Apply gravity acceleration
        if (verticalDirection == 1){
            if (!grounded){
                if (fallSpeed < 5)
                    fallSpeed += 0.2f;
            }
        }


        if (fall)
            positionY += fallSpeed * verticalDirection * 0.1f;

        // Horizontal step of speed * 0.1 = 0.045 tiles, applied after falling.
        if (move)
            positionX += speed * direction * 0.1f;

        // Lifetime is measured in getTimeMillis() units from the value captured at construction.
        if (expires && OreInventory.getInstance().getTimeMillis() > (startTime + lifetimeMillis))
            finished = true;


    }
}
