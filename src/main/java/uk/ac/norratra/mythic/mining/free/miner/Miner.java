/*
 * Simulates one miner on a grid of MineralNode tiles indexed [row][column]: stats from StatTable
 * and the level, walking and falling physics, digging a target node, carrying items and timed
 * abilities. A caller runs update once per tick. It reads currentTime from OreInventory, moves the
 * miner, advances the dig cycle and expires cooldowns, while updateAi and decideMovement pick
 * targets and fire abilities. Ability ids 0-20 sit in three slots, with readiness, cooldown and
 * last-use time kept in arrays indexed by id. Teleports begun by teleportTo, recallHome or
 * returnToMine finish inside update. Grid reads reach several tiles from the miner (seven columns
 * for ability 10) without range checks, so the grid needs that margin.
 */
package uk.ac.norratra.mythic.mining.free.miner;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.ac.norratra.mythic.mining.free.entities.Bomber;
import uk.ac.norratra.mythic.mining.free.entities.Hunter;
import uk.ac.norratra.mythic.mining.free.entities.Walker;

public class Miner implements Serializable {

    // Fixed to the value the saved games and options were written with.
    private static final long serialVersionUID = -3204037453508288263L;

    /**
     * Reset to true at the end of every update and cleared during a tick by wall stops,
     * collisions, death or recall. The tick adds speed * direction * 0.1 to posX only while it is
     * still true, and the walk animation also requires it.
     */
    private boolean movingHorizontally;
    /**
     * Counterpart of movingHorizontally for posY: reset to true each tick and cleared by a side
     * collision or a recall. The step applied is verticalSpeed * verticalDirection * 0.1.
     */
    private boolean movingVertically;
    /**
     * Tile coordinates from Math.round of posX and posY. They are refreshed only while not
     * recalling, so during a teleport they keep the tile the teleport began on.
     */
    private int tileX;
    private int tileY;
    /**
     * Counter handed out by nextCycleIndex, cycling 0 to 7; each teleport resets it to 0.
     */
    private int cycleIndex;
    /**
     * Sub-step counter for advanceWalkFrame; setWalkTicks overwrites it directly.
     */
    private int swingStep = 0;
    private int swingCount = 0;
    /**
     * Position in the six-stage swing on the current target. Stages 0-3 and 5 each last 1200 /
     * digSpeed ms and stage 4 lasts 600 / digSpeed ms. The step that leaves stage 5 applies the
     * hit, and the counter then wraps to 0. Dropping a target resets it to 0.
     */
    private int digStage = 0;
    /**
     * Ability id queued for assignAbility to grant at the next recall if no slot holds it yet.
     * update queues 4 after hazard-tile damage and 6 after fall damage, and 0 means nothing is
     * queued.
     */
    private int pendingAbility;
    /**
     * Damage per dig hit. It starts at 40 and is only ever increased: by protected-node buffs in
     * update and ability 11, and by every recall from level 10 up.
     */
    private int attackDamage = 40;
    /**
     * Milliseconds between AI decisions, to which up to 250 ms of random jitter is added where it
     * is used. Set from the level in the constructor and held at 400 or more.
     */
    private int thinkInterval = 1000;
    /**
     * Charges that make a dig hit destroy the target outright instead of damaging it. One is spent
     * per hit, kind 29 nodes add three, and getDestroyerCharges reports the count.
     */
    private int shield;
    /**
     * Item limit compared with the total of inventory slots 1-6. It is raised by the level in the
     * constructor and by protected-node buffs.
     */
    protected int capacity;
    /**
     * Node the miner walks to and digs. It is cleared on a teleport or death, when it falls out of
     * reach, when another node replaces it in the grid, or on the tick after setTarget receives
     * null.
     */
    private MineralNode target;
    /**
     * Set by update once the miner has reached a target on its own row or below and begins
     * swinging. isDigging reads it back, and updateAi uses it to trigger ability 3. It is cleared
     * whenever the target is dropped.
     */
    private boolean walking;
    /**
     * currentTime of the last dig stage step; the next step waits until digTime ms after it.
     */
    private long lastDigTime;
    /**
     * True from the start of any teleport until update moves the miner to returnX/returnY. While
     * it is true, isInactive reports true and update skips movement and digging.
     */
    private boolean recalling;
    /**
     * Start time of the last recallHome. Teleport completion and recallReady wait on it as well as
     * on teleportStart, and teleportReady returns teleportCooldown seconds after it.
     */
    private long recallStart;
    /**
     * Teleport destination applied when the teleport completes: spawn for recallHome, the recall
     * tile for returnToMine or ability 7, or the argument of teleportTo.
     */
    private float returnX;
    private float returnY;
    /**
     * Readiness of useClassAbility. Once spent, it returns racialCooldown seconds after
     * lastSpecialTime, and lastSpecialTime starts at 0.
     */
    private boolean specialReady = true;
    private long lastSpecialTime;
    /**
     * Seconds after recallStart before teleportReady, the readiness of recallHome, comes back;
     * loaded from the "teleportCD" stat.
     */
    protected int teleportCooldown;
    /**
     * Teleport length in ms: 1000 for recallHome, 750 for teleportTo and returnToMine. The move
     * lands after one duration, and recallReady returns after two.
     */
    private int recallDuration;
    /**
     * grounded means the miner stands on support, with gravity and fall counting off. jumping is
     * true during the rising phase counted by jumpTime.
     */
    private boolean grounded = true;
    private boolean jumping = false;
    /**
     * Ladder tile put down by placeLadder; only one is tracked at a time. update removes it once
     * the miner has no ladder on or under its tile, and takeDamage removes it on death.
     */
    private boolean hasPlacedBlock = false;
    private MineralNode placedBlock;
    /**
     * Bridge tile put down by placeBridge; update removes it once the tile under the miner has no
     * bridge.
     */
    private boolean hasSupport = false;
    private MineralNode support;
    /**
     * Vertical sense: 1 means falling (posY grows), -1 means rising during a jump.
     */
    protected int verticalDirection = 1;
    /**
     * When pathLost is set, speed is zeroed as soon as pathLostTimer counts down to 0. Hitting a
     * wall sets a 4-tick timer and losing a target a 20-tick one, and several steps, such as
     * landing or a new decision, clear the flag first.
     */
    private boolean pathLost;
    private int pathLostTimer = 0;
    /**
     * False from the start of any teleport until twice recallDuration has passed since both start
     * times; reported by isTeleportDone.
     */
    private boolean recallReady = true;
    /**
     * Readiness of recallHome, cleared by recallHome and restored by update. updateAi only recalls
     * while it is true.
     */
    private boolean teleportReady = true;
    /**
     * Horizontal facing, 1 or -1. It multiplies every horizontal offset, so direction *= -1 turns
     * the miner around.
     */
    protected int direction = 1;
    /**
     * Start time of teleports from teleportTo and returnToMine, compared alongside recallStart.
     */
    private long teleportStart;
    /**
     * Tile where the last recallHome began. canReturn, ability 7 and returnToMine treat a 0 in
     * either coordinate as no recall point, so a recall from row 0 or column 0 cannot be returned
     * to.
     */
    private int recallTileX;
    private int recallTileY;
    /**
     * Set by updateAi when a recall was forced by idling or began over a diggable near-lava tile
     * without ability 4. It suppresses the automatic return to the recall point.
     */
    private boolean recallBlocked;
    /**
     * Whether the current dig target lies below the miner; reported by isDiggingDown.
     */
    private boolean movingDown;
    /**
     * Miner class. It selects the StatTable entry and the useClassAbility branch (0 to 3). For 2
     * it also adds the striking logic in updateAi and an early recall at 8 items while slot 0 is
     * empty.
     */
    protected int type;
    /**
     * Item counts indexed by a drop's type. Slots 1-6 count toward capacity and are valued by
     * depositInventory, while slot 0 is neither counted nor cleared.
     */
    private int[] inventory;
    /**
     * Game time in ms, refreshed at the start of each update. Calls made between ticks see the
     * previous tick's time.
     */
    private long currentTime = 1L;
    /**
     * placeNext makes the next update call placeLadder. decideMovement sets placeSkip when it
     * targets a rich node above, which cancels one pending request instead of placing.
     */
    private boolean placeNext;
    /**
     * Set when a teleport lands. shakeTimer counts the following ticks, and on the fourth the
     * teleport-out sound plays and both reset.
     */
    private boolean shakeActive;
    private int shakeTimer;
    /**
     * Health regained per tick is regenSpeed * 0.0025, so 10 gives 0.025 a tick. updateAi's
     * resting pause also divides by it.
     */
    protected int regenSpeed;
    /**
     * Counts AI decisions without digging progress. Each decision adds one, and a stage 5 dig step
     * or an upward target in the looser rules resets it to 0. Values of 30 or more switch
     * decideMovement to its looser rules, values above 80 force a recall, and a recall sets it to
     * -40.
     */
    private int idleTicks = 0;
    /**
     * Earliest currentTime at which updateAi runs decideMovement again. It starts at 2000, so the
     * first decision waits two seconds of game time.
     */
    private long nextThinkTime = 2000L;
    /**
     * Dig stage length is base / digSpeed ms, so digSpeed 4 gives 1200 / 4 = 300 ms for a normal
     * stage. Timed boosts add to it and are subtracted when they expire, while buffs add to it for
     * good.
     */
    protected float digSpeed;
    /**
     * Set when update starts the automatic forward step over open ground. A later tick clears it
     * with speed 0 once the miner is airborne, inactive, or over a solid, ladder or bridge tile.
     */
    private boolean idleMove;
    /**
     * Spawn tile. The deposit strip is row spawnY, columns spawnX to spawnX + 3: updateAi deposits
     * items there, and ability 9 is refused there.
     */
    private float spawnX;
    private float spawnY;
    /**
     * Position in tile units; Math.round of each gives the tile. The constructor replaces these
     * defaults with the spawn point.
     */
    protected float posX = 4.0F;
    protected float posY = 2.0F;
    /**
     * Key under which depositInventory banks value with OreInventory.
     */
    private int index;
    /**
     * Set once by takeDamage. respawnReady becomes true respawnSeconds after deathTime.
     */
    private boolean dead;
    private long deathTime;
    private boolean respawnReady;
    /**
     * Ticks after a jump ends or hits a ceiling during which the fall-at-tile-centre check is
     * skipped. It is set to 14 and counted down each tick.
     */
    protected int landCooldown = 0;
    protected int maxHealth;
    private boolean held;
    private float health;
    /**
     * Ticks spent airborne outside the rising phase. Landing with more than 16 deals damage unless
     * ability 6 is held, and with ability 6 more than 11 switches to a fast fall. A jump's end
     * sets it to 3 when ability 6 is absent.
     */
    private int fallDistance = 0;
    /**
     * Stored from the constructor and returned by isAi. When false, update applies the automatic
     * forward step and the ability 15 ore chance. When true, a target lost on the miner's row
     * resumes the walk, and one lost directly above requests a ladder.
     */
    private boolean playerControlled;
    /**
     * Seconds before specialReady returns after a class ability; from the "racialCD" stat.
     */
    protected int racialCooldown;
    /**
     * Three slots of ability ids, with 0 meaning empty. abilityUsedTime, abilityCooldowns and
     * abilityReady are indexed by id, so any id placed in a slot must be below 21.
     */
    private int[] abilities;
    private long[] abilityUsedTime;
    private int[] abilityCooldowns;
    private boolean[] abilityReady;
    /**
     * Seconds from death until respawnReady is set.
     */
    private int respawnSeconds = 5;
    /**
     * Amount ability 3 added to digSpeed, removed 10 s after that ability's last use.
     */
    private int speedBoostAmount = 0;
    /**
     * Uses left for returnToMine, added one at a time by addCharge.
     */
    private int charges;
    private boolean speedBoostActive;
    /**
     * Set when a recall starts with items aboard and cleared when they are deposited. While it is
     * set, the low-health rest and the automatic return are skipped.
     */
    private boolean returning;
    /**
     * Set while waiting beside a kind 13 target. When that target is dropped on the miner's row,
     * the flag is consumed instead of restarting the walk.
     */
    private boolean waitingAtBlock;
    /**
     * Set by setTarget on null or while inactive. The next active update then clears target,
     * walking, speed and digStage together.
     */
    private boolean targetLost;
    private boolean placeSkip;
    /**
     * Set when falling with ability 6 after more than 11 falling ticks, which pins verticalSpeed
     * at 0.6; cleared on landing. handleInput accepts a walk during a fast fall.
     */
    private boolean fastFalling;
    /**
     * Rises by one per grounded tick up to 20 and falls by one per airborne tick toward 0.
     */
    private int groundTime;
    /**
     * Dig boost from kind 20 nodes. digBoostAmount is the total added to digSpeed, removed 10 s
     * after digBoostStart, and a repeat during the boost adds 4 more and restarts the timer.
     */
    private boolean digBoostActive;
    private int digBoostAmount;
    private long digBoostStart;
    /**
     * Anchor of the target, copied in setTarget. Reach and steering checks use these copies, and
     * they locate the grid cell compared against target.
     */
    private int targetTileX;
    private int targetTileY;
    /**
     * Reset to 0 by startFalling and counted up to 5. Ladder and bridge tiles can stop a fall only
     * once it reaches 5, so a drop through one is not caught by that same tile.
     */
    private int landingTicks;

