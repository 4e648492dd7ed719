/*
 * Walking entity that moves along its row and chips at the tile in front of it. Each update
 * advances a three-frame animation, sets the inherited active field on one update in thirteen,
 * digs when grounded and centred, then snaps against floors and walls, applies gravity and finally
 * steps sideways. It finishes after 50 dig hits or, when it expires, once its lifetime has passed.
 */
package uk.ac.norratra.mythic.mining.free.entities;

import java.util.concurrent.CopyOnWriteArrayList;

import uk.ac.norratra.mythic.mining.free.miner.Miner;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;

public class Digger extends Entity {

    // Fixed to the value the saved games and options were written with.
    private static final long serialVersionUID = 4755820525321359498L;

    /**
     * direction multiplies both the dig offset and the step, so 1 faces right and -1 left;
     * lifetime is read only when expires is true.
     */
    public Digger(float positionX, float positionY, boolean expires, int direction, int lifetime) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.expires = expires;
        this.startTime = OreInventory.getInstance().getTimeMillis();
        this.lifetimeMillis = lifetime;
        this.direction = direction;
    }

    private boolean finished;


    protected float speed = 0.55f;
    protected float fallSpeed = 0.0f;
    protected int direction = 1;
    protected int verticalDirection = 1;

    /**
     * Counts hits over every tile dug, not per tile; the 50th hit finishes the digger.
     */
    private int digCount;
    private int phaseTick;
    private int frameLimit = 5, animFrame = 0, animStep = 0;
    private boolean grounded = true;

    @Override
    public float getX() {
        return this.positionX;
    }

    protected float positionX,positionY;
    private boolean expires;
    private long startTime;
    private int lifetimeMillis;

    @Override
    public float getY() {
        return this.positionY;
    }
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

        // Frames cycle 0, 1, 2 and advance only when animStep is 0, so each frame lasts two
        // updates.
        if (animStep == 0){
            animFrame++;
            if (animFrame > 2)
                animFrame = 0;

        }
        animStep++;
        if (animStep > 1)
            animStep = 0;

        // phaseTick runs 0 to 12, so active is true on one update in every 13.
        if (phaseTick == 0)
            active = true;
        else
            active = false;

        phaseTick++;
        if (phaseTick > 12)
            phaseTick = 0;

        // Digs only when grounded and exactly on a column centre, a state the snapping branches
        // leave; each hit removes a tenth of the front tile's max health.
        if (grounded){
            if (positionX == posX){
                if (grid[posY][posX + (1 * direction)].isDiggable()){
                    grid[posY][posX + (1 * direction)].takeDamage(grid[posY][posX + (1 * direction)].getMaxHealth() / 10f);

                    digCount++;
                    if (digCount >= 50)
                        finished = true;
                }
            }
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
        if (grid[Math.round(positionY + (0.49f))][Math.round(positionX)].isSolid()){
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

        // Steps speed * 0.1 = 0.055 tiles per update after falling; any branch that cleared move
        // cancels it.
        if (move)
            positionX += speed * direction * 0.1f;


        // Lifetime is measured in getTimeMillis() units from the value captured at construction.
        if (expires && OreInventory.getInstance().getTimeMillis() > (startTime + lifetimeMillis))
            finished = true;


    }
}
