package uk.ac.norratra.mythic.mining.free.miner;

public class DrillState {

    public DrillState (float progress, float target, int level, float speed, int capacity){
        this.progress = progress;
        this.target = target;
        this.level = level;
        this.speed = speed;
        this.capacity = capacity;
    }

    protected float progress;

    protected float target;

    protected int level;

    /**
     * This initializer is always overwritten by the constructor.
     */
    protected float speed = 0.4f;

    private int capacity;

    public void advance(){
        // Each call adds speed * level * 0.1; speed 0.4 at level 2 adds 0.08.
        progress += speed * level * 0.1f;
    }

    public void setProgress(float progress){
        this.progress = progress;
    }

    public float getProgress(){
        return progress;
    }

    public float getTarget(){
        return target;
    }

    public int getCapacity(){ return capacity; }
}
