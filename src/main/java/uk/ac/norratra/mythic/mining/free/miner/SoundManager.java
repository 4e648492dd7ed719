/*
 * Plays the game's sound effects through one SoundPool and its looping music through one
 * MediaPlayer, held in a lazily created singleton. loadSounds must run with sound enabled before
 * any play method, because it creates the pool, the loaded sound IDs and the Random those methods
 * use. Each play method checks only soundEnabled. The enable flags are plain switches read at call
 * time, and release frees both players so loadSounds can build them again.
 */
package uk.ac.norratra.mythic.mining.free.miner;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Random;

import uk.ac.norratra.mythic.mining.free.R;

public class SoundManager {

    private static SoundManager instance = null;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundPool soundPool;

    /**
     * Five dig variants; playDig picks one at random.
     */
    private int[] digSounds;

    /**
     * Three punch variants, indexed by playPunch.
     */
    private int[] punchSounds;

    private int gemDropSound;

    private int teleportInSound;

    private int teleportOutSound;

    private int boomSound;

    private int chingSound;

    private int dingSound;

    private int dongSound;

    private int tunnelerSound;

    private int pickupSound;

    private int tickSound;

    private int tockSound;

    private int earthquakeSound;

    private int fireballSound;

    private int dynamiteFuseSound;

    private int buffSound;

    private int iceSound;

    Random random;

    private MediaPlayer music;

    /**
     * Read by every play method at call time and by loadSounds; turning it off stops new effects
     * but leaves the pool loaded.
     */
    private boolean soundEnabled = true;

    private boolean musicEnabled = true;

    public void playTeleportIn(float rate) {
        if (soundEnabled) {
            // In each play call the arguments are sound ID, left and right volume from 0 to 1,
            // priority 0, loop 0 for a single play, and playback rate.
            soundPool.play(teleportInSound, 0.8f, 0.8f, 0, 0, rate);
        }
    }

    public void playBoom(float volume, float rate) {
        // The caller sets both volume and rate, unlike the fixed-level effects.
        if (soundEnabled) {
            soundPool.play(boomSound, volume, volume, 0, 0, rate);
        }
    }

    /**
     * Only with sound enabled is the previous pool and music released and the effects reloaded.
     * Music is released and created again whenever musicEnabled is set.
     */
    public void loadSounds(Context context) {
        if (soundEnabled) {
            release();
            // Up to 20 effect streams can play at once, mixed on the music audio stream.
            soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
            random = new Random();
            digSounds = new int[5];
            // Each load returns the sound ID later passed to play; loading runs in the background,
            // so a play call made before it finishes may be silent.
            digSounds[0] = soundPool.load(context, R.raw.dig_1, 1);
            digSounds[1] = soundPool.load(context, R.raw.dig_2, 1);
            digSounds[2] = soundPool.load(context, R.raw.dig_3, 1);
            digSounds[3] = soundPool.load(context, R.raw.dig_4, 1);
            digSounds[4] = soundPool.load(context, R.raw.dig_5, 1);

            punchSounds = new int[3];
            punchSounds[0] = soundPool.load(context, R.raw.punch_big, 1);
            punchSounds[1] = soundPool.load(context, R.raw.punch_low, 1);
            punchSounds[2] = soundPool.load(context, R.raw.punch_high, 1);

            gemDropSound = soundPool.load(context, R.raw.gem_drop, 1);
            teleportInSound = soundPool.load(context, R.raw.teleport_in, 1);
            teleportOutSound = soundPool.load(context, R.raw.teleport_out, 1);
            boomSound = soundPool.load(context, R.raw.boom, 1);
            chingSound = soundPool.load(context, R.raw.ching, 1);
            dingSound = soundPool.load(context, R.raw.ding, 1);
            dongSound = soundPool.load(context, R.raw.dong, 1);
            tunnelerSound = soundPool.load(context, R.raw.tunneler_short, 1);
            pickupSound = soundPool.load(context, R.raw.pickup, 1);
            tickSound = soundPool.load(context, R.raw.tick, 1);
            tockSound = soundPool.load(context, R.raw.tock, 1);
            earthquakeSound = soundPool.load(context, R.raw.earthquake, 1);
            fireballSound = soundPool.load(context, R.raw.fireball, 1);
            dynamiteFuseSound = soundPool.load(context, R.raw.dynamite_fuse, 1);
            buffSound = soundPool.load(context, R.raw.buff, 1);
            iceSound = soundPool.load(context, R.raw.ice, 1);
        }

        if (musicEnabled) {
            if (music != null) {
                music.release();
            }
            // create returns a prepared player, so startMusic can start it without a separate
            // prepare step.
            music = MediaPlayer.create(context, R.raw.track_2);
        }
    }

