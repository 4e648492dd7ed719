/*
 * Builds, on the first getInstance call, a fixed table of base stats for four miner types, in
 * which each type maps six stat names to Integer values. Callers look up a type's map through
 * getStatsByType and then a stat within it, unboxing the Integer themselves.
 */
package uk.ac.norratra.mythic.mining.free.miner;

import java.util.HashMap;
import java.util.Map;

public class StatTable {

    private static StatTable instance = null;
    private HashMap tier0Stats;
    private HashMap tier3Stats;
    private HashMap tier1Stats;
    private HashMap tier2Stats;
    /**
     * Raw types: callers must cast the inner map and its values.
     */
    private Map statsByType = new HashMap();

    protected StatTable() {
        initTables();
    }

    public static StatTable getInstance() {
        if (instance == null) {
            instance = new StatTable();
        }
        return instance;
    }

    private void initTables() {
        tier0Stats = new HashMap();
        tier3Stats = new HashMap();
        tier1Stats = new HashMap();
        tier2Stats = new HashMap();

        // maxHP and teleportCD are equal for every type; the types differ in regenSpeed, digSpeed,
        // capacity and racialCD, with type 0 alone at racialCD 120 and type 3 alone at regenSpeed
        // 18.
        tier0Stats.put("maxHP", 10);
        tier0Stats.put("regenSpeed", 12);
        tier0Stats.put("digSpeed", 17);
        tier0Stats.put("capacity", 8);
        tier0Stats.put("teleportCD", 15);
        tier0Stats.put("racialCD", 120);

        tier3Stats.put("maxHP", 10);
        tier3Stats.put("regenSpeed", 18);
        tier3Stats.put("digSpeed", 16);
        tier3Stats.put("capacity", 8);
        tier3Stats.put("teleportCD", 15);
        tier3Stats.put("racialCD", 60);

        tier1Stats.put("maxHP", 10);
        tier1Stats.put("regenSpeed", 12);
        tier1Stats.put("digSpeed", 16);
        tier1Stats.put("capacity", 9);
        tier1Stats.put("teleportCD", 15);
        tier1Stats.put("racialCD", 60);

        tier2Stats.put("maxHP", 10);
        tier2Stats.put("regenSpeed", 12);
        tier2Stats.put("digSpeed", 15);
        tier2Stats.put("capacity", 10);
        tier2Stats.put("teleportCD", 15);
        tier2Stats.put("racialCD", 60);

        // Keys are Integer miner types 0 to 3, and tierNStats holds type N. Each maps a stat name to
        // an Integer, and an unknown type or stat name gives null.
        statsByType.put(0, tier0Stats);
        statsByType.put(3, tier3Stats);
        statsByType.put(1, tier1Stats);
        statsByType.put(2, tier2Stats);
    }

    public Map getStatsByType() {
        // Returns the live map, so a caller's change affects every later lookup.
        return statsByType;
    }
}
