/*
 * Entity that chases the nearest active miner across the grid on both axes, or in digging mode
 * travels in fixed directions and destroys tiles. Each update animates, picks a target (every 2000
 * getTimeMillis units, or every update when digging), sets directions, applies contact damage,
 * then clamps movement against solid tiles before stepping. Stopped hunters bounce off walls
 * instead of steering. Nothing moves while target is null; expiry by lifetime is checked
 * regardless.
 */
package uk.ac.norratra.mythic.mining.free.entities;

import java.util.concurrent.CopyOnWriteArrayList;

import uk.ac.norratra.mythic.mining.free.miner.Miner;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;

public class Hunter extends Entity {

    // Fixed to the value the saved games and options were written with.
    private static final long serialVersionUID = 2680178656789212584L;

    /**
     * fallSpeed is the vertical speed for both up and down here; the defaults give 0.025 tiles per
     * update on each axis.
     */
    public Hunter(float positionX, float positionY, boolean expires, int lifetime, boolean customSpeed, float speed, float fallSpeed, boolean stopped, boolean digging, int direction, int digDirection) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.expires = expires;
        this.lifetimeMillis = lifetime;
        if (customSpeed){
            this.speed = speed;
            this.fallSpeed = fallSpeed;
        }
        if (stopped)
            this.stopped = true;
        // The direction arguments are applied only to digging hunters.
        if (digging){
            this.digging = true;
            this.direction = direction;
            this.verticalDirection = digDirection;
        }
        spawnTime = OreInventory.getInstance().getTimeMillis();
    }

    private boolean finished;


    protected float speed = 0.25f;
    protected float fallSpeed = 0.25f;
    protected int direction = 1;
    protected int verticalDirection = 1;

    /**
     * Starts at 10 so the first walking update wraps it to 0; digging hunters show 4 facing left
     * or 5 facing right.
     */
    private int frameLimit = 6, animFrame = 10;
    private int animTick,hitCount;
    /**
     * Never set back to null, so the hunter keeps its last pick until a closer active miner
     * replaces it, even if that miner becomes inactive.
     */
    private Miner target;

    @Override
    public float getX() {
        return this.positionX;
    }
    protected float positionX,positionY;

    private boolean expires, stopped, digging;
    private long spawnTime, lastTargetTime;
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
        boolean moveX = true, moveY = true;
        int posX = Math.round(positionX), posY = Math.round(positionY);


        if (!digging){
            // Walking frames run 0 to 3; animTick runs 0 to 8, so each frame shows for nine
            // updates.
            if (animTick == 0){
                animFrame++;

                if (animFrame > 3)
                    animFrame = 0;

            }
            animTick++;
            if (animTick > 8)
                animTick = 0;
        }
        else{
            if (direction == -1)
                animFrame = 4;
            else if (direction == 1)
                animFrame = 5;
        }

        // Non-digging hunters retarget every 2000 getTimeMillis() units; digging ones retarget every
        // update. lastTargetTime starts at 0, so a non-digging hunter picks nothing until
        // getTimeMillis() passes 2000. It stays still until then.
        if (OreInventory.getInstance().getTimeMillis() > lastTargetTime + 2000 || digging){
            // Manhattan distance capped at 32. Example: a miner 3 across and 4 away vertically
            // scores 7 and beats one scoring 10; if none scores under 32, target keeps its
            // previous value.
            float lastDistance = 32;
            for (int x = 0; x < miners.length; x++){
                if (!miners[x].isInactive()){
                    float distance = (Math.abs(positionX - miners[x].getX()) + Math.abs(positionY - miners[x].getY()));
                    if (distance < lastDistance){
                        target = miners[x];
                        lastDistance = distance;
                    }
                }
            }
            lastTargetTime = OreInventory.getInstance().getTimeMillis();
        }


        if (target != null){
            // Digging and stopped hunters keep their set directions and always try to move on both
            // axes.
            if (digging || stopped){
                moveX = true;
                moveY = true;
            }
            else{
                // Chasing hunters point each axis toward the target and hold still on an axis
                // where they are exactly level.
                if (target.getX() < positionX){
                    direction = -1;
                    moveX = true;
                }
                else if (target.getX() > positionX){
                    direction = 1;
                    moveX = true;
                }
                else{
                    moveX = false;
                }
                if (target.getY() < positionY){
                    verticalDirection = -1;
                    moveY = true;
                }
                else if (target.getY() > positionY){
                    verticalDirection = 1;
                    moveY = true;
                }

                else{
                    moveY = false;
                }
            }
            //Level with the target
            if (Math.abs(target.getY() - positionY) < 0.05 && !digging && !stopped){
                moveY = false;
                positionY = posY;
            }

            // target is non-null here, so the else branch is reached only by digging hunters. A
            // chasing hunter deals 4 damage on every update it is within 0.8 on both axes.
            if (target != null && !digging){
                if ((Math.abs(target.getX() - positionX) < 0.8) && (Math.abs(target.getY() - positionY) < 0.8)){
                    target.takeDamage(4f);
                }
            }
            else{
                // Each active miner whose type is not 1 and that lies within 0.2 across and 0.8
                // vertically takes 30, and the hunter finishes.
                for (int x = 0; x < miners.length; x++){
                    if (!miners[x].isInactive() && miners[x].getType() != 1 && (Math.abs(miners[x].getX() - positionX) < 0.2) && (Math.abs(miners[x].getY() - positionY) < 0.8)){
                        miners[x].takeDamage(30f);
                        finished = true;
                    }
                }
            }


            // Solid tile to the right within one step: a hunter that is not stopped halts at the
            // centre; a stopped one also turns left, unless it is digging, in which case it keeps
            // going.
            if (positionX <= posX && positionX + speed*0.1f >= posX && direction ==1){
                if (grid[posY][posX+1].isSolid()){
                    if (!stopped){
                        positionX = posX;
                        moveX = false;
                    }
                    else{
                        if (!digging){
                            positionX = posX;
                            moveX = false;
                            direction = -1;
                        }
                    }
                }
            }
            // Mirror for a wall to the left, turning a stopped non-digging hunter right.
            if (positionX >= posX && positionX - speed*0.1f <= posX && direction ==-1){
                if (grid[posY][posX-1].isSolid()){
                    if (!stopped){
                        positionX = posX;
                        moveX = false;
                    }
                    else{
                        if (!digging){
                            positionX = posX;
                            moveX = false;
                            direction = 1;
                        }
                    }
                }
            }
            // Solid tile above either edge (x ± 0.49) while rising: y snaps to the centre, and a
            // stopped hunter turns downward.
            if (verticalDirection == -1 && (positionY + 0.9f > posY) && (positionY - fallSpeed * 0.1f < posY) && (grid[posY-1][Math.round(positionX + 0.49f)].isSolid() || grid[posY-1][Math.round(positionX - 0.49f)].isSolid())){
                if (!stopped){
                    positionY = posY;
                    moveY = false;
                }
                else{
                    positionY = posY;
                    moveY = false;
                    verticalDirection = 1;
                }
            }
            // Solid tile below either edge on the update that would carry y past the centre: y
            // snaps, and a stopped hunter turns upward, giving its vertical bounce.
            if (verticalDirection == 1 && (positionY - 0.2f < posY) && (positionY + fallSpeed * 0.1f > posY)  && (grid[posY + 1][Math.round(positionX + 0.49f)].isSolid() || grid[posY + 1][Math.round(positionX - 0.49f)].isSolid())){
                if (!stopped){
                    positionY = posY;
                    moveY = false;
                }
                else{
                    positionY = posY;
                    moveY = false;
                    verticalDirection = -1;
                }
            }



            //Stop over a gap unless level with the target
            if (positionX <= posX && positionX + speed*0.1f >= posX){
                if (!stopped && !digging){
                    if (target != null && !grid[Math.round(positionY + 0.5f)][posX].isSolid() && verticalDirection == 1 && posY != target.getTileY()){
                            positionX = posX;
                            moveX = false;
                    }
                }
            }


            if (positionX >= posX && positionX - speed*0.1f <= posX){
                if (!stopped && !digging){
                    if (target != null && !grid[Math.round(positionY + 0.5f)][posX].isSolid() && verticalDirection == 1 && posY != target.getTileY()){
                            positionX = posX;
                            moveX = false;
                    }
                }
            }

            // Heading up beneath an open tile whose neighbours on both sides are solid: stop
            // horizontally so the hunter rises straight up that one-wide shaft.
            if (positionX <= posX && positionX + speed*0.1f >= posX){
                if (!stopped && !digging){
                    if (!grid[Math.round(positionY)-1][posX].isSolid() && grid[Math.round(positionY)-1][posX+1].isSolid() && grid[Math.round(positionY)-1][posX-1].isSolid() && verticalDirection == -1){
                            positionX = posX;
                            moveX = false;
                    }
                }
            }


            if (positionX >= posX && positionX - speed*0.1f <= posX){
                if (!stopped && !digging){
                    if (!grid[Math.round(positionY)-1][posX].isSolid() && grid[Math.round(positionY)-1][posX+1].isSolid() && grid[Math.round(positionY)-1][posX-1].isSolid() && verticalDirection == -1){
                            positionX = posX;
                            moveX = false;
                    }
                }
            }


            // Inside a solid tile, a hunter that is not digging is pinned to the centre; a digging
            // one destroys the tile and finishes on the fourth (hitCount > 3).
            if (grid[posY][posX].isSolid()){
                if (!digging){
                    positionX = posX;
                    positionY = posY;
                    moveY = false;
                    moveX = false;
                }
                else{
                    grid[Math.round(positionY)][Math.round(positionX)].destroy();
                    hitCount++;
                    if (hitCount > 3)
                        finished = true;
                }
            }
            // Probes the leading corner, 0.49 ahead on each axis in the travel directions.
            // Example: heading right and down from (3.2, 5.3) it checks grid[6][4]; if that is
            // solid, a non-digging hunter snaps to (3, 5) and holds still.
            if (grid[Math.round(positionY + (0.49f * verticalDirection))][Math.round(positionX + (0.49f * direction))].isSolid() && !digging){
                positionX = posX;
                positionY = posY;
                moveY = false;
                moveX = false;
            }

            // Steps come last, after every clamp, so any branch that cleared moveX or moveY
            // cancels that axis for this update.
            if (moveX)
                positionX += speed * direction * 0.1f;
            if (moveY)
                positionY += fallSpeed * verticalDirection * 0.1f;
        }

        // Expiry is checked even without a target, in getTimeMillis() units since construction.
        if (expires && OreInventory.getInstance().getTimeMillis() > (spawnTime + lifetimeMillis))
            finished = true;
    }
}