    /**
     * @return the teleportReady
     */
    public boolean isTeleportReady() {
        return teleportReady;
    }

    /**
     * @return the recallReady
     */
    public boolean isTeleportDone() {
        // True once the last teleport has finished and twice its duration has passed; false from
        // the moment any teleport starts.
        return recallReady;
    }

    /**
     * @return the health
     */
    public float getHealth() {
        return health;
    }

    /**
     * @return the inventory
     */
    public int[] getInventory() {
        // Returns the array itself, so writes by the caller change this miner's counts directly.
        return inventory;
    }

    /**
     * @return the held
     */
    public boolean hasDroppedGems() {
        return held;
    }

    /**
     * @return the fallDistance
     */
    public int getFallDistance() {
        return fallDistance;
    }

    /**
     * @return the abilities
     */
    public int[] getAbilities() {
        return abilities;
    }

    /**
     * @return the abilityUsedTime
     */
    public long[] getAbilityUsedTime() {
        return abilityUsedTime;
    }

    /**
     * @return the abilityCooldowns
     */
    public int[] getAbilityCooldowns() {
        return abilityCooldowns;
    }

    /**
     * @return the abilityReady
     */
    public boolean[] getAbilityReady() {
        return abilityReady;
    }

    /**
     * @return the tileX
     */
    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public boolean isDigBoosted() {
        // True while either the ability 3 boost or the kind 20 dig boost is raising digSpeed.
        return speedBoostActive || digBoostActive;
    }

    public int getWalkFrame() {
        return swingCount;
    }

    /**
     * @return the returnX
     */
    public float getReturnX() {
        return returnX;
    }

    /**
     * @return the returnY
     */
    public float getReturnY() {
        return returnY;
    }

    /**
     * @return the digStage
     */
    public int getDigStage() {
        return digStage;
    }

    /**
     * @return the movingDown
     */
    public boolean isDiggingDown() {
        return movingDown;
    }

    public long getLastSpecialTime() {
        return lastSpecialTime;
    }

    public boolean isSpecialReady() {
        return specialReady;
    }

    public int getPendingAbility() {
        return pendingAbility;
    }

    /**
     * @return the playerControlled
     */
    public boolean isAi() {
        // Returns playerControlled as passed to the constructor.
        return playerControlled;
    }

    /**
     * @return the hasPlacedBlock
     */
    public boolean isClimbing() {
        // Returns hasPlacedBlock, which stays true while the ladder from placeLadder remains
        // tracked.
        return hasPlacedBlock;
    }

