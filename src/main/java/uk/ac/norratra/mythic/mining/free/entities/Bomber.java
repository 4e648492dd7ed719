/*
 * Timed explosive entity on the tile grid that falls under gravity and detonates once. Each update
 * compares getTimeMillis from the OreInventory singleton with the time captured at construction:
 * after 1500 units the frame becomes 1, and at explosionDelayMillis it plays a boom, destroys
 * nearby tiles and damages adjacent miners. The rest of update snaps it to tile centres and
 * handles falling and landing; its x changes only by snapping.
 */
package uk.ac.norratra.mythic.mining.free.entities;

import java.util.concurrent.CopyOnWriteArrayList;

import uk.ac.norratra.mythic.mining.free.miner.Miner;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;
import uk.ac.norratra.mythic.mining.free.miner.SoundManager;

public class Bomber extends Entity {

    // Fixed to the value the saved games and options were written with.
    private static final long serialVersionUID = 6461096942180241851L;

    public Bomber(float positionX, float positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.startTime = OreInventory.getInstance().getTimeMillis();
        // Fuse length, compared against getTimeMillis() from the value captured here.
        this.explosionDelayMillis = 3000;
    }

    private boolean finished;

    /**
     * Sizes the centre-snapping window to speed * 0.1 = 0.045 tiles; nothing in this class steps
     * the bomber sideways.
     */
    protected float speed = 0.45f;
    protected float fallSpeed = 0.0f;
    protected int direction = 1;
    protected int verticalDirection = 1;

    private int frameLimit = 7, animFrame = 0;
    private boolean grounded = true;


    @Override
    public float getX() {
        return this.positionX;
    }

    private long startTime;
    private int explosionDelayMillis;

    protected float positionX,positionY;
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
        boolean fall = true;
        int posX = Math.round(positionX), posY = Math.round(positionY);



        // Example: built at time 10000, the frame flips at 11500 and the blast fires at 13000.
        if (OreInventory.getInstance().getTimeMillis() >= (startTime + 1500) && animFrame == 0)
            animFrame = 1;

        //Explode: clear the surrounding tiles and hurt nearby miners
        if (OreInventory.getInstance().getTimeMillis() >= (startTime + explosionDelayMillis) && !finished){
            finished = true;
            float volume = 0.4f, pitch = 0.8f;
            SoundManager.getInstance().playBoom(volume, pitch);
            // Destroys a plus of radius 2 around the tile plus its four diagonal neighbours, 13
            // tiles; grid must reach two rows and columns past the bomber on every side.
            grid[posY][posX].destroy();
            grid[posY+1][posX].destroy();
            grid[posY+2][posX].destroy();
            grid[posY-1][posX].destroy();
            grid[posY-2][posX].destroy();
            grid[posY][posX+1].destroy();
            grid[posY][posX+2].destroy();
            grid[posY][posX-1].destroy();
            grid[posY][posX-2].destroy();
            grid[posY+1][posX+1].destroy();
            grid[posY-1][posX+1].destroy();
            grid[posY+1][posX-1].destroy();
            grid[posY-1][posX-1].destroy();
            // Damage reaches only the 3x3 square around the bomber, 40 per miner, a smaller area
            // than the tiles destroyed.
            for (int x = 0; x < miners.length; x++){
                Miner miner = miners[x];
                if (Math.abs(posX - miner.getTileX()) <= 1 && Math.abs(posY - miner.getTileY()) <= 1)
                    miner.takeDamage(40f);
            }
        }



        //Check right floor
        if (positionX <= posX && positionX + speed * 0.1f >= posX && !grid[Math.round(positionY + 0.5f)][posX].isSolid() && !grid[Math.round(positionY + 0.5f)][posX].hasLadder()){
            positionX = posX;
            grounded = false;
            verticalDirection = 1;
        }

        //Check left floor
        if (positionX >= posX && positionX - speed * 0.1f <= posX && !grid[Math.round(positionY + 0.5f)][posX].isSolid() && !grid[Math.round(positionY + 0.5f)][posX].hasLadder()){
            positionX = posX;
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
            if (grid[posY][posX+1].isSolid())
                positionX = posX;
        }
        //Move left
        if (positionX >= posX && positionX - speed * 0.1f <= posX && direction == -1){
            if (grid[posY][posX-1].isSolid())
                positionX = posX;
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
        }

        //Land on a solid tile below
        if (grid[Math.round(positionY + (0.49f))][Math.round(positionX)].isSolid()){
            if (positionY - posY < posX - positionX){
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
    }
}