    public void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
    }

    public void playDig() {
        if (soundEnabled) {
            // nextInt(5) gives 0 to 4, one index per loaded dig sound; the sample plays once at
            // normal rate and volume 0.2 on both channels.
            int index = random.nextInt(5);
            soundPool.play(digSounds[index], 0.2f, 0.2f, 0, 0, 1);
        }
    }

    public void playTick(float volume) {
        if (soundEnabled) {
            soundPool.play(tickSound, volume, volume, 0, 0, 1);
        }
    }

    public void setSoundEnabled(boolean soundEnabled) {
        // Only stores the flag; the pool is neither loaded nor released here, so enabling sound
        // needs a later loadSounds before effects play.
        this.soundEnabled = soundEnabled;
    }

    public void playPunch() {
        if (soundEnabled) {
            // nextInt(3) gives 0 to 2, one index per punch sound.
            int index = random.nextInt(3);
            soundPool.play(punchSounds[index], 0.4f, 0.4f, 0, 0, 1);
        }
    }

    public void playTock(float volume) {
        if (soundEnabled) {
            soundPool.play(tockSound, volume, volume, 0, 0, 1);
        }
    }

    public void playGemFound() {
        if (soundEnabled) {
            soundPool.play(gemDropSound, 0.4f, 0.4f, 0, 0, 1);
        }
    }

    public void playGemDropQuiet() {
        if (soundEnabled) {
            // Rate 0.5 plays the same sample at half speed, which also lowers its pitch.
            soundPool.play(gemDropSound, 0.4f, 0.4f, 0, 0, 0.5f);
        }
    }

    public void playTeleportOut() {
        if (soundEnabled) {
            soundPool.play(teleportOutSound, 0.8f, 0.8f, 0, 0, 1);
        }
    }

    public void playBuff() {
        if (soundEnabled) {
            soundPool.play(buffSound, 0.5f, 0.5f, 0, 0, 1);
        }
    }

    public void playChing() {
        if (soundEnabled) {
            soundPool.play(chingSound, 1f, 1f, 0, 0, 1);
        }
    }

    public void playDing() {
        if (soundEnabled) {
            soundPool.play(dingSound, 1f, 1f, 0, 0, 1);
        }
    }

    public void playDong() {
        if (soundEnabled) {
            soundPool.play(dongSound, 1f, 1f, 0, 0, 1);
        }
    }

    public void playTunnelerShort() {
        if (soundEnabled) {
            soundPool.play(tunnelerSound, 0.1f, 0.1f, 0, 0, 1);
        }
    }

    public void playIce() {
        if (soundEnabled) {
            soundPool.play(iceSound, 0.4f, 0.4f, 0, 0, 1);
        }
    }

    public void playPickup() {
        if (soundEnabled) {
            soundPool.play(pickupSound, 0.5f, 0.5f, 0, 0, 1);
        }
    }

    public void playEarthquake() {
        if (soundEnabled) {
            soundPool.play(earthquakeSound, 0.2f, 0.2f, 0, 0, 1);
        }
    }

    public void playFireball() {
        if (soundEnabled) {
            soundPool.play(fireballSound, 0.2f, 0.2f, 0, 0, 1);
        }
    }

    public void playDynamiteFuse() {
        if (soundEnabled) {
            soundPool.play(dynamiteFuseSound, 1f, 1f, 0, 0, 1);
        }
    }

    public void startMusic() {
        if (musicEnabled) {
            // Needs a player from a loadSounds run with music enabled; the track then repeats
            // until paused or released.
            music.setLooping(true);
            music.start();
        }
    }

    public void pauseMusic() {
        if (music != null) {
            music.pause();
        }
    }

    public void resumeMusic() {
        // Checks only that a player exists, not musicEnabled.
        if (music != null) {
            music.start();
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // Fields are nulled so that a later release or loadSounds does not release the same
            // object twice.
            soundPool = null;
        }
        if (music != null) {
            music.release();
            music = null;
        }
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }
}