    /**
     * @return the target
     */
    public MineralNode getTarget() {
        return target;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    public boolean canReturn() {
        // Both coordinates must be nonzero. 0 is also their starting value, before any recallHome.
        return recallTileX != 0 && recallTileY != 0;
    }

    /**
     * Builds a miner at the spawn point with full health, empty inventory and empty ability slots.
     * Stats come from StatTable's map for type, and each lookup expects an Integer under its key.
     * The game's current level must be readable, since it scales capacity, digSpeed and the
     * decision interval.
     */
    public Miner(int type, float spawnX, float spawnY, boolean playerControlled, int index) {

        this.index = index;
        this.type = type;
        // Stats are looked up by miner type. maxHP is stored in tenths, so a table value of 30 gives
        // maxHealth 300.
        this.maxHealth = ((Integer) ((Map) StatTable.getInstance().getStatsByType().get(type)).get("maxHP")).intValue() * 10;
        this.regenSpeed = (Integer) ((Map) StatTable.getInstance().getStatsByType().get(type)).get("regenSpeed");
        // The Integer is widened to float here, so later boosts of 4 or 6 and the divisions by
        // digSpeed work in float.
        this.digSpeed = ((Integer) ((Map) StatTable.getInstance().getStatsByType().get(type)).get("digSpeed")).intValue();
        this.capacity = (Integer) ((Map) StatTable.getInstance().getStatsByType().get(type)).get("capacity");
        this.teleportCooldown = (Integer) ((Map) StatTable.getInstance().getStatsByType().get(type)).get("teleportCD");
        this.racialCooldown = (Integer) ((Map) StatTable.getInstance().getStatsByType().get(type)).get("racialCD");
        // Seven slots, so a drop's type can index it directly; slot 0 lies outside the counted
        // range 1-6.
        this.inventory = new int[7];
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.posX = spawnX;
        this.posY = spawnY;
        this.tileX = Math.round(posX);
        this.tileY = Math.round(posY);
        this.health = this.maxHealth;
        this.playerControlled = playerControlled;
        this.abilities = new int[3];
        // Sized 21 so ids 0 to 20 can index them. An id left with cooldown 0 is not re-readied by
        // update once spent.
        this.abilityUsedTime = new long[21];
        this.abilityCooldowns = new int[21];
        this.abilityReady = new boolean[21];

        // Cooldowns in seconds per ability id
        this.abilityCooldowns[2] = 60;
        this.abilityCooldowns[1] = 30;
        this.abilityCooldowns[5] = 90;
        this.abilityCooldowns[3] = 60;
        this.abilityCooldowns[11] = 90;
        this.abilityCooldowns[9] = 30;
        this.abilityCooldowns[19] = 180;
        this.abilityCooldowns[13] = 60;
        this.abilityCooldowns[14] = 300;
        this.abilityCooldowns[7] = 60;
        this.abilityCooldowns[10] = 30;
        this.abilityReady[2] = true;
        this.abilityReady[1] = true;
        this.abilityReady[5] = true;
        this.abilityReady[3] = true;
        this.abilityReady[11] = true;
        this.abilityReady[9] = true;
        this.abilityReady[19] = true;
        this.abilityReady[13] = true;
        this.abilityReady[14] = true;
        this.abilityReady[7] = true;
        this.abilityReady[10] = true;
        this.abilities[0] = 0;
        this.abilities[1] = 0;
        this.abilities[2] = 0;

        // Level scaling, for example at level 12: capacity + 12/10 = 1, digSpeed + (17/10)*2 = 2,
        // and thinkInterval 1000 - 480 = 520 ms. From level 15 the interval would reach 400 or
        // less and is held at 400.
        int level = Game.getInstance().getState().getLevel();
        capacity += level / 10;
        digSpeed += (level + 5) / 10 * 2;
        thinkInterval = 1000 - (level * 40);
        if (thinkInterval < 400) {
            thinkInterval = 400;
        }
    }

    /**
     * Counts open tiles directly below the node, up to 4, stopping at the first solid one.
     */
    public int countOpenBelow(MineralNode node, MineralNode[][] grid) {

        int col = node.getAnchorX();
        int row = node.getAnchorY();
        int open = 0;

        for (int offset = 1; offset < 5; offset++) {

            // Unlike countOpenAbove, rows are not range-checked here, so the node must lie at
            // least four rows above the grid's last row. For example, open, open, then solid below
            // the node returns 2.
            if (!grid[row + offset][col].isSolid()) {
                open++;
            } else {
                break;
            }
        }

        return open;

    }

    /**
     * Lowers health, and when it reaches 0 either spends ability 14 on a revival or marks the
     * miner dead. Calls made while health is already at or below 0 reach the death branch again,
     * but the dead flag lets it act only once.
     */
    public void takeDamage(float amount) {

        // Ability 4 cuts damage by 20%, so 35 becomes 28.
        if (hasAbility(4)) {
            amount *= 0.8f;
        }
        
        // Recalling or dead miners lose no health, but the check below still looks at the current
        // value.
        if (!isInactive()) {
            health -= amount;
        }

        if (health <= 0) {
            // Revival sets health to 20 and starts a teleport to spawn. The flag returns after the
            // 300 s cooldown set for id 14.
            if (hasAbility(14) && abilityReady[14]) {

                health = 20;
                teleportTo(spawnX, spawnY);
                abilityReady[14] = false;
                abilityUsedTime[14] = currentTime;

            } else if (!dead) {
                // First death: the miner stops, drops its target and falls straight down, and
                // deathTime starts the respawnSeconds countdown in update.
                SoundManager.getInstance().playDong();
                dead = true;
                deathTime = currentTime;
                speed = 0f;
                target = null;
                grounded = true;
                jumping = false;
                verticalDirection = 1;

                // Removing the placed ladder here keeps hasPlacedBlock false while dead.
                if (hasPlacedBlock) {
                    placedBlock.removeLadder();
                    hasPlacedBlock = false;
                }
            }
        }
    }

    /**
     * Starts a 750 ms teleport to (x, y), and update lands the miner there once both teleportStart
     * and recallStart are more than recallDuration old. It is ignored while inactive. Unlike
     * recallHome, it leaves the recall point, recallStart and teleportReady alone.
     */
    public void teleportTo(float x, float y) {

        if (!isInactive()) {

            if (sound) {
                SoundManager.getInstance().playTeleportIn(1.5f);
            }

            recalling = true;
            teleportStart = currentTime;
            speed = 0f;
            verticalSpeed = 0f;
            recallDuration = 750;
            cycleIndex = 0;
            recallReady = false;
            returnX = x;
            returnY = y;
            target = null;
            grounded = true;
            jumping = false;
            verticalDirection = 1;
        }
    }

    /**
     * Turns carried items into a bank value and empties the counted slots. Each item is worth a
     * per-slot base (20, 30, 45, 55, 75 and 100 for slots 1-6) plus hazardLevel. For example,
     * hazardLevel 2 with three items in slot 1 and one in slot 6 gives 3 * 22 + 1 * 102 = 168.
     */
    public void depositInventory(int hazardLevel) {
        
        int value = 0;

            // value based on item type + hazard level
            value += inventory[1] * (hazardLevel + 20);
            value += inventory[2] * (hazardLevel + 30);
            value += inventory[3] * (hazardLevel + 45);
            value += inventory[4] * (hazardLevel + 55);
            value += inventory[5] * (hazardLevel + 75);
            value += inventory[6] * (hazardLevel + 100);

        // A rival (isAi) on level 1 always banks exactly 50, whatever it carries.
        if(isAi() && Game.getInstance().getState().getLevel() == 1) {
            value = 50;
        }

        // Banks the value under this miner's index, then clears slots 1-6; slot 0 is left as it
        // is.
        OreInventory.getInstance().addCount(index, value);
        inventory[1] = 0;
        inventory[2] = 0;
        inventory[3] = 0;
        inventory[4] = 0;
        inventory[5] = 0;
        inventory[6] = 0;
    }

    /**
     * Fires ability 5, 3, 1 or 7 by id when its ready flag is set, then records the use so update
     * can restore it after the cooldown. It does not check that a slot holds the id. updateAi
     * calls it with its walkers list as drops.
     */
    public void useAbility(int ability, CopyOnWriteArrayList drops, MineralNode[][] grid) {

        if (!isInactive()) {
            if (ability == 5 && abilityReady[5]) {

                // Heals half of maxHealth, capped: maxHealth 300 at 200 goes to 350 and is trimmed
                // back to 300. At full health nothing happens and the cooldown is not spent.
                if (health < maxHealth) {

                    health += (maxHealth / 2);
                    if (health > maxHealth) {
                        health -= (health - maxHealth);
                    }
                    abilityReady[5] = false;
                    abilityUsedTime[5] = currentTime;
                }

            } else if (ability == 3 && abilityReady[3]) {
                
                // A boost that is still running has its amount taken back first, so digSpeed
                // carries one +6 from this path at a time.
                if(speedBoostActive) {
                    digSpeed -= speedBoostAmount;
                }
                
                speedBoostAmount = 6;
                digSpeed += speedBoostAmount;
                speedBoostActive = true;
                abilityReady[3] = false;
                abilityUsedTime[3] = currentTime;

            } else if (ability == 1 && abilityReady[1]) {

                // The Walker starts at the miner's position and direction; 12000 is passed through
                // to it.
                drops.add(new Walker(posX, posY, true, direction, 12000));
                abilityReady[1] = false;
                abilityUsedTime[1] = currentTime;

            } else if (ability == 7 && abilityReady[7]) {
                if (recallTileX != 0 && recallTileY != 0) {
                    // Teleport back to the last recall point
                    teleportTo(recallTileX, recallTileY);
                    abilityReady[7] = false;
                    abilityUsedTime[7] = currentTime;
                }
            }
        }
    }

    /**
     * Fires whatever ability id sits in slot abilityIndex (0-2), covering ids 5, 2, 3, 9, 10, 11,
     * 1, 19, 13 and 7. Branches with a placement or effect condition record the use only when it
     * held, so otherwise the ability stays ready. miners is used only by the strike of id 13.
     */
    public void useItem(int abilityIndex, CopyOnWriteArrayList drops, MineralNode[][] grid, Miner[] miners) {

        if (!isInactive()) {

            // Checked apart from the chain below; here id 5 restores health to full rather than by
            // half.
            if (abilities[abilityIndex] == 5 && abilityReady[5]) {
                if (health < maxHealth) {
                    health = maxHealth;
                    abilityReady[5] = false;
                    abilityUsedTime[5] = currentTime;
                }
            }

            // The Bomber is placed on the miner's own tile.
            if (abilities[abilityIndex] == 2 && abilityReady[2]) {

                drops.add(new Bomber(tileX, tileY));
                if (sound) {
                    SoundManager.getInstance().playDynamiteFuse();
                }
                abilityReady[2] = false;
                abilityUsedTime[2] = currentTime;

            } else if (abilities[abilityIndex] == 3 && abilityReady[3]) {

                // Adds 6 to digSpeed; update removes it 10 s after abilityUsedTime[3].
                speedBoostAmount = 6;
                digSpeed += speedBoostAmount;
                speedBoostActive = true;
                abilityReady[3] = false;
                abilityUsedTime[3] = currentTime;

            } else if (abilities[abilityIndex] == 9 && abilityReady[9]) {
                
                // Ladder the open tiles above the miner up to the first solid one, away from the spawn area
                if(grid[tileY + 1][tileX].isSolid() && (tileY != spawnY || (!(tileX >= spawnX) || !(tileX <= spawnX + 3)))) {

                    // Reached only with solid floor under the miner and the miner outside the
                    // deposit strip (row spawnY, columns spawnX to spawnX + 3).
                    int ladders = 0;
                    boolean blocked = false;
                    
                    // Ladders the miner's own tile and up to five above it, stopping at the first
                    // solid tile. The cooldown starts as soon as one tile has a ladder.
                    for(int up = 0; up < 6; up++) {

                        if(!blocked && !grid[tileY - up][tileX].isSolid()) {
                            grid[tileY - up][tileX].addLadder();
                            ladders++;
                        } else {
                            blocked = true;
                        }

                        if(ladders == 1) {
                            abilityReady[9] = false;
                            abilityUsedTime[9] = currentTime;
                        }
                    }
                    
                }
                
            } else if (abilities[abilityIndex] == 10 && abilityReady[10]
                    && !grid[tileY + 1][tileX + direction].isSolid() && grid[tileY + 1][tileX].isSolid()) {

                // Only bridge when a solid tile lies within reach ahead
                boolean groundAhead = false;

                // Facing right from column 10, this checks floor columns 12 to 17. The outer
                // condition already requires the floor tile directly ahead to be open and the
                // miner's own floor to be solid.
                for(int cadd = 2; cadd < 8; cadd++) {
                    if(grid[tileY + 1][tileX + direction * cadd].isSolid()) {
                        groundAhead = true;
                    }
                }

                if(groundAhead) {

                    boolean blocked = false;

                    // Bridges are added from one to six tiles ahead until the first solid floor
                    // tile.
                    for(int cadd = 1; cadd < 7; cadd++) {
                        if(!blocked) {
                            if(!grid[tileY + 1][tileX + direction * cadd].isSolid()) {
                                grid[tileY + 1][tileX + direction * cadd].addBridge();
                            } else {
                                blocked = true;
                            }
                        }
                    }

                    // The entry condition guarantees that the first floor tile ahead is open, so
                    // at least one bridge exists whenever the cooldown starts.
                    abilityReady[10] = false;
                    abilityUsedTime[10] = currentTime;
                }

            } else if (abilities[abilityIndex] == 11 && abilityReady[11]) {

                // Sweeps rows tileY - 3 to tileY + 3 and columns tileX - 5 to tileX + 4 (endCol is
                // exclusive), 70 tiles. Each protected node other than kind 21 is destroyed and
                // grants the same buffs a dig hit on that kind gives in update.
                int minRow = tileY - 3;
                int maxRow = tileY + 3;
                int row = minRow;
                int destroyed = 0;
                boolean sInc = false;
                
                while(row <= maxRow) {
                    
                    int minCol = tileX - 5;
                    int endCol = tileX + 5;
                    int col = minCol;
                    
                    while(col < endCol) {
                        
                        MineralNode currentNode = grid[row][col];
                        // The kind is read before destroy is called, and the switch below uses
                        // that saved value.
                        int kind = currentNode.getType();
                        
                        if(currentNode.isProtected() && currentNode.getType() != 21) {
                            
                            currentNode.destroy();
                            
                        // sInc decides whether the buff sound plays; kinds 29 and 20 leave it
                        // false.
                        sInc = false;
                        switch(kind) {
                            case 22:
                                attackDamage += 3;
                                digSpeed += 2;
                                sInc = true;
                                break;
                            case 23:
                                attackDamage += 6;
                                digSpeed += 2;
                                sInc = true;
                                break;
                            case 24:
                                attackDamage += 9;
                                digSpeed += 2;
                                sInc = true;
                                break;
                            case 25:
                                capacity++;
                                sInc = true;
                                break;
                            case 26:
                                capacity += 2;
                                sInc = true;
                                break;
                            case 27:
                                capacity += 3;
                                sInc = true;
                                break;
                            case 28:
                                regenSpeed += 4;
                                sInc = true;
                                break;
                            case 29:
                                shield += 3;
                                break;
                            case 31:
                                attackDamage += 3;
                                digSpeed += 2;
                                capacity++;
                                regenSpeed += 2;
                                sInc = true;
                                break;
                            case 32:
                                attackDamage += 6;
                                digSpeed += 2;
                                capacity += 2;
                                regenSpeed += 4;
                                sInc = true;
                                break;
                            case 33:
                                attackDamage += 9;
                                digSpeed += 2;
                                capacity += 3;
                                regenSpeed += 6;
                                sInc = true;
                                break;
                            // Dig boost of 4 for 10 s. If one is already running, its amount grows
                            // by 4 and its timer restarts, so two in a row add 8 to digSpeed,
                            // removed together.
                            case 20:
                                
                                if(digBoostActive) {
                                    digBoostAmount += 4;
                                } else {
                                    digBoostAmount = 4;
                                }
                                
                                digSpeed += 4f;
                                digBoostActive = true;
                                digBoostStart = currentTime;
                                
                                break;
                            // Any other protected kind gives no stat change, only the sound.
                            default:
                                sInc = true;
                                break;
                        }
                        
                            if(sInc) {
                                    if(sound) {
                                        SoundManager.getInstance().playBuff();
                                    }
                            }
                            
                            destroyed++;
                        }
                        
                        col++;
                        
                    }
                    row++;
                }
                
                // The sound plays and the cooldown starts only if at least one node was destroyed.
                if(destroyed > 0) {
                    
                    if(sound) {
                        SoundManager.getInstance().playTeleportIn(2f);
                    }
                    
                    abilityReady[11] = false;
                    abilityUsedTime[11] = currentTime;
                }

            } else if (abilities[abilityIndex] == 1 && abilityReady[1]) {

                drops.add(new Walker(posX, posY, true, direction, 12000));
                abilityReady[1] = false;
                abilityUsedTime[1] = currentTime;

            } else if (abilities[abilityIndex] == 19 && abilityReady[19]) {
                
                // Covers a rounded area of 31 tiles: columns tileX - 2 to tileX + 2 on rows tileY
                // - 2 and tileY + 2, and columns tileX - 3 to tileX + 3 on rows tileY - 1 to tileY
                // + 1. startDecay is called on each diggable one.
                boolean btemp = false;
                int ccol = tileX - 2;
                
                while (ccol < tileX + 3) {
                    
                    if(grid[tileY - 2][ccol].isDiggable()) {
                        grid[tileY - 2][ccol].startDecay();
                        btemp = true;
                    }
                    if(grid[tileY + 2][ccol].isDiggable()) {
                        grid[tileY + 2][ccol].startDecay();
                        btemp = true;
                    }
                    
                    ccol++;
                }
                
                ccol = tileX - 3;
                
                while (ccol < tileX + 4) {
                    
                    if(grid[tileY - 1][ccol].isDiggable()) {
                        grid[tileY - 1][ccol].startDecay();
                        btemp = true;
                    }
                    if(grid[tileY][ccol].isDiggable()) {
                        grid[tileY][ccol].startDecay();
                        btemp = true;
                    }
                    if(grid[tileY + 1][ccol].isDiggable()) {
                        grid[tileY + 1][ccol].startDecay();
                        btemp = true;
                    }
                    
                    ccol++;
                }
                
                // Cooldown starts only if at least one diggable tile began decaying.
                if(btemp) {
                    if(sound) {
                        SoundManager.getInstance().playEarthquake();
                    }

                    abilityReady[19] = false;
                    abilityUsedTime[19] = currentTime;
                }
                
            } else if (abilities[abilityIndex] == 13 && abilityReady[13]) {
                
                // Same strike as the type 2 class ability, but for 35 damage; hit decides whether
                // the cooldown starts.
                boolean hit = false;
                for(int i = 0; i < miners.length; i++) {

                    Miner m = miners[i];

                    if(m != this) {

                        // Hit other miners standing right in front
                        if(tileY == m.getTileY()) {
                            // Reach test: another miner on the same tile row whose x lies within
                            // 0.42 of the point 0.40 ahead, which facing right covers posX - 0.02
                            // to posX + 0.82. Every miner in reach is hit, not just the first.
                            if (Math.abs((posX + (0.40 * direction)) - (m.getX())) < 0.42) {
                                m.takeDamage(35);
                                if(sound) {
                                    SoundManager.getInstance().playPunch();
                                }
                                hit = true;
                            }
                        }

                    }

                }
                    
                // Check for destructible nodes in front
                if(grid[tileY][tileX + direction].isDiggable()) {
                    
                    // Only the tile directly ahead is tested for diggable. destroy is called on
                    // the other three (two ahead, and above and below the tile ahead) without a
                    // test.
                    grid[tileY][tileX + direction].destroy();
                    grid[tileY][tileX + ((2 * direction))].destroy();
                    grid[tileY - 1][tileX + direction].destroy();
                    grid[tileY + 1][tileX + direction].destroy();

                    if(sound) {
                        SoundManager.getInstance().playPunch();
                    }
                    
                    hit = true;
                }
                
                // The cooldown starts only if a miner was hit or the tile ahead was diggable.
                if(hit) {
                    abilityReady[13] = false;
                    abilityUsedTime[13] = currentTime;
                }
                
            } else if (abilities[abilityIndex] == 7 && abilityReady[7]) {
                if (recallTileX != 0 && recallTileY != 0) {
                    // Teleport back to the last recall point
                    teleportTo(recallTileX, recallTileY);
                    abilityReady[7] = false;
                    abilityUsedTime[7] = currentTime;
                }
                
            }
        }
    }

    /**
     * Action codes: -1 walks left, 1 walks right, 2 jumps. A walk starts only from speed 0 while
     * grounded or fast falling, and a jump needs ground. Any call that passes the outer check
     * clears pathLost.
     */
    public void handleInput(int action, boolean skipIfTargeted) {

        // Ignored while inactive. When skipIfTargeted is true, input is also ignored while a target
        // exists, so internal jumps never interrupt digging.
        if (!isInactive() && !(target != null && skipIfTargeted)) {

            pathLost = false;

            if (action == -1 && ((speed == 0f && grounded) || (speed == 0f && fastFalling))) {
                direction = -1;
                speed = 0.5f;
            }

            if (action == 1 && ((speed == 0f && grounded) || (speed == 0f && fastFalling))) {
                direction = 1;
                speed = 0.5f;
            }

            if (action == 2 && grounded) {
                // Jump
                if ((Math.abs((tileX - posX)) < 0.25 && speed == 0)) {
                    // Snapping to the tile centre when nearly there and still keeps the jump
                    // within one column.
                    posX = tileX;
                }
                // update counts jumpTime down once per tick while rising 0.12 tiles each tick, so
                // 12 gives about 1.44 tiles unless a ceiling stops it first.
                jumpTime = 12f;
                jumping = true;
            }
        }
    }

    /**
     * Each moving tick adds speed * 0.1 to posX in the facing direction. Walks are requested at
     * 0.5, which the end of the next active tick raises to 0.55.
     */
    protected float speed;
    /**
     * Vertical step per tick is verticalSpeed * 0.1: 1.2 while rising, growing by 0.2 per falling
     * tick to about 5, or pinned at 0.6 during a fast fall.
     */
    protected float verticalSpeed;
    protected float jumpTime;
    /**
     * Copied from update's argument each tick. Sound calls that test it use the latest tick's
     * value, including calls made between ticks.
     */
    private boolean sound;

    /**
     * Decision pass for computer-run miners, called alongside update. It runs decideMovement every
     * thinkInterval ms, deposits items in the spawn strip, rests when hurt, recalls when idle,
     * hurt or full, and returns to the recall point from level 15. It also fires held abilities
     * when their conditions are met. drops goes only to decideMovement, and the abilities that
     * spawn entities receive walkers.
     */
    public void updateAi(CopyOnWriteArrayList drops, CopyOnWriteArrayList walkers, MineralNode[][] grid, Miner[] miners) {

        if (!isInactive()) {

            if (target != null) {

                if(target.getType() != 13) {
                    // While digging a target that is not kind 13, the next decision keeps being
                    // pushed one interval ahead, so decideMovement waits until the target is gone.
                    nextThinkTime = Math.round(currentTime + thinkInterval + (Math.random() * 250));
                }

                if (specialReady && type != 2) {

                    // The AI uses the class ability only after 60 s of game time, with the target
                    // on the miner's own row and solid floor below; type 2 is handled at the end
                    // instead.
                    if (currentTime > 60000) {

                        if (targetTileY == tileY && grid[tileY + 1][tileX].isSolid()) {

                            if(!target.isProtected()) {
                                useClassAbility(grid, walkers, miners);
                            }

                        }

                    }
                }
            }

            if (currentTime > nextThinkTime) {

                nextThinkTime = Math.round(currentTime + thinkInterval + (Math.random() * 250));

                // Prevent get stuck
                decideMovement(grid, drops);

                // Each decision counts as idle until a stage 5 dig step resets the count.
                idleTicks++;

                // Standing in the deposit strip with items deposits them at the current hazard
                // level and ends returning.
                if (tileX >= spawnX && tileX <= spawnX + 3 && tileY == spawnY && getInventoryCount() > 0) {

                    depositInventory(Game.getInstance().getState().getHazardLevel());
                    returning = false;

                    if(sound) {
                        SoundManager.getInstance().playChing();
                    }

                }
            }
        }

        // From here on the checks are not gated by isInactive. useAbility, useItem and recallHome
        // each return without effect while inactive.
        if (health < maxHealth / 2 && (hasAbility(5) && abilityReady[5])) {
            useAbility(5, walkers, grid);
        }

        // Rest: under 40% health, not on a diggable near-lava tile, not returning and grounded,
        // the miner stops and waits (missing health) * (5000 / regenSpeed) ms. The division is
        // integer, so maxHealth 300, health 100 and regenSpeed 10 give 200 * 500 = 100000 ms.
        if ((health < (maxHealth * 0.4f))
                && (!grid[tileY + 1][tileX].isNearLava() || !grid[tileY + 1][tileX].isDiggable()) && !returning
                && grounded) {

            speed = 0f;
            nextThinkTime = currentTime + Math.round((maxHealth - health) * (5000 / regenSpeed));
        }

        // Recall to home base when idle too long, low on health or carrying a full load
        if (((idleTicks > 80) || (health < (maxHealth / 10) * 2) || isInventoryFull() 
                || (type == 2 && abilities[0] == 0 && getInventoryCount() >= 8) || (health < (maxHealth * 0.5f) && grid[tileY + 1][tileX].isNearLava() && grid[tileY + 1][tileX].isDiggable() && !hasAbility(4))) && teleportReady) {

            // The health trigger uses (maxHealth / 10) * 2 in integer maths, so maxHealth 305
            // gives 60. recallHome saves the current tile as the recall point before the checks
            // below read it.
            recallHome();

            if (getInventoryCount() > 0) {
                returning = true;
            }

            // Each recall may grant one ability and, from level 10, adds attack and dig speed for
            // good, so these bonuses accumulate over recalls.
            assignAbility();

            int level = Game.getInstance().getState().getLevel();

            if (level >= 18) {

                attackDamage += 9;
                digSpeed += 2;

            } else if (level >= 10) {

                attackDamage += 6;
                digSpeed += 2;

            }

            // Reads the row under the recall point just saved. A recall forced by idling, or one
            // leaving from a diggable near-lava tile without ability 4, blocks the automatic
            // return below.
            if ((idleTicks > 80) || (grid[recallTileY + 1][recallTileX].isNearLava() && grid[recallTileY + 1][recallTileX].isDiggable() && !hasAbility(4))) {
                recallBlocked = true;
            } else {
                recallBlocked = false;
            }

            // From -40 the miner needs 121 more decisions to pass 80 again, and the 4 s pause
            // covers the teleport.
            idleTicks = -40;
            nextThinkTime = currentTime + 4000;
        }

        // From level 15, an empty-handed miner standing in the deposit strip teleports back to its
        // recall point through ability 7. useAbility checks only the ready flag, so no slot needs
        // to hold id 7.
        if (canReturn()
                && Game.getInstance().getState().getLevel() >= 15
                && !returning
                && !recallBlocked
                && abilityReady[7]
                && getInventoryCount() == 0 
                && tileY == spawnY
                && tileX >= spawnX && tileX <= spawnX + 3) {
            useAbility(7, walkers, grid);
        }

        // The ability 3 boost is used as soon as the miner is swinging at a target.
        if (walking && hasAbility(3) && abilityReady[3]) {
            useAbility(3, walkers, grid);
        }

        // Use walker ability while digging on the same row
        if (target != null && hasAbility(1) && abilityReady[1] && targetTileY == tileY
                && grid[tileY + 1][tileX].isSolid()) {
            useAbility(1, walkers, grid);
        }
        
        if (target != null && hasAbility(19) && abilityReady[19] && targetTileY == tileY && grid[tileY + 1][tileX].isSolid()) {
            // Passes the index of the slot holding 19. hasAbility guarantees that one does, so the
            // fallback index 2 is reached only when slot 2 holds it.
            useItem(abilities[0] == 19 ? 0 : abilities[1] == 19 ? 1 : 2, walkers, grid, miners);
        }

        // Handle boss ability
        if (type == 2 && !isInactive()) {

            // Strike when close to player or enemies
            if (specialReady && currentTime > 60000) {

                    // lastSpecialTime starts at 0, so this window covers game time from 60 s to
                    // 120 s before any strike. Inside it, a type 2 miner strikes only at a miner
                    // in reach and otherwise returns. After it, the strike is used on a dig target
                    // in its row with solid floor below.
                    if (currentTime < lastSpecialTime + 120000) {

                        for(int i = 0; i < miners.length; i++) {

                            Miner m = miners[i];

                            if(m != this) {

                                // Another miner standing right in front
                                if(tileY == m.getTileY()) {
                                    if (Math.abs((posX + (0.40 * direction)) - (m.getX())) < 0.42) {
                                        useClassAbility(grid, walkers, miners);
                                        return;
                                    }
                                }

                            }

                        }

                        return;
                    }
                    
                    if(target != null) {
                        
                        if(targetTileY == tileY && grid[tileY + 1][tileX].isSolid()) {
                            useClassAbility(grid, walkers, miners);
                        }
                        
                    }


            }
        }
    }

    /**
     * Accepts a node only while active, copying its anchor into targetTileX and targetTileY. A
     * null node, or any node while inactive, sets targetLost, and the next active update then
     * clears the current target as well.
     */
    public void setTarget(MineralNode node) {

        if (node != null && !isInactive()) {

            target = node;

            targetTileX = node.getAnchorX();
            targetTileY = node.getAnchorY();

        } else {

            targetLost = true;

        }
    }

    /**
     * @param held the held to set
     */
    public void setDroppedGems(boolean dropped) {
        this.held = dropped;
    }

    /**
     * The miner leaves the ground, stops and drops its target. landingTicks at 0 keeps ladder and
     * bridge tiles from catching it for five ticks.
     */
    public void startFalling(MineralNode[][] grid) {

        // Only a ladder or bridge tile underneath can be dropped through.
        if (grid[tileY + 1][tileX].hasLadder() || grid[tileY + 1][tileX].hasBridge()) {

            // Centring first makes the drop run straight down one column.
            if ((Math.abs((tileX - posX)) < 0.25 && speed == 0) && !isInactive()) {
                posX = tileX;
            }

            landingTicks = 0;
            grounded = false;
            target = null;
            speed = 0f;
        }
    }

    /**
     * Takes at most one item per call from the drops on the miner's tile, and only if hasGem
     * reports true for the tile and the inventory has room. Elements of drops are cast to Digger
     * in the loop, so they must be Diggers.
     */
    public void pickUpItems(MineralNode[][] grid, CopyOnWriteArrayList drops) {

        if (!isInactive() && grid[tileY][tileX].hasGem()) {

            int dropsHere = 0;
            Digger item = null;

            // Counts the drops on this tile; the last match in list order is the one taken.
            for (Digger d : (CopyOnWriteArrayList<Digger>) drops) {
                if (tileX == d.getX() && tileY == d.getRow()) {
                    dropsHere++;
                    item = d;
                }
            }

            if (item != null && !isInventoryFull()) {

                // The drop's type indexes inventory directly, so it must be 0 to 6. A type 0 item
                // is stored but never counted or deposited.
                inventory[item.getType()]++;
                drops.remove(item);

                if(sound) {
                    SoundManager.getInstance().playPickup();
                }

                // The tile's gem flag is cleared only when the item taken was the only one
                // there.
                if (dropsHere == 1) {
                    grid[tileY][tileX].setHasGem(false);
                }
            }
        }
    }

    /**
     * One simulation tick, in order: refresh the clock, escape undiggable solid tiles, collect,
     * steer and dig toward the target. It then applies the jump, landing, wall, ceiling, fall and
     * gravity rules and moves. Last, it expires cooldowns, boosts and teleports, regenerates and
     * animates. While recalling, the movement block is skipped, but the timers at the end still
     * run.
     */
    public void update(MineralNode[][] grid, CopyOnWriteArrayList drops, CopyOnWriteArrayList walkers, boolean sound) {

        this.sound = sound;

        // The clock is taken from OreInventory's game time. Every cooldown and timer compares against
        // it in milliseconds, since second-based values are multiplied by 1000.
        currentTime = OreInventory.getInstance().getTimeMillis();

        // Stuck inside a solid tile that can't be dug: back to spawn
        if (grid[Math.round(posY)][Math.round(posX)].isSolid() && !grid[Math.round(posY)][Math.round(posX)].isDiggable()) {
            // Returning here skips the rest of the tick, timers included, and tileX and tileY are
            // recomputed on the next tick.
            posX = spawnX;
            posY = spawnY;
            return;
        }

        // A collect request from setCollecting is served once, at the start of the next tick.
        if (pathDirty) {
            pickUpItems(grid, drops);
            pathDirty = false;
        }

        // Ends the automatic forward step started below once the miner no longer stands over open
        // space.
        if (idleMove) {
            if (!grounded || isInactive() || grid[tileY + 1][tileX].isSolid() || grid[tileY + 1][tileX].hasLadder() || grid[tileY + 1][tileX].hasBridge()) {
                speed = 0f;
                idleMove = false;
            }
        }

        // The player's own miner standing centred over an open tile is nudged forward. The check above
        // stops it once it leaves the ground or solid floor returns.
        if (!playerControlled && !isInactive() && !grid[tileY + 1][tileX].isSolid() && !grid[tileY + 1][tileX].hasLadder() && !grid[tileY + 1][tileX].hasBridge()) {
            if (Math.abs(tileX - posX) <= 0.25 && grounded) {
                idleMove = true;
                speed = 0.5f;
            }
        }

        // While recalling, tile coordinates, digging and movement are frozen; the teleport itself
        // is completed further down.
        if (!recalling) {

            tileX = Math.round(posX);
            tileY = Math.round(posY);

            // Standing on a hidden active tile hurts unless protected
            if (grid[tileY + 1][tileX].isNearLava() && grid[tileY + 1][tileX].isDiggable()
                    && !hasAbility(4)) {
                // 0.15 damage per tick, 9 over 60 ticks, and ability 4 is queued for the next
                // recall.
                takeDamage(0.15f);
                pendingAbility = 4;
            }

            // The placed block is released once the miner is neither on nor above a ladder tile.
            if (hasPlacedBlock && !grid[tileY + 1][tileX].hasLadder() && !grid[tileY][tileX].hasLadder()) {
                placedBlock.removeLadder();
                hasPlacedBlock = false;
            }

            // The bridge is taken back as soon as the miner no longer stands above a bridge tile.
            if (hasSupport && !grid[tileY + 1][tileX].hasBridge()) {
                support.removeBridge();
                hasSupport = false;
            }

            // placeSkip cancels exactly one queued placement.
            if (placeNext) {
                if (placeSkip) {
                    placeSkip = false;
                    placeNext = false;
                } else {
                    placeLadder(grid);
                    placeNext = false;
                }
            }

            if (targetLost) {
                target = null;
                walking = false;
                speed = 0f;
                digStage = 0;
                targetLost = false;
            }

            // Runs while swinging, or while a target exists whose anchor cell is not null.
            if (walking || (target != null && grid[target.getAnchorY()][target.getAnchorX()] != null)) {

                // Drop the target once its tile is no longer solid or it is out of reach. Out of
                // reach means a different row with any column offset, more than one column away,
                // more than one row away on another row, or more than two rows away.
                if (!grid[targetTileY][targetTileX].isSolid() || (targetTileY != tileY && Math.abs(tileX - targetTileX) > 0) || Math.abs(tileX - targetTileX) > 1 || (targetTileY != tileY && Math.abs(tileY - targetTileY) > 1) || Math.abs(tileY - targetTileY) > 2) {

                    // A rival (playerControlled is true for rivals) whose target sits directly above it and is
                    // already open places a block on the next tick, so it can climb instead. Thinking is
                    // held for 300 ms meanwhile.
                    if (targetTileY == tileY - 1 && playerControlled && !grid[targetTileY][targetTileX].isSolid() && targetTileX == tileX) {
                        placeNext = true;
                        nextThinkTime = currentTime + 300;
                    } else if (targetTileY == tileY && playerControlled) {

                        // A kind 13 wait is consumed here instead of resuming the walk.
                        if (!waitingAtBlock) {
                            speed = 0.5f;
                        } else {
                            waitingAtBlock = false;
                        }
                    }
                    walking = false;
                    target = null;
                    // Speed is zeroed when this 20-tick timer runs out, unless something clears
                    // pathLost first.
                    pathLostTimer = 20;
                    pathLost = true;
                    digStage = 0;
                }

                if (target != null && grid[target.getAnchorY()][target.getAnchorX()] != null) {
                    // A different node now occupies the target's anchor, such as a gem placed by
                    // spawnOre or useClassAbility, so the stale reference is dropped.
                    if (grid[target.getAnchorY()][target.getAnchorX()] != target) {
                        walking = false;
                        target = null;
                        pathLostTimer = 20;
                        pathLost = true;
                    } else {

                        pathLost = false;

                        if (grounded) {

                            boolean reachedTarget = false;

                            // On the same row the miner stops within one tile. With target column
                            // 8 and posX 6.5 it walks right, since 8 > 7.5, and it counts as
                            // arrived once posX is 7.0 or more. On another row it walks until
                            // within 0.05 of the target column and snaps to it.
                            if (targetTileY == tileY) {
                                if (targetTileX > posX + 1) {
                                    direction = 1;
                                    speed = 0.5f;
                                } else if (targetTileX < posX - 1) {
                                    direction = -1;
                                    speed = 0.5f;
                                } else {
                                    reachedTarget = true;
                                }
                            } else {
                                // Direction change
                                if (targetTileX > posX) {
                                    direction = 1;
                                    speed = 0.5f;
                                } else if (targetTileX < posX) {
                                    direction = -1;
                                    speed = 0.5f;
                                }

                                // Reached target
                                if (Math.abs((targetTileX - posX)) < 0.05) {
                                    posX = tileX;
                                    speed = 0f;

                                    reachedTarget = true;
                                }
                            }

                            if (reachedTarget) {

                                // A target above is not dug by swinging; plantBomb is called on it
                                // once.
                                if (targetTileY < tileY) {
                                    // Target is above: start it
                                    if (target != null && !target.hasBomb()) {
                                        target.plantBomb();
                                    }
                                } else {
                                    // Target level with or below the miner: swing at it, with
                                    // movingDown telling which.
                                    walking = true;
                                    if (targetTileY > tileY) {
                                        movingDown = true;
                                    } else {
                                        movingDown = false;
                                    }

                                    // Stages 0-3 and 5 last 1200 / digSpeed ms and stage 4 lasts
                                    // 600 / digSpeed. With digSpeed 6, a full cycle is 4 * 200 +
                                    // 100 + 200 = 1100 ms per hit.
                                    if (digStage != 4) {
                                        int base = 1200;
                                        // Faster diggers swing more often
                                        float digTime = base / digSpeed;
                                        if (currentTime >= digTime + lastDigTime) {
                                            // Attack/Damage handled by stage 5
                                            if (digStage == 5) {
                                                // A stage 5 step resets the idle count, keeping
                                                // updateAi from recalling while digging progresses.
                                                idleTicks = 0;
                                                
                                                if(hasAbility(12) && target != null) {
                                                    // Ability 12 raises richness by 0.025 while it is
                                                    // below 0.1. Writing through the grid cell reaches
                                                    // the target itself, because the check above matched
                                                    // that cell to target.
                                                    float bonusV = target.getRichness();
                                                    // Raise a small bonus value
                                                    if(bonusV < 0.1) {
                                                        grid[targetTileY][targetTileX].setRichness(bonusV + 0.025f);
                                                    }
                                                }
                                                
                                                if (target != null) {

                                                    // Marks an instant break, which also keeps the
                                                    // shield from being spent on this hit.
                                                    boolean destroy = false;

                                                    // These kinds break at once with ability 8
                                                    if (hasAbility(8) && (target.getType() == 15
                                                            || target.getType() == 16
                                                            || target.getType() == 17
                                                            || target.getType() == 18
                                                            || target.getType() == 19
                                                            || target.getType() == 40)) {
                                                        target.destroy();
                                                        if (sound) {
                                                            SoundManager.getInstance().playBoom(0.4f, 0.8f);
                                                        }
                                                        destroy = true;
                                                    }

                                                    // With shield charges left, the hit destroys the
                                                    // target and spends one charge.
                                                    if (shield > 0 && !destroy) {
                                                        target.destroy();
                                                        shield--;
                                                        if (sound) {
                                                            SoundManager.getInstance().playBoom(0.4f, 0.8f);
                                                        }
                                                    } else {

                                                        if (!destroy) {
                                                            // Each matching ability adds another hit of the same
                                                            // size, so attackDamage 40 with ability 16 against
                                                            // kind 3 deals 80.
                                                            target.takeDamage(attackDamage);
                                                            if (hasAbility(16) && (target.getType() == 3 || target.getType() == 5)) {
                                                                target.takeDamage(attackDamage);
                                                            }

                                                            if (hasAbility(17) && (target.getType() == 4 || target.getType() == 9 || target.getType() == 10)) {
                                                                target.takeDamage(attackDamage);
                                                            }

                                                            if (hasAbility(18) && (target.getType() == 6 || target.getType() == 12)) {
                                                                target.takeDamage(attackDamage);
                                                            }
                                                            if (sound) {

                                                                if (target.getType() == 13) {
                                                                    SoundManager.getInstance().playDynamiteFuse();
                                                                } else {
                                                                    SoundManager.getInstance().playDig();
                                                                }

                                                            }
                                                        }
                                                    }
                                                }

                                                if (target != null && target.isProtected()) {

                                                    // This runs after the hit whenever the target still
                                                    // reports protected. Kinds 29, 21 and 20 give no buff
                                                    // sound.
                                                    boolean hardenedTest = true;
                                                    // Kinds and gains match ability 11's table in
                                                    // useItem. Kind 21 calls spawnOre here; the sweep in
                                                    // useItem skips kind 21.
                                                    switch(target.getType()) {
                                                        case 22:
                                                            attackDamage += 3;
                                                            digSpeed += 2;
                                                            break;
                                                        case 23:
                                                            attackDamage += 6;
                                                            digSpeed += 2;
                                                            break;
                                                        case 24:
                                                            attackDamage += 9;
                                                            digSpeed += 2;
                                                            break;
                                                        case 25:
                                                            capacity++;
                                                            break;
                                                        case 26:
                                                            capacity += 2;
                                                            break;
                                                        case 27:
                                                            capacity += 3;
                                                            break;
                                                        case 28:
                                                            regenSpeed += 4;
                                                            break;
                                                        case 29:
                                                            shield += 3;
                                                            hardenedTest = false;
                                                            break;
                                                        case 33:
                                                            attackDamage += 9;
                                                            digSpeed += 2;
                                                            capacity += 3;
                                                            regenSpeed += 6;
                                                            break;
                                                        case 31:
                                                            attackDamage += 3;
                                                            digSpeed += 2;
                                                            capacity++;
                                                            regenSpeed += 2;
                                                            break;
                                                        case 32:
                                                            attackDamage += 6;
                                                            digSpeed += 2;
                                                            capacity += 2;
                                                            regenSpeed += 4;
                                                            break;
                                                        case 21:
                                                            // Spawn Random ores within area
                                                            spawnOre(grid);
                                                            hardenedTest = false;
                                                            break;
                                                        case 20:
                                                            
                                                            if(digBoostActive) {
                                                                digBoostAmount += 4;
                                                            } else {
                                                                digBoostAmount = 4;
                                                            }
                                                            
                                                            digSpeed += 4f;
                                                            digBoostActive = true;
                                                            digBoostStart = currentTime;
                                                            hardenedTest = false;
                                                            break;
                                                    }
                                                    
                                                    if(hardenedTest) {
                                                        
                                                        if(sound) {
                                                            SoundManager.getInstance().playBuff();
                                                        }
                                                        
                                                    }
                                                }
                                            }
                                            // The stage advances after the hit too; a value of 6
                                            // wraps to 0 below and starts the next cycle.
                                            digStage++;
                                            lastDigTime = currentTime;
                                        }
                                        if (digStage > 5) {
                                            digStage = 0;
                                        }
                                    } else {
                                        int base = 600;
                                        // Faster diggers swing more often
                                        float digTime = base / digSpeed;
                                        if (currentTime >= digTime + lastDigTime) {
                                            digStage++;
                                            lastDigTime = currentTime;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A dead miner stops walking and keeps falling until its posY lands exactly on its
            // tile row.
            if (dead) {
                speed = 0f;
                movingHorizontally = false;

                if (posY != tileY) {
                    verticalDirection = 1;
                    grounded = false;
                    jumping = false;
                    movingVertically = true;

                }
            }

            if (jumping) {
                grounded = false;
                verticalDirection = -1; // Jumping up so moving is negative
                verticalSpeed = 1.2f;
                // Rising lasts until jumpTime drops below 0. Then the miner turns to fall with
                // landCooldown 14, and with fallDistance 3 when ability 6 is absent.
                jumpTime--;

                if (jumpTime < 0) {
                    verticalDirection = 1;
                    jumping = false;
                    landCooldown = 14;
                    if (!hasAbility(6)) {
                        fallDistance = 3;
                    }
                }
            }

            // Lands when falling, when this tick's step would cross the tile row, and when solid
            // floor lies under either edge (posX ± 0.49). A ladder or bridge under either edge
            // also counts, but only once landingTicks has reached 5.
            if (verticalDirection == 1 && !grounded && ((posY - 0.2f) < tileY && (posY + (verticalSpeed * 0.1f)) > tileY) && (grid[tileY + 1][Math.round(posX + 0.49f)].isSolid() || grid[tileY + 1][Math.round(posX - 0.49f)].isSolid()
                    || (grid[tileY + 1][Math.round(posX - 0.49f)].hasLadder() && landingTicks == 5) || (grid[tileY + 1][Math.round(posX + 0.49f)].hasLadder() && landingTicks == 5)
                    || (grid[tileY + 1][Math.round(posX - 0.49f)].hasBridge() && landingTicks == 5) || (grid[tileY + 1][Math.round(posX + 0.49f)].hasBridge() && landingTicks == 5))) {

                grounded = true;
                fastFalling = false;

                boolean jump = false;

                // Fall damage is (fallDistance - 16) * maxHealth / 10.5, so maxHealth 300 after 20
                // falling ticks takes 4 * 28.57, about 114. A floor with background 13 triggers a
                // jump instead.
                if (fallDistance > 16 && !hasAbility(6)) {
                    // Do damage, has impacted with ground
                    if (grid[tileY + 1][tileX].getBackground() != 13) {
                        takeDamage(((fallDistance - 16) * (maxHealth / 10.5f)));
                        pendingAbility = 6;
                    } else {
                        jump = true;
                    }
                }

                fallDistance = 0;
                verticalSpeed = 0f;

                // posY snaps to the row, so later row checks see the exact tile.
                posY = tileY;

                pathLost = false;

                // handleInput's target guard skips this bounce while a target exists.
                if (jump) {
                    handleInput(2, true);
                }

            }

            // This tick's step would cross the tile centre. If the tile below is open (not solid,
            // no ladder or bridge), the miner snaps to the centre and falls, except while jumping,
            // within landCooldown, or fast falling. Math.round(posY + 0.5) is the row below when
            // posY is whole.
            if ((posX <= tileX && (posX + (speed * 0.1f)) >= tileX) || (posX >= tileX && (posX - (speed * 0.1f)) <= tileX)) {
                if (!grid[Math.round(posY + 0.5f)][tileX].isSolid() && !grid[Math.round(posY + 0.5f)][tileX].hasLadder() && !grid[Math.round(posY + 0.5f)][tileX].hasBridge() && !jumping
                        && landCooldown < 1 && !fastFalling) {

                    posX += (tileX - posX);
                    grounded = false;
                    verticalDirection = 1;
                    movingHorizontally = false;
                }
            }

            if (direction == 1 && (posX <= tileX && (posX + (speed * 0.1f)) >= tileX)) {

                // Wall on the right: the miner stops centred, and the 4-tick pathLost timer then
                // zeroes speed.
                if (grid[tileY][tileX + 1].isSolid()) {
                    movingHorizontally = false;
                    posX = tileX;

                    if (!pathLost && grounded) {
                        pathLost = true;
                        pathLostTimer = 4;
                    }
                }

            }

            // Same wall handling for the left side.
            if (direction == -1 && (posX >= tileX && (posX - (speed * 0.1f)) <= tileX)) {

                if (grid[tileY][tileX - 1].isSolid()) {
                    posX = tileX;
                    movingHorizontally = false;

                    if (!pathLost && grounded) {
                        pathLost = true;
                        pathLostTimer = 4;
                    }
                }

            }

            // Check ceiling
            if (jumping && ((posY + 0.9f) > tileY && (posY - (verticalSpeed * 0.1f)) < tileY) && (grid[tileY - 1][Math.round(posX + 0.49f)].isSolid() || grid[tileY - 1][Math.round(posX - 0.49f)].isSolid())) {

                // A ceiling ends the rise early. 0.1 starts the fall slowly, and landCooldown 14
                // applies as after a normal jump.
                verticalDirection = 1;
                jumping = false;
                posY = tileY;
                verticalSpeed = 0.1f;
                landCooldown = 14;

            }

            // Walking off blocks
            if (grounded && !grid[Math.round(posY + 1f)][Math.round(posX + 0.49f)].isSolid() && !grid[Math.round(posY + 1f)][Math.round(posX - 0.49f)].isSolid()
                    && !grid[Math.round(posY + 1f)][Math.round(posX + 0.49f)].hasLadder() && !grid[Math.round(posY + 1f)][Math.round(posX - 0.49f)].hasLadder()
                    && !grid[Math.round(posY + 1f)][Math.round(posX + 0.49f)].hasBridge() && !grid[Math.round(posY + 1f)][Math.round(posX - 0.49f)].hasBridge()) {
                grounded = false;
                // Move vertical, standard direction is down
                verticalDirection = 1;
            }

            // Check side collision
            // Direction down or up * desired direction of movement causes this
            if (grid[Math.round(posY + (verticalDirection * 0.49f))][Math.round(posX + (direction * 0.49f))].isSolid()) {

                // A solid tile at the diagonal 0.49 tiles toward both the facing and vertical
                // directions snaps the miner onto its tile and stands it there.
                posX = tileX;
                posY = tileY;
                movingHorizontally = false;
                movingVertically = false;
                grounded = true;
                jumping = false;
                verticalSpeed = 0f;
            }

            // A solid tile at the miner's own position is broken rather than left overlapping.
            if (grid[tileY][tileX].isSolid()) {
                grid[tileY][tileX].destroy();
                speed = 0f;
                target = null;
            }

            // Fast fall with the fall-protection ability, otherwise accelerate
            if (verticalDirection == 1 && !grounded && hasAbility(6) && fallDistance > 11) {
                // A fast fall moves a fixed 0.06 tiles per tick.
                verticalSpeed = 0.6f;
                fastFalling = true;
            } else {
                // Gravity in normal falling
                if (verticalDirection == 1 && !grounded && verticalSpeed < 5) {

                    // From rest about 25 ticks reach the cap near 5, a step of about 0.5 tiles per
                    // tick.
                    verticalSpeed += 0.2f;
                }
            }

            if (landCooldown > 0) {
                landCooldown--;
            }

            if (pathLostTimer > 0) {
                pathLostTimer--;
            }

            // Stops the miner once the pathLost timer has run out.
            if (pathLost && pathLostTimer < 1) {
                speed = 0f;
                pathLost = false;
            }

            if (recalling) {
                speed = 0f;
                movingHorizontally = false;
                movingVertically = false;
            }

            // Position moves only here, after every check above has had its chance to cancel the
            // step.
            if (movingHorizontally) {
                posX += speed * direction * 0.1f;
            }
            if (movingVertically) {
                posY += verticalSpeed * verticalDirection * 0.1f;
            }

            // Raises any walk speed below 0.55 to 0.55, so requests of 0.5 become 0.55 after this
            // tick.
            if (speed > 0f && speed < 0.55f) {
                speed = 0.55f;
            }
        }

        // Ability 15 with playerControlled false: a 0.25% chance per tick to place a gem ahead
        // while walking, or along the fall or rise otherwise.
        if (!playerControlled) {
            if (hasAbility(15)) {
                double roll = Math.random();
                if (roll <= 0.0025) {
                    if (speed != 0f) {
                        // Moving sideways
                        spawnOreAhead(grid);
                    } else if (verticalSpeed != 0f) {
                        // Moving vertically
                        spawnOreVertically(grid);
                    }
                }
            }
        }

        // Counted in ticks while airborne and not rising.
        if (!jumping && !grounded) {
            fallDistance++;
        }

        if (grounded && groundTime < 20) {
            groundTime++;
        } else if (groundTime > 0) {
            groundTime--;
        }

        if (shakeActive) {
            shakeTimer++;
        } else {
            shakeTimer = 0;
        }

        if (shakeTimer > 3) {

            if(sound) {
                SoundManager.getInstance().playTeleportOut();
            }

            shakeActive = false;
            shakeTimer = 0;
        }

        // A teleport lands only when both start times are more than recallDuration old. A
        // recallHome at 10000 ms with duration 1000 lands on the first tick after 11000 ms.
        if (recalling) {
            if (currentTime > recallStart + recallDuration && currentTime > teleportStart + recallDuration) {
                posX = returnX;
                posY = returnY;
                recalling = false;
                shakeActive = true;
            }
        } else {
            // recallReady comes back after twice the duration, 2000 ms for recallHome.
            if (!recallReady && currentTime > recallStart + (recallDuration * 2) && currentTime > teleportStart + (recallDuration * 2)) {
                recallReady = true;
            }
        }

        // teleportCooldown 30 frees recallHome 30000 ms after recallStart.
        if (!teleportReady && currentTime > recallStart + (teleportCooldown * 1000)) {
            teleportReady = true;
        }

        if (!specialReady && currentTime > lastSpecialTime + (racialCooldown * 1000)) {
            specialReady = true;
        }

        // Ability reset
        for (int i = 0; i < 21; i++) {
            // Only ids given a cooldown in the constructor are restored. Id 9 used at 50000 ms is
            // ready again on the first tick after 80000 ms.
            if (abilityCooldowns[i] > 0 && currentTime > abilityUsedTime[i] + (abilityCooldowns[i] * 1000)) {
                abilityReady[i] = true;
            }
        }

        // The ability 3 boost lasts 10 s from its last use.
        if (speedBoostActive && currentTime > abilityUsedTime[3] + 10000) {
            digSpeed -= speedBoostAmount;
            speedBoostActive = false;
        }
        
        if (digBoostActive && currentTime > digBoostStart + 10000) {
            digSpeed -= digBoostAmount;
            digBoostActive = false;
        }

        if (health < maxHealth) {
            // regenSpeed 10 gives 0.025 per tick, capped at maxHealth.
            health += (regenSpeed * 0.0025f);
            if (health > maxHealth) {
                health = maxHealth;
            }
        }

        if (grounded && speed != 0f && movingHorizontally) {
            advanceWalkFrame();
        }

        // Landing on ladders and bridges is allowed once this reaches 5.
        if (landingTicks < 5) {
            landingTicks++;
        }

        if (dead && currentTime > deathTime + (respawnSeconds * 1000)) {
            respawnReady = true;
        }

        // Both motion flags are set again for the next tick; that tick's checks clear them
        // wherever a move must not happen.
        movingHorizontally = true;
        movingVertically = true;
    }

    /**
     * Runs the class ability for type. Type 0 turns nearby ore into gem nodes, 1 adds a Hunter, 2
     * strikes ahead and 3 adds an entities Digger. It needs specialReady and an active miner, and
     * types 0 and 2 spend it only when something was affected.
     */
    public void useClassAbility(MineralNode[][] grid, CopyOnWriteArrayList walkers, Miner[] miners) {

        if (!isInactive() && specialReady) {
            if (type == 0) {

                // Convert nearby active ores into gem nodes
                int gnTracker = 0;
                // 50 slots hold the 49 tiles of the 7 by 7 area.
                MineralNode[] gemNodeStorage = new MineralNode[50];

                for (int cadd = -3; cadd <= 3; cadd++) {
                    for (int cadd2 = -3; cadd2 <= 3; cadd2++) {

                        if (grid[tileY + cadd][tileX + cadd2].isDiggable() && grid[tileY + cadd][tileX + cadd2].getRichness() < 1f
                                && grid[tileY + cadd][tileX + cadd2].getType() != 13 && !grid[tileY + cadd][tileX + cadd2].isProtected()) {
                            gemNodeStorage[gnTracker] = grid[tileY + cadd][tileX + cadd2];
                            gnTracker++;
                        }

                    }
                }

                // At least two candidates are needed. More than 16 give two gems and more than 32
                // give three. Picks may repeat, in which case a later gem replaces an earlier one
                // on the same tile.
                if (gnTracker > 1) {
                    Random rand = new Random();
                    int limit = gnTracker > 32 ? 3 : gnTracker > 16 ? 2 : 1;

                    for (int i = 0; i < limit; i++) {
                        double rnd = Math.random();
                        int pick = rand.nextInt(gnTracker);
                        // Kind odds: 10% for 17, 24% for 16, 66% for 15.
                        int kind = rnd >= 0.9 ? 17 : rnd >= 0.66 ? 16 : 15;

                        MineralNode gem = new MineralNode(kind);
                        gem.setAnchorX(gemNodeStorage[pick].getAnchorX());
                        gem.setAnchorY(gemNodeStorage[pick].getAnchorY());
                        gem.setBackground(gemNodeStorage[pick].getBackground());

                        gem.setHealth((gemNodeStorage[pick].getHealth() / gemNodeStorage[pick].getMaxHealth()) * gem.getMaxHealth());
                        grid[gemNodeStorage[pick].getAnchorY()][gemNodeStorage[pick].getAnchorX()] = gem;

                    }

                    if(sound) {
                        SoundManager.getInstance().playGemDropQuiet();
                    }

                    specialReady = false;
                    lastSpecialTime = currentTime;
                }

            } else if (type == 1) {

                // The Hunter starts at posX and the rounded row; the other arguments pass through
                // unchanged.
                walkers.add(new Hunter(posX, Math.round(posY), true, 800, true, 0.95f, 0f, true, true, direction, 1));
                lastSpecialTime = currentTime;
                specialReady = false;

                if(sound) {
                    SoundManager.getInstance().playFireball();
                }

            } else if (type == 2) {

                // Same reach test and tile breaking as id 13 in useItem, with 50 damage per miner
                // hit.
                boolean btemp = false;
                for(int i = 0; i < miners.length; i++) {

                    Miner m = miners[i];

                    if(m != this) {

                        // Hit other miners standing right in front
                        if(tileY == m.getTileY()) {
                            if (Math.abs((posX + (0.40 * direction)) - (m.getX())) < 0.42) {
                                m.takeDamage(50);
                                btemp = true;
                                if(sound) {
                                    SoundManager.getInstance().playPunch();
                                }
                            }
                        }

                    }

                }
                    
                // Check for destructible nodes in front
                if(grid[tileY][tileX + direction].isDiggable()) {
                    
                    grid[tileY][tileX + direction].destroy();
                    grid[tileY][tileX + ((2 * direction))].destroy();
                    grid[tileY - 1][tileX + direction].destroy();
                    grid[tileY + 1][tileX + direction].destroy();
                    btemp = true;

                    if(sound) {
                        SoundManager.getInstance().playPunch();
                    }
                    
                }
                
                if(btemp) {
                    lastSpecialTime = currentTime;
                    specialReady = false;
                }

            } else if (type == 3) {

                // Fully qualified, so it names the entities class rather than the Digger that
                // pickUpItems resolves from this package.
                walkers.add(new uk.ac.norratra.mythic.mining.free.entities.Digger(posX, posY, true, direction, 12000));
                lastSpecialTime = currentTime;
                specialReady = false;
            }
        }

    }

    /**
     * Recalling or dead. Many actions check it and return without effect, and update skips
     * movement while recalling.
     */
    public boolean isInactive() {
        return recalling || dead;
    }

    /**
     * @return the charges
     */
    public int getReturnCharges() {
        return charges;
    }

    public void addCharge() {
        charges++;
    }

    // Spends a charge to teleport back to the last recall point
    public void returnToMine() {

        // Same teleport setup as teleportTo, aimed at the recall point and paid for with one
        // charge. Nothing happens without a recall point or a charge, or while inactive.
        if (recallTileX != 0 && recallTileY != 0 && charges > 0 && !isInactive()) {

            if (sound) {
                SoundManager.getInstance().playTeleportIn(1.5f);
            }

            recalling = true;
            teleportStart = currentTime;
            speed = 0f;
            verticalSpeed = 0f;
            recallDuration = 750;
            cycleIndex = 0;
            recallReady = false;
            returnX = recallTileX;
            returnY = recallTileY;
            target = null;
            grounded = true;
            jumping = false;
            verticalDirection = 1;
            charges--;
        }
    }

    /**
     * @return the shield
     */
    public int getDestroyerCharges() {
        return shield;
    }

    /**
     * Counts open tiles above the node, up to 4, stopping at the first solid one. Rows above the
     * top of the grid are skipped and add nothing.
     */
    public int countOpenAbove(MineralNode node, MineralNode[][] grid) {

        int col = node.getAnchorX();
        int row = node.getAnchorY();
        int open = 0;

        for (int offset = 1; offset < 5; offset++) {

            if (row - offset >= 0) {
                if (!grid[row - offset][col].isSolid()) {
                    open++;
                } else {
                    break;
                }
            }
        }

        return open;
    }

    /**
     * Starts a 1000 ms teleport to spawn. It records the current tile as the recall point used by
     * ability 7 and returnToMine. It also sets recallStart, which gates both teleportReady and the
     * landing of this teleport.
     */
    public void recallHome() {

        if (!isInactive()) {

            if (sound) {
                SoundManager.getInstance().playTeleportIn(1.0f);
            }

            recallTileX = tileX;
            recallTileY = tileY;
            recalling = true;
            recallStart = currentTime;
            teleportReady = false;
            idleMove = false;
            speed = 0f;
            verticalSpeed = 0f;
            recallDuration = 1000;
            cycleIndex = 0;
            recallReady = false;
            returnX = spawnX;
            returnY = spawnY;
            target = null;
            grounded = true;
            jumping = false;
            verticalDirection = 1;
        }
    }

    public void setSpeed(float f) {
        speed = f;
    }

    /**
     * Collect request, set through setCollecting and read by isCollecting; update serves it once.
     */
    private boolean pathDirty;

    /**
     * @param collecting whether the next update picks up an item on this tile
     */
    public void setCollecting(boolean collecting) {
        this.pathDirty = collecting;
    }

    public boolean isCollecting() {
        return pathDirty;
    }

    /**
     * Empty slots hold 0, so hasAbility(0) is true whenever a slot is free.
     */
    public boolean hasAbility(int ability) {
        return (abilities[0] == ability || abilities[1] == ability || abilities[2] == ability);
    }

    /**
     * Replaces one random candidate in the three rows around the miner, over its own column and
     * the next one ahead, with a new node of kind 15, 16 or 17. Candidates are diggable, below
     * richness 1, not kind 13, unprotected, at full health and without a bomb. At most six exist,
     * matching the storage size.
     */
    public void spawnOreAhead(MineralNode[][] grid) {

        MineralNode[] gemNodeStorage = new MineralNode[6];
        int max = 0;

        if (direction == 1) {

            for (int cadd = -1; cadd <= 1; cadd++) {
                for (int cadd2 = 0; cadd2 <= 1; cadd2++) {
                    if (grid[tileY + cadd][tileX + cadd2].isDiggable() && grid[tileY + cadd][tileX + cadd2].getRichness() < 1f
                            && grid[tileY + cadd][tileX + cadd2].getType() != 13 && !grid[tileY + cadd][tileX + cadd2].isProtected()
                            && grid[tileY + cadd][tileX + cadd2].getHealth() == grid[tileY + cadd][tileX + cadd2].getMaxHealth()
                            && !grid[tileY + cadd][tileX + cadd2].hasBomb()) {
                        gemNodeStorage[max] = grid[tileY + cadd][tileX + cadd2];
                        max++;
                    }
                }
            }
        } else {
            for (int cadd = -1; cadd <= 1; cadd++) {
                for (int cadd2 = -1; cadd2 <= 0; cadd2++) {
                    if (grid[tileY + cadd][tileX + cadd2].isDiggable() && grid[tileY + cadd][tileX + cadd2].getRichness() < 1f
                            && grid[tileY + cadd][tileX + cadd2].getType() != 13 && !grid[tileY + cadd][tileX + cadd2].isProtected()
                            && grid[tileY + cadd][tileX + cadd2].getHealth() == grid[tileY + cadd][tileX + cadd2].getMaxHealth()
                            && !grid[tileY + cadd][tileX + cadd2].hasBomb()) {
                        gemNodeStorage[max] = grid[tileY + cadd][tileX + cadd2];
                        max++;
                    }
                }
            }
        }

        if (max > 0) {
            Random rand = new Random();

            double rnd = Math.random();
            int pick = rand.nextInt(max);
            // Kind odds: 10% for 17, 35% for 16, 55% for 15. Unlike useClassAbility, the new node
            // keeps its own starting health.
            int temp = rnd >= 0.9 ? 17 : rnd >= 0.55 ? 16 : 15;

            MineralNode gem = new MineralNode(temp);
            gem.setAnchorX(gemNodeStorage[pick].getAnchorX());
            gem.setAnchorY(gemNodeStorage[pick].getAnchorY());
            gem.setBackground(gemNodeStorage[pick].getBackground());
            grid[gemNodeStorage[pick].getAnchorY()][gemNodeStorage[pick].getAnchorX()] = gem;
            if(sound) {
                SoundManager.getInstance().playGemDropQuiet();
            }

        }
    }

    /**
     * Picks the next dig target among the four neighbours, or else walks, climbs or drops, then
     * picks up to three items on the tile. Rich neighbours win first in the order above, below,
     * ahead, behind; richness means at least 1, and below, ahead and behind also win when
     * protected. Otherwise the rules depend on idleTicks: under 30 they avoid tiles with open
     * space around them, and from 30 any diggable tile ahead or above will do.
     */
    public void decideMovement(MineralNode[][] grid, CopyOnWriteArrayList drops) {
        // High-value or protected neighbours come first

        pathLost = false;

        // One roll drives every coin flip below.
        double r = Math.random();

        boolean up, forward, down, behind;
        // i is the tile ahead, j above, k below and o behind.
        MineralNode i = grid[tileY][tileX + direction];
        MineralNode j = grid[tileY - 1][tileX];
        MineralNode k = grid[tileY + 1][tileX];
        MineralNode o = grid[tileY][tileX + (direction * -1)];

        up = false;
        forward = false;
        down = false;
        behind = false;

        if(j.isDiggable() && j.getRichness() >= 1f) {

            setTarget(j);
            // Targeting the node above also cancels a queued ladder placement.
            placeSkip = true;
            
        } else if ((k.isDiggable() && k.getRichness() >= 1f) || (k.isDiggable() && k.isProtected())) {

            setTarget(k);
        } else if ((i.isDiggable() && i.getRichness() >= 1f) || (i.isDiggable() && i.isProtected())) {

            setTarget(i);
        } else if ((o.isDiggable() && o.getRichness() >= 1f) || (o.isDiggable() && o.isProtected())) {

            direction *= -1;
            setTarget(o);

        } else {

            if (idleTicks < 30) {

                // Up needs a diggable tile with under two open tiles below it, none above it, and
                // no ladder under the miner; kind 12 qualifies regardless.
                if ((j.isDiggable() && countOpenBelow(j, grid) < 2 && countOpenAbove(j, grid) < 1
                        && !k.hasLadder()) || j.getType() == 12) {
                    up = true;
                }

                // Forward uses the same open-space test without the ladder condition; kind 12 also
                // qualifies.
                if ((i.isDiggable() && countOpenBelow(i, grid) < 2 && countOpenAbove(i, grid) < 1)
                        || i.getType() == 12) {
                    forward = true;
                }

                // Down needs a diggable tile, a solid tile ahead, and fewer than four open tiles
                // directly above and below it, or else kind 12 with the tile ahead not kind 8.
                // This option never picks kind 13.
                if ((k.isDiggable() && i.isSolid() && countOpenBelow(k, grid) + countOpenAbove(k, grid) < 4
                        && k.getType() != 13) || (k.getType() == 12
                        && i.getType() != 8 && k.getType() != 13)) {
                    down = true;
                }

                // Behind uses the same test as up.
                if ((o.isDiggable() && countOpenBelow(o, grid) < 2 && countOpenAbove(o, grid) < 1 && !k.hasLadder())) {
                    behind = true;
                }

                // Pairs are tried before single options, and forward with behind or with down is a
                // coin flip on r.
                if (forward && behind) {
                    if (r <= 0.5) {
                        setTarget(i);
                    } else {
                        direction *= -1;
                        setTarget(o);
                    }
                } else if (forward && down) {
                    if (r >= 0.5) {
                        setTarget(i);
                    } else {
                        setTarget(k);
                    }
                } else if (forward) {
                    // With a bomb on the tile above, the miner turns around instead of digging
                    // ahead.
                    if (!j.hasBomb()) {
                        setTarget(i);
                    } else {
                        direction *= -1;
                    }
                } else if (down) {
                    setTarget(k);
                } else if (up && i.isSolid()) {
                    // Up is taken only when the tile ahead is solid.
                    setTarget(j);
                } else if (k.isDiggable() && idleTicks > 25 && countOpenBelow(k, grid)
                        + countOpenAbove(k, grid) < 4) {
                    // Fallbacks as idleness grows: below after 25 idle decisions when fewer than
                    // four open tiles surround it vertically, or after 10 when both sides are kind
                    // 7. A ladder or bridge below is dropped through.
                    setTarget(k);
                } else if (k.isDiggable() && idleTicks > 10
                        && (i.getType() == 7 && o.getType() == 7)) {
                    setTarget(k);
                } else if (k.hasLadder() || k.hasBridge()) {

                    startFalling(grid);
                }

                // Nothing to dig. Facing a solid tile on the ground, a centred miner places a
                // ladder on the 80% roll when the tiles above and above-ahead are open. Otherwise
                // a centred miner turns and walks back, adding 10 idle decisions on that roll
                // while under 30. Without a wall ahead it walks on.
                if (target == null) {

                    double t2 = Math.random();

                    // Can't target anything
                    if (grid[tileY][tileX + direction].isSolid() && grounded) {
                        if (!grid[Math.round(posY) - 1][Math.round(posX) + direction].isSolid() && posX == tileX && !grid[Math.round(posY) - 1][Math.round(posX)].isSolid() && t2 <= 0.8) {
                            placeLadder(grid);
                            // The 300 ms pause leaves time for the jump that placeLadder requests.
                            nextThinkTime = currentTime + 300;
                        } else if (posX == tileX) {
                            speed = 0.5f;
                            direction *= -1;
                            if(t2 <= 0.8) {
                                if(idleTicks < 30) {
                                    idleTicks += 10;
                                }
                            }
                        }
                    } else {
                        speed = 0.5f;
                    }
                } else {
                    // If target is a time bomb
                    if (target.getType() == 13) {
                        // Kind 13 target: the miner stands still for 4 s and marks the wait, so
                        // the coming loss of that target does not restart the walk.
                        speed = 0f;
                        nextThinkTime = currentTime + 4000;
                        waitingAtBlock = true;
                    }
                }

            } else {
                // From 30 idle decisions any diggable tile above or ahead qualifies, and ahead
                // wins 75% of the time when both do.
                if (j.isDiggable()) {
                    up = true;
                }

                if (i.isDiggable()) {
                    forward = true;
                }

                if (up && forward) {
                    if (r >= 0.25) {
                        setTarget(i);
                    } else {
                        setTarget(j);
                    }
                } else if (forward) {
                    setTarget(i);
                } else if (up) {
                    setTarget(j);
                    // Digging upward resets the idle count.
                    idleTicks = 0;
                } else if (k.isDiggable()) {
                    setTarget(k);
                } else if (!o.isSolid()) {
                    // An open tile behind makes the miner turn around.
                    direction *= -1;
                } else if (k.hasLadder()) {

                    startFalling(grid);
                }

                if (target == null) {

                    double t2 = Math.random();

                    // Can't target anything
                    if (grid[tileY][tileX + direction].isSolid() && grounded) {
                        // Same wall handling as the stricter branch, without the above-ahead check
                        // or the idle increment.
                        if (tileX == posX && !grid[Math.round(posY) - 1][Math.round(posX)].isSolid() && t2 <= 0.8) {
                            placeLadder(grid);
                            nextThinkTime = currentTime + 300;
                        } else if (tileX == posX) {
                            speed = 0.5f;
                            direction *= -1;
                        }
                    } else {
                        speed = 0.5f;
                    }
                }
            }
        }

        // pickUpItems takes at most one item per call, so three calls gather up to three items.
        if (grid[tileY][tileX].hasGem()) {
            pickUpItems(grid, drops);
            pickUpItems(grid, drops);
            pickUpItems(grid, drops);
        }
    }

    /**
     * Falling scans the own and next row, rising scans the own and previous row, three columns
     * each. The candidate rules and odds match spawnOreAhead.
     */
    public void spawnOreVertically(MineralNode[][] grid) {

        int limit = 0;
        MineralNode[] gemNodeStorage = new MineralNode[6];

        // Falling scans the rows at and below the miner, rising the rows at and above
        if (verticalDirection == 1) {
            for (int cadd = 0; cadd <= 1; cadd++) {
                for (int cadd2 = -1; cadd2 <= 1; cadd2++) {
                    if (grid[tileY + cadd][tileX + cadd2].isDiggable() && grid[tileY + cadd][tileX + cadd2].getRichness() < 1f
                            && grid[tileY + cadd][tileX + cadd2].getType() != 13 && !grid[tileY + cadd][tileX + cadd2].isProtected()
                            && grid[tileY + cadd][tileX + cadd2].getHealth() == grid[tileY + cadd][tileX + cadd2].getMaxHealth()
                            && !grid[tileY + cadd][tileX + cadd2].hasBomb()) {
                        gemNodeStorage[limit] = grid[tileY + cadd][tileX + cadd2];
                        limit++;
                    }
                }
            }
        } else {
            for (int cadd = -1; cadd <= 0; cadd++) {
                for (int cadd2 = -1; cadd2 <= 1; cadd2++) {
                    if (grid[tileY + cadd][tileX + cadd2].isDiggable() && grid[tileY + cadd][tileX + cadd2].getRichness() < 1f
                            && grid[tileY + cadd][tileX + cadd2].getType() != 13 && !grid[tileY + cadd][tileX + cadd2].isProtected()
                            && grid[tileY + cadd][tileX + cadd2].getHealth() == grid[tileY + cadd][tileX + cadd2].getMaxHealth()
                            && !grid[tileY + cadd][tileX + cadd2].hasBomb()) {
                        gemNodeStorage[limit] = grid[tileY + cadd][tileX + cadd2];
                        limit++;
                    }
                }
            }
        }

        if (limit > 0) {
            Random rand = new Random();

            double rnd = Math.random();
            int pick = rand.nextInt(limit);
            int kind = rnd >= 0.9 ? 17 : rnd >= 0.55 ? 16 : 15;

            MineralNode gem = new MineralNode(kind);
            gem.setAnchorX(gemNodeStorage[pick].getAnchorX());
            gem.setAnchorY(gemNodeStorage[pick].getAnchorY());
            gem.setBackground(gemNodeStorage[pick].getBackground());
            grid[gemNodeStorage[pick].getAnchorY()][gemNodeStorage[pick].getAnchorX()] = gem;
            if (sound) {
                SoundManager.getInstance().playGemDropQuiet();
            }
        }
    }

    /**
     * Fills the first empty slot, and does nothing when all three are taken. Duplicates are not
     * checked.
     */
    public void addAbility(int ability) {
        if (abilities[0] == 0) {
            abilities[0] = ability;
        } else if (abilities[1] == 0) {
            abilities[1] = ability;
        } else if (abilities[2] == 0) {
            abilities[2] = ability;
        }
    }

    /**
     * Returns the current index, then advances it, so successive calls yield 0, 1, ..., 7, 0.
     */
    public int nextCycleIndex() {
        int cur = cycleIndex;

        cycleIndex++;
        if (cycleIndex > 7) {
            cycleIndex = 0;
        }

        return cur;
    }

    public void setWalkTicks(int step) {
        swingStep = step;
    }

    /**
     * Same candidate scan and gem-count rules as the type 0 class ability over the 7 by 7 area,
     * with kind odds of 10% for 17, 18% for 16 and 72% for 15. update calls it when a dig hit
     * lands on a protected kind 21 target.
     */
    public void spawnOre(MineralNode[][] grid) {
        MineralNode[] spawnNodes = new MineralNode[50];
        int limit = 0;
        for (int cadd = -3; cadd <= 3; cadd++) {
            for (int cadd2 = -3; cadd2 <= 3; cadd2++) {

                if (grid[tileY + cadd][tileX + cadd2].isDiggable() && grid[tileY + cadd][tileX + cadd2].getRichness() < 1f
                        && grid[tileY + cadd][tileX + cadd2].getType() != 13 && !grid[tileY + cadd][tileX + cadd2].isProtected()) {
                    spawnNodes[limit] = grid[tileY + cadd][tileX + cadd2];
                    limit++;
                }

            }
        }

        if (limit > 1) {
            Random rand = new Random();
            int maxSpawnAmount = limit > 32 ? 3 : limit > 16 ? 2 : 1;

            for (int i = 0; i < maxSpawnAmount; i++) {

                double rnd = Math.random();
                int pick = rand.nextInt(limit);
                int kind = rnd >= 0.9 ? 17 : rnd >= 0.72 ? 16 : 15;

                MineralNode gem = new MineralNode(kind);
                gem.setAnchorX(spawnNodes[pick].getAnchorX());
                gem.setAnchorY(spawnNodes[pick].getAnchorY());
                gem.setBackground(spawnNodes[pick].getBackground());

                gem.setHealth((spawnNodes[pick].getHealth() / spawnNodes[pick].getMaxHealth()) * gem.getMaxHealth());
                grid[spawnNodes[pick].getAnchorY()][spawnNodes[pick].getAnchorX()] = gem;

            }

            if (sound) {
                SoundManager.getInstance().playGemDropQuiet();
            }
        }
    }

    public void advanceWalkFrame() {
        // The walk frame (swingCount) steps once every six ticks (swingStep) and wraps through 0-3.
        if (swingStep == 0) {
            swingCount++;

            if (swingCount > 3) {
                swingCount = 0;
            }
        }

        swingStep++;

        if (swingStep > 5) {
            swingStep = 0;
        }
    }

    /**
     * @param direction the direction to set
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Puts a ladder on the miner's own tile when it is grounded and active with open space above,
     * then jumps onto it.
     */
    public void placeLadder(MineralNode[][] grid) {

        if (grounded && !grid[tileY - 1][tileX].isSolid() && !isInactive()) {

            // Only one placed block exists at a time. The jump is requested only if the own tile
            // ends up with a ladder, so the miner lands on it.
            if (!grid[tileY][tileX].hasLadder() && !hasPlacedBlock) {
                grid[tileY][tileX].addLadder();
                hasPlacedBlock = true;
                placedBlock = grid[tileY][tileX];
            }

            if (grid[tileY][tileX].hasLadder()) {
                handleInput(2, true);
                // Speed is zeroed so the jump rises straight up the ladder column.
                speed = 0f;
            }
        }
    }

    /**
     * @param swingCount the swingCount to set
     */
    public void setWalkFrame(int frame) {
        swingCount = frame;
    }

    public void placeBridge(MineralNode[][] grid) {

        // A bridge is added only over a single open tile between two solid floor tiles.
        if (!hasSupport && grounded && !grid[tileY + 1][tileX].isSolid() && grid[tileY + 1][tileX - 1].isSolid()
                && grid[tileY + 1][tileX + 1].isSolid() && !isInactive()) {

            grid[tileY + 1][tileX].addBridge();
            hasSupport = true;
            support = grid[tileY + 1][tileX];

            speed = 0f;
        }
    }

    /**
     * Counts slots 1-6 only; capacity 10 with 10 items is full.
     */
    public boolean isInventoryFull() {
        return (inventory[1] + inventory[2] + inventory[3] + inventory[4]
                + inventory[5] + inventory[6]) >= capacity;
    }

    /**
     * Grants at most one ability per call, or three at once on a first grant from level 15, and
     * does nothing when all slots are full. Order: level defaults for an empty set, then a queued
     * pendingAbility not yet held, then a random pick of 3, 1 or 5.
     */
    public void assignAbility() {
        int ability = 3;
        int filled = 0;

        // Slots fill from index 0 without gaps, so filled is also the index of the first free slot.
        for (int slot = 0; slot < 3; slot++) {
            if (abilities[slot] != 0) {
                filled++;
            }
        }

        if (filled < 3) {

            // First grant from level 15 fills 6, 4 and 3 at once and drops any queued ability.
            if (filled == 0 && Game.getInstance().getState().getLevel() >= 15) {
                abilities[0] = 6;
                abilities[1] = 4;
                abilities[2] = 3;

                pendingAbility = 0;

            } else if (filled == 0 && Game.getInstance().getState().getLevel() >= 5) {

                // First grant from level 5 puts 6 in slot 0 only.
                abilities[0] = 6;
                pendingAbility = 0;

            } else if (pendingAbility != 0 && (!hasAbility(pendingAbility))) {

                abilities[filled] = pendingAbility;
                pendingAbility = 0;

            } else {

                Random rand = new Random();
                int pick = rand.nextInt(3);

                // Each of 3, 1 and 5 has a one in three chance; a pick already held leaves the
                // slots unchanged for this call.
                ability = (pick == 0 ? 3 : (pick == 1 ? 1 : 5));

                // Prevents two of the same ability being assigned
                if (!hasAbility(ability)) {
                    abilities[filled] = ability;
                }

            }
        }
    }

    /**
     * Counts slots holding 0.
     */
    public int countFreeAbilitySlots() {
        int free = abilities[0] == 0 ? 1 : 0;
        free += abilities[1] == 0 ? 1 : 0;
        free += abilities[2] == 0 ? 1 : 0;

        return free;

    }

    /**
     * @return the spawnX
     */
    public float getSpawnX() {
        return spawnX;
    }

    /**
     * @return the spawnY
     */
    public float getSpawnY() {
        return spawnY;
    }

    /**
     * @return the dead
     */
    public boolean isDead() {
        return dead;
    }

    /**
     * @return the respawnReady
     */
    public boolean isRespawnReady() {
        return respawnReady;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the number of carried items
     */
    public int getInventoryCount() {
        return inventory[1] + inventory[2] + inventory[3] + inventory[4]
                + inventory[5] + inventory[6];
    }

    /**
     * Room left: capacity minus the total of slots 1-6.
     */
    public int getFreeCapacity() {
        return capacity - getInventoryCount();
    }

    /**
     * @return the maxHealth
     */
    public int getMaxHealth() {
        return maxHealth;
    }

    /**
     * @return the teleportCooldown
     */
    public int getTeleportCooldown() {
        return teleportCooldown;
    }

    /**
     * @return the racialCooldown
     */
    public int getRacialCooldown() {
        return racialCooldown;
    }

    /**
     * @return the posX
     */
    public float getX() {
        return posX;
    }

    /**
     * @return the posY
     */
    public float getY() {
        return posY;
    }

    /**
     * @return the speed
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * @return the direction
     */
    public int getDirection() {
        return direction;
    }

    /**
     * @return the grounded
     */
    public boolean isOnGround() {
        return grounded;
    }

    /**
     * @return the walking
     */
    public boolean isDigging() {
        return walking;
    }

    /**
     * @return the recalling
     */
    public boolean isTeleportingOut() {
        return recalling;
    }

    /**
     * @return the recallStart
     */
    public long getRecallStart() {
        return recallStart;
    }

}
