/*
 * Holds a cloud's position, sprite id, speed and level; advance moves it right by a step scaled by
 * both, and setX lets a caller place it anew.
 */
package uk.ac.norratra.mythic.mining.free.miner;

public class Cloud {

    public Cloud (float x, float y, int level, float speed, int sprite){
        this.x = x;
        this.y = y;
        this.level = level;
        this.speed = speed;
        this.sprite = sprite;
    }

    protected float x;

    protected float y;

    /**
     * Scales the step in advance, so a level of 0 keeps the cloud still.
     */
    protected int level;

    /**
     * This initializer is always overwritten by the constructor.
     */
    protected float speed = 0.4f;

    private int sprite;

    public void advance(){
        // Each call adds speed * level * 0.1; speed 0.4 at level 2 adds 0.08.
        x += speed * level * 0.1f;
    }

    public void setX(float x){
        this.x = x;
    }

    public float getX(){
        return x;
    }

    public float getY(){
        return y;
    }

    public int getSprite(){ return sprite; }
}
