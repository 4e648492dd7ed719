/*
 * Builds or restores a tile-based mining level, runs its simulation and draws it with OpenGL ES on
 * a GLSurfaceView. The constructor either generates a random grid of MineralNode cells (layers,
 * side tunnels, rock, ores, backgrounds, props) or reloads the grid, miners, pickups and
 * projectiles from a GameState, and then creates every Sprite and the cloud lists.
 * onSurfaceCreated loads the sprite textures and onSurfaceChanged sets up a 480 by 320
 * orthographic space that drawing and touch scaling both use. Each onDrawFrame draws the world
 * back to front and then the HUD. When no unlock is showing, the view is not zoomed and running is
 * set, it also advances miners, held movement, clouds, projectiles, pickups and active tiles.
 * onTouch, holding this object's monitor, records touch points and dig flags that the next frames
 * act on; the grid, the miners array, the OreInventory singleton and the Notifier are the state
 * all these paths share.
 */
package uk.ac.norratra.mythic.mining.free.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import uk.ac.norratra.mythic.mining.free.R;
import uk.ac.norratra.mythic.mining.free.entities.Entity;
import uk.ac.norratra.mythic.mining.free.miner.Cloud;
import uk.ac.norratra.mythic.mining.free.miner.Digger;
import uk.ac.norratra.mythic.mining.free.miner.FlagSet;
import uk.ac.norratra.mythic.mining.free.miner.Game;
import uk.ac.norratra.mythic.mining.free.miner.GameState;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;
import uk.ac.norratra.mythic.mining.free.miner.Miner;
import uk.ac.norratra.mythic.mining.free.miner.Notifier;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;
import uk.ac.norratra.mythic.mining.free.miner.SoundManager;
import uk.ac.norratra.mythic.mining.free.miner.Sprite;

/**
 * As a GLSurfaceView.Renderer, its onSurfaceCreated, onSurfaceChanged and onDrawFrame are invoked
 * by GLSurfaceView on its rendering thread; onTouch and the public helpers read and write the same
 * fields.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	/**
	 * Passed to every Sprite.load in onSurfaceCreated and to SoundManager.loadSounds in the
	 * constructor.
	 */
	Context context;
	/**
	 * Only gates the simulation step and the tutorial checks in onDrawFrame; with it false the
	 * scene and HUD are still drawn but nothing moves. Changed only through setRunning.
	 */
	private boolean running = true;
	/**
	 * Set after the "closeLoader" message goes out in onDrawFrame and cleared in onSurfaceCreated,
	 * so the message is sent once for each created surface.
	 */
	private boolean loaderClosed;
	private boolean nextUnlockSent;
	/**
	 * Receives string messages through setMessage followed by notifyChanged: tutorial step numbers
	 * from checkTutorial, "next unlock", "check upgrade" and "closeLoader". getNotifier returns
	 * this same instance.
	 */
	private Notifier analytics;
	/**
	 * Visible tile window recomputed by updateViewBounds at the start of each frame; starts are
	 * inclusive and ends exclusive, and drawGrid and drawGrass loop over exactly this range.
	 */
	private int rowStart = 0;
	private int rowEnd = 0;
	private int colStart = 0;
	private int colEnd = 0;
	/**
	 * Touch points in the 480 by 320 virtual space: the down point comes from ACTION_DOWN and the
	 * up point from ACTION_UP, and wasTapped compares both against a button rectangle.
	 */
	private int touchDownX, touchDownY, touchUpX, touchUpY, touchMoveX, touchMoveY;
	/**
	 * Second finger's point from ACTION_POINTER_2_DOWN, tested by isTouchUp.
	 */
	private int pointer2X, pointer2Y;
	/**
	 * Surface size in pixels from onSurfaceChanged; touchX, touchY and the pointer2 methods divide
	 * by these to reach virtual units, which is why height is kept at least 1 there.
	 */
	private int surfaceWidth, surfaceHeight;
	/**
	 * Pixels per tile in the world pass: 42 in the normal view and 21 zoomed out. At 42 the
	 * 480-unit width holds about 11.4 tiles.
	 */
	private int zoomScale;
	/**
	 * Distance in tiles from the screen's top-left corner to where the player is drawn. Normal
	 * view: 5.25 × 42 = 220.5 units across and 2.75 × 42 = 115.5 down; zoomed: 11 × 21 = 231 and
	 * 5.5 × 21 = 115.5.
	 */
	private float camOffsetX, camOffsetY;
	/**
	 * True while the zoomed-out overview is shown; in that state onDrawFrame skips the HUD and all
	 * updates and onTouch only waits for a release.
	 */
	private boolean zoomed;
	/**
	 * Tiles around the player treated as visible, set in pairs with zoomScale by toggleZoom;
	 * isOnScreen, isOnScreenF and updateViewBounds read them.
	 */
	private int viewLeft;
	private int viewRight;
	private int viewUp;
	private int viewDown;
	/**
	 * Counts broken tiles in updateTiles; each twentieth one is added to exposedTiles and the
	 * counter returns to 0.
	 */
	private int dropCounter;
	/**
	 * Level number from the GameState; it sizes the grid in generateLevel and unlocks ore,
	 * upgrade, chest and toughness rules in the generators.
	 */
	private int level;
	/**
	 * Count that a miner's OreInventory slot must reach in checkUnlock; drawHud also divides by it
	 * to raise the score piles.
	 */
	private int goal;
	/**
	 * Held-button flags: set on ACTION_DOWN over a dig button and cleared on any ACTION_UP, so
	 * handleMovement keeps acting on them every frame for as long as the finger stays down.
	 */
	private boolean digLeft, digRight, digDown;
	/**
	 * Set by checkUnlock when the player's count (next) or the best count (current) reaches goal;
	 * while either is set onDrawFrame shows victory or defeat instead of the HUD and stops the
	 * simulation, and onTouch returns 2 or 3 once the delay passes.
	 */
	private boolean unlockedNext, unlockedCurrent;
	/**
	 * OreInventory getTimeMillis() at the moment of unlock.
	 */
	private long unlockTime;
	/**
	 * Counts frames while running; every 30 frames blinkOn flips, which makes the pointer sprite
	 * in drawHud flash.
	 */
	private int blinkCounter;
    private boolean blinkOn;
    /**
     * Makes checkTutorial send "check upgrade" at most once per renderer.
     */
    private boolean upgradeChecked;
    /**
     * OreInventory slot whose count raises the player's own pile in drawHud; a new level sets it
     * to 0 and a restored one keeps the default 0.
     */
    private int playerIndex;
    
	// SPRITES AND IMAGES
	private Sprite pointerSprite;
	private Sprite buttonBlue;
	private Sprite buttonGreen;
	private Sprite buttonGrey;
	private Sprite magnifier;
	private Sprite bombSmall;
	private Sprite bombSmallRed;
	private Sprite crackOne;
	private Sprite crackTwo;
	private Sprite crackThree;
	private Sprite sapphire;
	private Sprite rubyDark;
	private Sprite emerald;
	private Sprite hpGreen;
	private Sprite hpYellow;
	private Sprite hpRed;
	private Sprite hpEmpty;
	private Sprite hpBlue;
	private Sprite topaz;
	private Sprite gravestone;
	private Sprite ladder;
	private Sprite bridge;
	private Sprite parachute;
	private Sprite digAura;
	private Sprite grass;
	private Sprite grassMirror;
	private Sprite fireLeft;
	private Sprite fireRight;
	private Sprite dynamiteZero;
	private Sprite dynamiteOne;
	private Sprite sack;
	private Sprite goldTwo;
	private Sprite purplite;
	private Sprite chestBack;
	private Sprite chestFront;
	private Sprite goldPile;
	private Sprite silverPile;
	private Sprite enterBase;
	private Sprite victory;
	private Sprite defeat;
	private Sprite cross;
	/**
	 * Indexed by miner type 0 to 3, like minerHeads and minerBases; the same type picks rows of
	 * the animation frame arrays.
	 */
	private Sprite classAbilityIcons[];
	private Sprite minerHeads[];
	/**
	 * Indexed by item type 1 to 19; index 0 and any unset entry stay null, which is why
	 * onSurfaceCreated skips nulls and drawHud draws an icon only for a nonzero type.
	 */
	private Sprite itemIcons[];
	private Sprite minerBases[];
	private Sprite handGem;
	private Sprite arrowLeft, arrowRight, arrowUp, arrowDown;
	private Sprite teleportIcon, destroyerAura, teleportBack;
	/**
	 * Eight frames, each covering one eighth of a cooldown in drawTimer.
	 */
	private Sprite countdownFrames[];
	/**
	 * Digits 0 to 9 used by drawNumber, indexed by digit value.
	 */
	private Sprite digitSprites[];
	/**
	 * Six frames whose last two reuse frames 2 and 1, so stepping 0 to 5 plays the sparkle forward
	 * and back.
	 */
	private Sprite sparkles[];
	/**
	 * Six cloud pictures picked by Cloud.getSprite, which spawnClouds sets with nextInt(6).
	 */
	private Sprite clouds[];
	/**
	 * Eight teleport frames selected by Miner.nextCycleIndex in drawTeleports.
	 */
	private Sprite teleportFrames[];
	private boolean itemPassive[];
	/**
	 * Three frames per facing for projectile kind 4, picked by the projectile's frame; the right
	 * array lists its resources in reverse order.
	 */
	private Sprite tunnelLeft[], tunnelRight[];
	private Sprite gtlSprites[], gtrSprites[];
	/**
	 * Indexed by a node's support value 1 to 5; 0 means no prop, so entry 0 stays null and neither
	 * drawGrid nor the load loop touches it.
	 */
	private Sprite supportSprites[];
	/**
	 * Indexed [miner type][frame]. The first dimension has room for 10 types but only rows 0 to 3
	 * are filled, matching the four miner types; walk rows have 4 frames and dig and swing rows
	 * have 6.
	 */
	private Sprite leftWalkFrames[][], rightWalkFrames[][], leftDigFrames[][], rightDigFrames[][], leftSwingFrames[][], rightSwingFrames[][];
	/**
	 * tiles and darkTiles are indexed by a node's background and overlays by its overlay value;
	 * darkTiles replace tiles for type 8 nodes in drawGrid.
	 */
	private Sprite tiles[], overlays[], darkTiles[];
	
	// COLLECTIONS AND OBJECTS
	private CopyOnWriteArrayList pickups;
	/**
	 * Entity objects updated and drawn each frame; updateProjectiles removes finished ones in the
	 * middle of its own loop, which the copy-on-write list allows.
	 */
	private CopyOnWriteArrayList projectiles;
	/**
	 * skyClouds drift and wrap in updateClouds; lowerClouds sit beside hell patches and are only
	 * drawn.
	 */
	private CopyOnWriteArrayList skyClouds, lowerClouds;
	/**
	 * Open cells resting on solid ground, first from collectExposed and then grown by updateTiles;
	 * handed to every projectile update and saved by saveState.
	 */
	private CopyOnWriteArrayList exposedTiles;
	/**
	 * Four miners; a new level puts the player's type at index 0 and AI miners at 1 to 3, and
	 * drawHealthBars assumes that layout by starting its AI loop at 1.
	 */
	private Miner miners[];
	/**
	 * Same object as the player's entry in miners; handleMovementStep repoints it when that miner
	 * respawns so camera, HUD and input follow the new object.
	 */
	private Miner player;
	/**
	 * Indexed [row][column], row 0 at the top. Every node's anchor X and Y must equal its column
	 * and row because updateTiles and its replacements look nodes up by their anchors.
	 */
	private MineralNode grid[][];
	/**
	 * baseCol is the first of the four base columns and surfaceRow the row miners spawn on;
	 * generateLevel sets them, a restore takes them from the player's spawn point, and isAtBase
	 * and collectExposed depend on them.
	 */
	private float baseCol, surfaceRow;
    
	/**
	 * Order matters: level must be known before generateLevel sizes the grid, the grid must exist
	 * before the edge, wall, background and prop passes read it, and baseCol and surfaceRow from
	 * generation place the new miners. A restored game skips generation and miner creation but
	 * still gets fresh sprites, clouds and camera settings.
	 */
	public GameRenderer(Context context, GameState gameState)
	{
		this.context = context;
		analytics = new Notifier();
		
		level = gameState.getLevel(); // setup level config
		goal = gameState.getCost();

		if (!gameState.isRunning()) { // load a new level if necessary
			// Fills grid with freshly constructed nodes and sets baseCol and surfaceRow.
			generateLevel(); // create random layout
			// Generation replaces nodes without setting anchors, so this pass makes every node's
			// anchors match its cell before anything else uses them.
			refreshTileCoords();
			OreInventory.getInstance().reset();
		} else {
			level = gameState.getLevel();
			grid = gameState.getGrid(); // load saved layout
			miners = gameState.getActors();
			// The saved player is taken to be slot 0, and its spawn point stands in for the base
			// position because no generation runs on this path.
			player = miners[0];
			baseCol = player.getSpawnX();
			surfaceRow = player.getSpawnY();
			// New lists filled from the saved collections, so later adds and removes act on these
			// lists.
			pickups = new CopyOnWriteArrayList();
			projectiles = new CopyOnWriteArrayList();
			exposedTiles = new CopyOnWriteArrayList();
			pickups.addAll(gameState.getItems());
			projectiles.addAll(gameState.getTraps());
			exposedTiles.addAll(gameState.getExposedTiles());
			OreInventory.getInstance().loadFrom(gameState.getStats()); // load inventory
			// Each node's own row and column are reassigned because updateTiles and other code
			// index grid with them. Nodes with a bomb, a timer or a broken state go back on the
			// active list so updateTiles keeps processing them, marked as registered so that
			// they are not added a second time.
			for(int count = 0; count < grid.length; count++)  {
				for(int count2 = 0; count2 < grid[count].length; count2++)  {
					grid[count][count2].setAnchorY(count); // assign coords
					grid[count][count2].setAnchorX(count2);
					if (grid[count][count2].hasBomb() || grid[count][count2].isDecaying() || grid[count][count2].isFinished()) {
						grid[count][count2].setRegistered(true);
						OreInventory.getInstance().getActiveTiles().add(grid[count][count2]);
					}
				}
			}
		}

		// initialize sprites and associated animation frames
		this.buttonBlue = new Sprite(R.drawable.round_button_blue);
		this.buttonGreen = new Sprite(R.drawable.round_button_green);
		this.buttonGrey = new Sprite(R.drawable.round_button_grey);
		this.pointerSprite = new Sprite(R.drawable.telepointer);
		this.crackOne = new Sprite(R.drawable.cracks_one);
		this.crackTwo = new Sprite(R.drawable.cracks_two);
		this.crackThree = new Sprite(R.drawable.cracks_three);
		this.sapphire = new Sprite(R.drawable.sapphires);
		this.rubyDark = new Sprite(R.drawable.rubies_dark);
		this.emerald = new Sprite(R.drawable.emeralds);
		this.magnifier = new Sprite(R.drawable.mag_glass);
		this.bombSmall = new Sprite(R.drawable.bomb_small);
		this.bombSmallRed = new Sprite(R.drawable.bomb_small_red);
		this.handGem = new Sprite(R.drawable.hand_gem);
		this.sack = new Sprite(R.drawable.sack);
		this.hpGreen = new Sprite(R.drawable.hp_green);
		this.hpYellow = new Sprite(R.drawable.hp_yellow);
		this.hpRed = new Sprite(R.drawable.hp_red);
		this.hpEmpty = new Sprite(R.drawable.hp_empty);
		this.hpBlue = new Sprite(R.drawable.hp_blue);
		this.gravestone = new Sprite(R.drawable.gravestone_small);
		this.ladder = new Sprite(R.drawable.ladder_smaller);
		this.bridge = new Sprite(R.drawable.bridge);
		this.parachute = new Sprite(R.drawable.parachute_small);
		this.digAura = new Sprite(R.drawable.dig_boost_aura);
		this.grass = new Sprite(R.drawable.grass);
		this.grassMirror = new Sprite(R.drawable.grass_mirror);
		this.fireLeft = new Sprite(R.drawable.fb_left);
		this.fireRight = new Sprite(R.drawable.fb_right);
		this.dynamiteZero = new Sprite(R.drawable.dynamite_0);
		this.dynamiteOne = new Sprite(R.drawable.dynamite_1);
		this.topaz = new Sprite(R.drawable.topaz);
		this.goldTwo = new Sprite(R.drawable.gold_two);
		this.purplite = new Sprite(R.drawable.purplite);
		this.chestBack = new Sprite(R.drawable.chest_back);
		this.chestFront = new Sprite(R.drawable.chest_front);
		this.goldPile = new Sprite(R.drawable.gold_pile);
		this.silverPile = new Sprite(R.drawable.silver_pile);
		this.enterBase = new Sprite(R.drawable.enter_base);
		this.victory = new Sprite(R.drawable.victory);
		this.defeat = new Sprite(R.drawable.defeat);
		this.cross = new Sprite(R.drawable.cross);
		this.arrowLeft = new Sprite(R.drawable.move_arrow_left);
		this.arrowRight = new Sprite(R.drawable.move_arrow_right);
		this.arrowUp = new Sprite(R.drawable.move_arrow_up);
		this.arrowDown = new Sprite(R.drawable.move_arrow_down);
		this.teleportIcon = new Sprite(R.drawable.teleport_icon);
		this.destroyerAura = new Sprite(R.drawable.destroyer_aura);
		this.teleportBack = new Sprite(R.drawable.teleport_back);
		// countdownFrames, digitSprites and teleportFrames are filled without gaps because
		// onSurfaceCreated loads them without null checks.
		this.countdownFrames = new Sprite[8];
		this.countdownFrames[0] = new Sprite(R.drawable.cd_one);
		this.countdownFrames[1] = new Sprite(R.drawable.cd_two);
		this.countdownFrames[2] = new Sprite(R.drawable.cd_three);
		this.countdownFrames[3] = new Sprite(R.drawable.cd_four);
		this.countdownFrames[4] = new Sprite(R.drawable.cd_five);
		this.countdownFrames[5] = new Sprite(R.drawable.cd_six);
		this.countdownFrames[6] = new Sprite(R.drawable.cd_seven);
		this.countdownFrames[7] = new Sprite(R.drawable.cd_eight);
		this.digitSprites = new Sprite[10];
		this.digitSprites[0] = new Sprite(R.drawable.zero);
		this.digitSprites[1] = new Sprite(R.drawable.one);
		this.digitSprites[2] = new Sprite(R.drawable.two);
		this.digitSprites[3] = new Sprite(R.drawable.three);
		this.digitSprites[4] = new Sprite(R.drawable.four);
		this.digitSprites[5] = new Sprite(R.drawable.five);
		this.digitSprites[6] = new Sprite(R.drawable.six);
		this.digitSprites[7] = new Sprite(R.drawable.seven);
		this.digitSprites[8] = new Sprite(R.drawable.eight);
		this.digitSprites[9] = new Sprite(R.drawable.nine);
		this.teleportFrames = new Sprite[8];
		this.teleportFrames[0] = new Sprite(R.drawable.teleport_one);
		this.teleportFrames[1] = new Sprite(R.drawable.teleport_two);
		this.teleportFrames[2] = new Sprite(R.drawable.teleport_three);
		this.teleportFrames[3] = new Sprite(R.drawable.teleport_four);
		this.teleportFrames[4] = new Sprite(R.drawable.teleport_five);
		this.teleportFrames[5] = new Sprite(R.drawable.teleport_six);
		this.teleportFrames[6] = new Sprite(R.drawable.teleport_seven);
		this.teleportFrames[7] = new Sprite(R.drawable.teleport_eight);
		this.tunnelLeft = new Sprite[3];
		this.tunnelLeft[0] = new Sprite(R.drawable.tl_one);
		this.tunnelLeft[1] = new Sprite(R.drawable.tl_two);
		this.tunnelLeft[2] = new Sprite(R.drawable.tl_three);
		this.tunnelRight = new Sprite[3];
		this.tunnelRight[0] = new Sprite(R.drawable.tr_three);
		this.tunnelRight[1] = new Sprite(R.drawable.tr_two);
		this.tunnelRight[2] = new Sprite(R.drawable.tr_one);
		this.gtlSprites = new Sprite[3];
		this.gtlSprites[0] = new Sprite(R.drawable.gtl_one);
		this.gtlSprites[1] = new Sprite(R.drawable.gtl_two);
		this.gtlSprites[2] = new Sprite(R.drawable.gtl_three);
		this.gtrSprites = new Sprite[3];
		this.gtrSprites[0] = new Sprite(R.drawable.gtr_three);
		this.gtrSprites[1] = new Sprite(R.drawable.gtr_two);
		this.gtrSprites[2] = new Sprite(R.drawable.gtr_one);
		this.classAbilityIcons = new Sprite[4];
		this.classAbilityIcons[0] = new Sprite(R.drawable.gem_revealer_dwarf);
		this.classAbilityIcons[1] = new Sprite(R.drawable.fb_icon);
		this.classAbilityIcons[2] = new Sprite(R.drawable.whack);
		this.classAbilityIcons[3] = new Sprite(R.drawable.gob_tunneler_icon);
		this.minerHeads = new Sprite[4];
		this.minerHeads[0] = new Sprite(R.drawable.dwarf_head);
		this.minerHeads[1] = new Sprite(R.drawable.wiz_head);
		this.minerHeads[2] = new Sprite(R.drawable.orc_head);
		this.minerHeads[3] = new Sprite(R.drawable.gob_head);
		this.itemIcons = new Sprite[20];
		// Item 6 reuses the in-world parachute sprite object rather than a separate icon.
		this.itemIcons[6] = parachute;
		this.itemIcons[2] = new Sprite(R.drawable.dynamite_icon);
		this.itemIcons[9] = new Sprite(R.drawable.ladder_icon);
		this.itemIcons[1] = new Sprite(R.drawable.tunneler_icon);
		this.itemIcons[5] = new Sprite(R.drawable.health_potion);
		this.itemIcons[3] = new Sprite(R.drawable.dig_booster_small);
		this.itemIcons[4] = new Sprite(R.drawable.boots_small);
		this.itemIcons[7] = new Sprite(R.drawable.teleport_back);
		this.itemIcons[11] = new Sprite(R.drawable.teleport_blaster);
		this.itemIcons[12] = new Sprite(R.drawable.precision_pick);
		this.itemIcons[19] = new Sprite(R.drawable.earthquake);
		this.itemIcons[13] = new Sprite(R.drawable.hammer_strike);
		this.itemIcons[14] = new Sprite(R.drawable.lifesaver);
		this.itemIcons[15] = new Sprite(R.drawable.gem_revealer);
		this.itemIcons[10] = new Sprite(R.drawable.bridge_kit);
		this.itemIcons[8] = new Sprite(R.drawable.gem_crusher);
		this.itemIcons[16] = new Sprite(R.drawable.earthsand_pick);
		this.itemIcons[17] = new Sprite(R.drawable.icefire_pick);
		this.itemIcons[18] = new Sprite(R.drawable.demoncloud_pick);
		// Per item type: true (passive) draws a grey button and false a green one in drawHud. This is
		// separate from the player's own readiness array.
		this.itemPassive = new boolean[20];
		this.itemPassive[6] = true;
		this.itemPassive[2] = false;
		this.itemPassive[9] = false;
		this.itemPassive[1] = false;
		this.itemPassive[5] = false;
		this.itemPassive[3] = false;
		this.itemPassive[4] = true;
		this.itemPassive[7] = false;
		this.itemPassive[11] = false;
		this.itemPassive[12] = true;
		this.itemPassive[19] = false;
		this.itemPassive[13] = false;
		this.itemPassive[14] = true;
		this.itemPassive[15] = true;
		this.itemPassive[10] = false;
		this.itemPassive[8] = true;
		this.itemPassive[16] = true;
		this.itemPassive[17] = true;
		this.itemPassive[18] = true;
		this.minerBases = new Sprite[4];
		this.minerBases[0] = new Sprite(R.drawable.dwarf_base);
		this.minerBases[1] = new Sprite(R.drawable.wiz_base);
		this.minerBases[2] = new Sprite(R.drawable.orc_base);
		this.minerBases[3] = new Sprite(R.drawable.gob_base);
		// Entries 4 and 5 point at the same objects as 2 and 1, giving the 0,1,2,3,2,1 cycle.
		this.sparkles = new Sprite[6];
		this.sparkles[0] = new Sprite(R.drawable.sparkle_one);
		this.sparkles[1] = new Sprite(R.drawable.sparkle_two);
		this.sparkles[2] = new Sprite(R.drawable.sparkle_three);
		this.sparkles[3] = new Sprite(R.drawable.sparkle_four);
		this.sparkles[4] = sparkles[2];
		this.sparkles[5] = sparkles[1];
		this.leftWalkFrames = new Sprite[10][4];
		this.leftWalkFrames[0][0] = new Sprite(R.drawable.dwarf_basic_left);
		this.leftWalkFrames[0][1] = new Sprite(R.drawable.dwarf_left_right_foot);
		// Frame 2 reuses frame 0, so a step cycle reads standing, right foot, standing, left foot.
		this.leftWalkFrames[0][2] = leftWalkFrames[0][0];
		this.leftWalkFrames[0][3] = new Sprite(R.drawable.dwarf_left_left_foot);
		this.leftWalkFrames[1][0] = new Sprite(R.drawable.wiz_basic_left);
		this.leftWalkFrames[1][1] = new Sprite(R.drawable.wiz_left_right_foot);
		this.leftWalkFrames[1][2] = leftWalkFrames[1][0];
		this.leftWalkFrames[1][3] = new Sprite(R.drawable.wiz_left_left_foot);
		this.leftWalkFrames[2][0] = new Sprite(R.drawable.orc_basic_left);
		this.leftWalkFrames[2][1] = new Sprite(R.drawable.orc_left_right_foot);
		this.leftWalkFrames[2][2] = leftWalkFrames[2][0];
		this.leftWalkFrames[2][3] = new Sprite(R.drawable.orc_left_left_foot);
		this.leftWalkFrames[3][0] = new Sprite(R.drawable.gob_basic_left);
		this.leftWalkFrames[3][1] = new Sprite(R.drawable.gob_left_right_foot);
		this.leftWalkFrames[3][2] = leftWalkFrames[3][0];
		this.leftWalkFrames[3][3] = new Sprite(R.drawable.gob_left_left_foot);
		this.rightWalkFrames = new Sprite[10][4];
		this.rightWalkFrames[0][0] = new Sprite(R.drawable.dwarf_basic_right);
		this.rightWalkFrames[0][1] = new Sprite(R.drawable.dwarf_right_right_foot);
		this.rightWalkFrames[0][2] = rightWalkFrames[0][0];
		this.rightWalkFrames[0][3] = new Sprite(R.drawable.dwarf_right_left_foot);
		this.rightWalkFrames[1][0] = new Sprite(R.drawable.wiz_basic_right);
		this.rightWalkFrames[1][1] = new Sprite(R.drawable.wiz_right_right_foot);
		this.rightWalkFrames[1][2] = rightWalkFrames[1][0];
		this.rightWalkFrames[1][3] = new Sprite(R.drawable.wiz_right_left_foot);
		this.rightWalkFrames[2][0] = new Sprite(R.drawable.orc_basic_right);
		this.rightWalkFrames[2][1] = new Sprite(R.drawable.orc_right_right_foot);
		this.rightWalkFrames[2][2] = rightWalkFrames[2][0];
		this.rightWalkFrames[2][3] = new Sprite(R.drawable.orc_right_left_foot);
		this.rightWalkFrames[3][0] = new Sprite(R.drawable.gob_basic_right);
		this.rightWalkFrames[3][1] = new Sprite(R.drawable.gob_right_right_foot);
		this.rightWalkFrames[3][2] = rightWalkFrames[3][0];
		this.rightWalkFrames[3][3] = new Sprite(R.drawable.gob_right_left_foot);
		this.leftDigFrames = new Sprite[10][6];
		// For types 0, 2 and 3, stages 3 to 5 reuse stages 2 to 0 so the stroke plays out and
		// back; type 1 has its own picture at stage 5.
		this.leftDigFrames[0][0] = new Sprite(R.drawable.dwarf_left_a);
		this.leftDigFrames[0][1] = new Sprite(R.drawable.dwarf_left_b);
		this.leftDigFrames[0][2] = new Sprite(R.drawable.dwarf_left_c);
		this.leftDigFrames[0][3] = leftDigFrames[0][2];
		this.leftDigFrames[0][4] = leftDigFrames[0][1];
		this.leftDigFrames[0][5] = leftDigFrames[0][0];
		this.leftDigFrames[1][0] = new Sprite(R.drawable.wiz_left_b);
		this.leftDigFrames[1][1] = new Sprite(R.drawable.wiz_left_c);
		this.leftDigFrames[1][2] = new Sprite(R.drawable.wiz_left_d);
		this.leftDigFrames[1][3] = leftDigFrames[1][2];
		this.leftDigFrames[1][4] = leftDigFrames[1][1];
		this.leftDigFrames[1][5] = new Sprite(R.drawable.wiz_left_bb);
		this.leftDigFrames[2][0] = new Sprite(R.drawable.orc_left_a);
		this.leftDigFrames[2][1] = new Sprite(R.drawable.orc_left_b);
		this.leftDigFrames[2][2] = new Sprite(R.drawable.orc_left_c);
		this.leftDigFrames[2][3] = leftDigFrames[2][2];
		this.leftDigFrames[2][4] = leftDigFrames[2][1];
		this.leftDigFrames[2][5] = leftDigFrames[2][0];
		this.leftDigFrames[3][0] = new Sprite(R.drawable.gob_left_c);
		this.leftDigFrames[3][1] = new Sprite(R.drawable.gob_left_b);
		this.leftDigFrames[3][2] = new Sprite(R.drawable.gob_left_a);
		this.leftDigFrames[3][3] = leftDigFrames[3][2];
		this.leftDigFrames[3][4] = leftDigFrames[3][1];
		this.leftDigFrames[3][5] = leftDigFrames[3][0];
		this.rightDigFrames = new Sprite[10][6];
		this.rightDigFrames[0][0] = new Sprite(R.drawable.dwarf_right_a);
		this.rightDigFrames[0][1] = new Sprite(R.drawable.dwarf_right_b);
		this.rightDigFrames[0][2] = new Sprite(R.drawable.dwarf_right_c);
		this.rightDigFrames[0][3] = rightDigFrames[0][2];
		this.rightDigFrames[0][4] = rightDigFrames[0][1];
		this.rightDigFrames[0][5] = rightDigFrames[0][0];
		this.rightDigFrames[1][0] = new Sprite(R.drawable.wiz_right_b);
		this.rightDigFrames[1][1] = new Sprite(R.drawable.wiz_right_c);
		this.rightDigFrames[1][2] = new Sprite(R.drawable.wiz_right_d);
		this.rightDigFrames[1][3] = rightDigFrames[1][2];
		this.rightDigFrames[1][4] = rightDigFrames[1][1];
		this.rightDigFrames[1][5] = new Sprite(R.drawable.wiz_right_bb);
		this.rightDigFrames[2][0] = new Sprite(R.drawable.orc_right_a);
		this.rightDigFrames[2][1] = new Sprite(R.drawable.orc_right_b);
		this.rightDigFrames[2][2] = new Sprite(R.drawable.orc_right_c);
		this.rightDigFrames[2][3] = rightDigFrames[2][2];
		this.rightDigFrames[2][4] = rightDigFrames[2][1];
		this.rightDigFrames[2][5] = rightDigFrames[2][0];
		this.rightDigFrames[3][0] = new Sprite(R.drawable.gob_right_c);
		this.rightDigFrames[3][1] = new Sprite(R.drawable.gob_right_b);
		this.rightDigFrames[3][2] = new Sprite(R.drawable.gob_right_a);
		this.rightDigFrames[3][3] = rightDigFrames[3][2];
		this.rightDigFrames[3][4] = rightDigFrames[3][1];
		this.rightDigFrames[3][5] = rightDigFrames[3][0];
		this.leftSwingFrames = new Sprite[10][6];
		// Swing rows, drawn when a miner digs downward, reuse dig pictures where they match; rows
		// 2 and 3 fill index 5 after index 4, which makes no difference because all entries are
		// set before any draw.
		this.leftSwingFrames[0][0] = this.leftDigFrames[0][0];
		this.leftSwingFrames[0][1] = this.leftDigFrames[0][1];
		this.leftSwingFrames[0][2] = this.leftDigFrames[0][2];
		this.leftSwingFrames[0][3] = this.leftDigFrames[0][2];
		this.leftSwingFrames[0][4] = this.leftDigFrames[0][1];
		this.leftSwingFrames[0][5] = new Sprite(R.drawable.dwarf_left_ab);
		this.leftSwingFrames[1][0] = new Sprite(R.drawable.wiz_left_a);
		this.leftSwingFrames[1][1] = this.leftDigFrames[1][0];
		this.leftSwingFrames[1][2] = this.leftDigFrames[1][1];
		this.leftSwingFrames[1][3] = this.leftDigFrames[1][1];
		this.leftSwingFrames[1][4] = this.leftDigFrames[1][0];
		this.leftSwingFrames[1][5] = new Sprite(R.drawable.wiz_left_ab);
		this.leftSwingFrames[2][0] = new Sprite(R.drawable.orc_left_ab);
		this.leftSwingFrames[2][1] = new Sprite(R.drawable.orc_left_bb);
		this.leftSwingFrames[2][2] = this.leftDigFrames[2][2];
		this.leftSwingFrames[2][3] = this.leftDigFrames[2][2];
		this.leftSwingFrames[2][4] = this.leftSwingFrames[2][1];
		this.leftSwingFrames[3][0] = new Sprite(R.drawable.gob_left_cb);
		this.leftSwingFrames[3][1] = new Sprite(R.drawable.gob_left_bb);
		this.leftSwingFrames[3][2] = new Sprite(R.drawable.gob_left_ab);
		this.leftSwingFrames[3][3] = this.leftSwingFrames[3][2];
		this.leftSwingFrames[2][5] = this.leftSwingFrames[2][0];
		this.leftSwingFrames[3][4] = this.leftSwingFrames[3][1];
		this.leftSwingFrames[3][5] = this.leftSwingFrames[3][0];
		this.rightSwingFrames = new Sprite[10][6];
		this.rightSwingFrames[0][0] = this.rightDigFrames[0][0];
		this.rightSwingFrames[0][1] = this.rightDigFrames[0][1];
		this.rightSwingFrames[0][2] = this.rightDigFrames[0][2];
		this.rightSwingFrames[0][3] = this.rightDigFrames[0][2];
		this.rightSwingFrames[0][4] = this.rightDigFrames[0][1];
		this.rightSwingFrames[0][5] = new Sprite(R.drawable.dwarf_right_ab);
		this.rightSwingFrames[1][0] = new Sprite(R.drawable.wiz_right_a);
		this.rightSwingFrames[1][1] = this.rightDigFrames[1][0];
		this.rightSwingFrames[1][2] = this.rightDigFrames[1][1];
		this.rightSwingFrames[1][3] = this.rightDigFrames[1][1];
		this.rightSwingFrames[1][4] = this.rightDigFrames[1][0];
		this.rightSwingFrames[1][5] = new Sprite(R.drawable.wiz_right_ab);
		this.rightSwingFrames[2][0] = new Sprite(R.drawable.orc_right_ab);
		this.rightSwingFrames[2][1] = new Sprite(R.drawable.orc_right_bb);
		this.rightSwingFrames[2][2] = this.rightDigFrames[2][2];
		this.rightSwingFrames[2][3] = this.rightDigFrames[2][2];
		this.rightSwingFrames[2][4] = this.rightSwingFrames[2][1];
		this.rightSwingFrames[3][0] = new Sprite(R.drawable.gob_right_cb);
		this.rightSwingFrames[3][1] = new Sprite(R.drawable.gob_right_bb);
		this.rightSwingFrames[3][2] = new Sprite(R.drawable.gob_right_ab);
		this.rightSwingFrames[3][3] = this.rightSwingFrames[3][2];
		this.rightSwingFrames[2][5] = this.rightSwingFrames[2][0];
		this.rightSwingFrames[3][4] = this.rightSwingFrames[3][1];
		this.rightSwingFrames[3][5] = this.rightSwingFrames[3][0];
		// Values 1 and 2 are vertical props, 3 and 4 horizontal props and 5 a prop that needs no
		// neighbours, per the checks in assignSupports and updateTileSupport.
		this.supportSprites = new Sprite[6];
		this.supportSprites[1] = new Sprite(R.drawable.support_one);
		this.supportSprites[2] = new Sprite(R.drawable.support_two);
		this.supportSprites[3] = new Sprite(R.drawable.support_three);
		this.supportSprites[4] = new Sprite(R.drawable.support_four);
		this.supportSprites[5] = new Sprite(R.drawable.tunnel_light_two);
		this.clouds = new Sprite[6];
		this.clouds[0] = new Sprite(R.drawable.cloud_one);
		this.clouds[1] = new Sprite(R.drawable.cloud_two);
		this.clouds[2] = new Sprite(R.drawable.cloud_three);
		this.clouds[3] = new Sprite(R.drawable.cloud_four);
		this.clouds[4] = new Sprite(R.drawable.cloud_five);
		this.clouds[5] = new Sprite(R.drawable.cloud_six);
		// Backgrounds 2 to 6 share one dirt sprite and 1 and 26 use the same resource;
		// assignBackgrounds sets 3, 7, 8 and 10 to 13, randomizeDecor sets 14 to 21, and
		// generateLevel's sky pass sets 22 to 26. Index 0 and 9 are left null.
		this.tiles = new Sprite[30];
		this.tiles[1] = new Sprite(R.drawable.sky_gradient4);
		this.tiles[2] = new Sprite(R.drawable.basic_dirt);
		this.tiles[3] = tiles[2];
		this.tiles[4] = tiles[2];
		this.tiles[5] = tiles[2];
		this.tiles[6] = tiles[2];
		this.tiles[7] = new Sprite(R.drawable.lava);
		this.tiles[8] = new Sprite(R.drawable.lava_cold);
		this.tiles[10] = new Sprite(R.drawable.ice);
		this.tiles[11] = new Sprite(R.drawable.sand_two);
		this.tiles[12] = new Sprite(R.drawable.hell);
		this.tiles[13] = new Sprite(R.drawable.cloud);
		this.tiles[14] = new Sprite(R.drawable.ground_one);
		this.tiles[15] = new Sprite(R.drawable.ground_two);
		this.tiles[16] = new Sprite(R.drawable.ground_three);
		this.tiles[17] = new Sprite(R.drawable.ground_four);
		this.tiles[18] = new Sprite(R.drawable.ground_five);
		this.tiles[19] = new Sprite(R.drawable.ground_six);
		this.tiles[20] = new Sprite(R.drawable.ground_seven);
		this.tiles[21] = new Sprite(R.drawable.ground_eight);
		this.tiles[22] = new Sprite(R.drawable.sky_gradient0);
		this.tiles[23] = new Sprite(R.drawable.sky_gradient1);
		this.tiles[24] = new Sprite(R.drawable.sky_gradient2);
		this.tiles[25] = new Sprite(R.drawable.sky_gradient3);
		this.tiles[26] = new Sprite(R.drawable.sky_gradient4);
		// Overlay values 4 to 10 come from randomizeDecor on type 7 cells; entries 14, 15, 23 and
		// 33 share sprites declared above.
		this.overlays = new Sprite[40];
		this.overlays[1] = new Sprite(R.drawable.basic_ground_gem_one);
		this.overlays[2] = new Sprite(R.drawable.basic_ground_gem_two);
		this.overlays[3] = new Sprite(R.drawable.basic_ground_gem_three);
		this.overlays[4] = new Sprite(R.drawable.unbreakable_rock_one);
		this.overlays[5] = new Sprite(R.drawable.unbreakable_rock_two);
		this.overlays[6] = new Sprite(R.drawable.unbreakable_rock_three);
		this.overlays[7] = new Sprite(R.drawable.unbreakable_bones);
		this.overlays[8] = new Sprite(R.drawable.unbreakable_skull);
		this.overlays[9] = new Sprite(R.drawable.unbreakable_skull_two);
		this.overlays[10] = new Sprite(R.drawable.unbreakable_skull_bones);
		this.overlays[11] = new Sprite(R.drawable.topaz_large);
		this.overlays[12] = new Sprite(R.drawable.purplite_large);
		this.overlays[13] = new Sprite(R.drawable.sulphur);
		this.overlays[14] = this.digAura;
		this.overlays[23] = this.destroyerAura;
		this.overlays[15] = this.classAbilityIcons[0];
		this.overlays[16] = new Sprite(R.drawable.pick_upgrade_one);
		this.overlays[17] = new Sprite(R.drawable.pick_upgrade_two);
		this.overlays[18] = new Sprite(R.drawable.pick_upgrade_three);
		this.overlays[19] = new Sprite(R.drawable.sack_upgrade_one);
		this.overlays[20] = new Sprite(R.drawable.sack_upgrade_two);
		this.overlays[21] = new Sprite(R.drawable.sack_upgrade_three);
		this.overlays[22] = new Sprite(R.drawable.med_kit);
		this.overlays[24] = new Sprite(R.drawable.clover);
		this.overlays[25] = new Sprite(R.drawable.super_upgrade_one);
		this.overlays[26] = new Sprite(R.drawable.super_upgrade_two);
		this.overlays[27] = new Sprite(R.drawable.super_upgrade_three);
		this.overlays[28] = new Sprite(R.drawable.chest_sapphire);
		this.overlays[29] = new Sprite(R.drawable.chest_ruby);
		this.overlays[30] = new Sprite(R.drawable.chest_emerald);
		this.overlays[31] = new Sprite(R.drawable.chest_topaz);
		this.overlays[32] = new Sprite(R.drawable.chest_purplite);
		this.overlays[33] = this.itemIcons[19];
		this.overlays[34] = new Sprite(R.drawable.multi_gem);
		// Parallel to tiles for backgrounds 1 to 21; drawGrid uses this array only for type 8
		// nodes, and background 8 shares entry 7.
		this.darkTiles = new Sprite[30];
		this.darkTiles[1] = new Sprite(R.drawable.sky_gradient4);
		this.darkTiles[2] = new Sprite(R.drawable.basic_dirt_dark);
		this.darkTiles[3] = darkTiles[2];
		this.darkTiles[4] = darkTiles[2];
		this.darkTiles[5] = darkTiles[2];
		this.darkTiles[6] = darkTiles[2];
		this.darkTiles[7] = new Sprite(R.drawable.lava_dark);
		this.darkTiles[8] = darkTiles[7];
		this.darkTiles[10] = new Sprite(R.drawable.ice_dark);
		this.darkTiles[11] = new Sprite(R.drawable.sand_two_dark);
		this.darkTiles[12] = new Sprite(R.drawable.hell_dark);
		this.darkTiles[13] = new Sprite(R.drawable.cloud_dark);
		this.darkTiles[14] = new Sprite(R.drawable.ground_one_dark);
		this.darkTiles[15] = new Sprite(R.drawable.ground_two_dark);
		this.darkTiles[16] = new Sprite(R.drawable.ground_three_dark);
		this.darkTiles[17] = new Sprite(R.drawable.ground_four_dark);
		this.darkTiles[18] = new Sprite(R.drawable.ground_five_dark);
		this.darkTiles[19] = new Sprite(R.drawable.ground_six_dark);
		this.darkTiles[20] = new Sprite(R.drawable.ground_seven_dark);
		this.darkTiles[21] = new Sprite(R.drawable.ground_eight_dark);
		
		// set up the miners for a new level
		if (!gameState.isRunning()) {
			// The player's type goes to index 0 and the three other types fill indices 1 to 3 in
			// ascending order, lined up on surfaceRow from baseCol to baseCol + 3. Example: player
			// type 2 gives AI miners of types 0, 1 and 3. The boolean marks AI and the last
			// argument is the miner's index.
			miners = new Miner[4];
			int playerType = gameState.getPlayerType();
			miners[0] = new Miner(playerType, baseCol, surfaceRow, false, 0); // specify player's type
			if (playerType == 0) { // add AI miners
				miners[1] = new Miner(1, baseCol + 1.0F, surfaceRow, true, 1);
				miners[2] = new Miner(2, baseCol + 2.0F, surfaceRow, true, 2);
				miners[3] = new Miner(3, baseCol + 3.0F, surfaceRow, true, 3);
			} else if (playerType == 1) {
				miners[1] = new Miner(0, baseCol + 1.0F, surfaceRow, true, 1);
				miners[2] = new Miner(2, baseCol + 2.0F, surfaceRow, true, 2);
				miners[3] = new Miner(3, baseCol + 3.0F, surfaceRow, true, 3);
			} else if (playerType == 2) {
				miners[1] = new Miner(0, baseCol + 1.0F, surfaceRow, true, 1);
				miners[2] = new Miner(1, baseCol + 2.0F, surfaceRow, true, 2);
				miners[3] = new Miner(3, baseCol + 3.0F, surfaceRow, true, 3);
			} else if (playerType == 3) {
				miners[1] = new Miner(0, baseCol + 1.0F, surfaceRow, true, 1);
				miners[2] = new Miner(1, baseCol + 2.0F, surfaceRow, true, 2);
				miners[3] = new Miner(2, baseCol + 3.0F, surfaceRow, true, 3);
			}
			player = miners[0];
			playerIndex = 0;
			// Only indices 0 and 1 are turned to face -1; indices 2 and 3 keep the direction the
			// Miner constructor gives them.
			for(int c = 0; c < miners.length; c++)  {
				if (c < 2) {
					miners[c].setDirection(-1);
				}
			}
			// fillEdges overwrites the side columns with type 41 first, initWalls then seals the
			// top and bottom rows, and collectExposed scans the finished layout, so this order
			// must hold.
			fillEdges();
			initWalls();
			collectExposed();
			// Each pass without a default copies backgrounds from neighbours into cells that still
			// have 0, spreading them further; the last pass with fillDefault gives every remaining
			// 0 cell background 3.
			for(int c = 0; c < 5; c++)  {
				assignBackgrounds(false);
			}
			assignBackgrounds(true);
			// assignSupports needs the final solid cells, and randomizeDecor runs last so its
			// ground backgrounds 14 to 21 replace the spread backgrounds of type 2 and 3 cells.
			assignSupports();
			randomizeDecor();
			pickups = new CopyOnWriteArrayList();
			projectiles = new CopyOnWriteArrayList();
		}
		// Cloud lists are rebuilt on every start, including a restored game, because spawnClouds
		// derives them from the grid.
		skyClouds = new CopyOnWriteArrayList(); // initialize collections
		lowerClouds = new CopyOnWriteArrayList();
		spawnClouds();
		// zoomed starts false, so the first call applies the zoomed preset and the second the
		// normal one, leaving every view field at its normal value.
		toggleZoom(); // set camera
		toggleZoom();
        
        // load/start sounds
        SoundManager.getInstance().loadSounds(context);
	    SoundManager.getInstance().startMusic();
	}

	/**
	 * Clears type 41 cells from column 0 to seed − 1 in each row of the layer, letting the width
	 * drift by −1, 0 or +1 per row, and returns the final width so the next layer continues the
	 * same shaft. Rows past the grid's end are skipped.
	 */
	public int carveTunnel(int row, int rows, int seed) {
		Random rand = new Random();
		for(int count = row; count < row + rows; count++)  {
			if (count < grid.length) {
				for(int count2 = 0; count2 < seed; count2++)  {
					grid[count][count2] = new MineralNode(41);
				}
				seed = seed + rand.nextInt(3) - 1;
				// Keeps the width in 6 to 9: a drop to 5 jumps back to 7 and a rise to 10 falls
				// back to 8.
				if (seed < 6) {
					seed = 7;
				}
				if (seed > 9) {
					seed = 8;
				}
			}
		}
		// fill exposed areas with lava
		for(int count = row; count < row + rows; count++)  {
			if (count < grid.length - 1) {
				for(int count2 = 1; count2 < 10; count2++)  {
					if (grid[count][count2].getType() == 41) {
						if((grid[count - 1][count2].getType() == 41 ||
								grid[count - 1][count2].getType() == 7) &&
								(grid[count][count2 + 1].getType() == 41 ||
										grid[count][count2 + 1].getType() == 7))  {
							if (count < row + rows - 1) {
								if (grid[count + 1][count2].getType() != 41 && grid[count + 1][count2].getType() != 7) {
									grid[count][count2] = new MineralNode(7);
								}
							}
						} else {
							grid[count][count2] = new MineralNode(7);
						}
					}
				}
			}
		}
		return seed;
	}
	
	/**
	 * Mirror of carveTunnel on the right edge: each row is cleared from column seed to the last
	 * column and the returned start column continues the shaft in the next layer.
	 */
	public int carveSideTunnel(int row, int rows, int seed) {
		Random rand = new Random();
		for(int count = row; count < row + rows; count++)  {
			if (count < grid.length) {
				for(int count2 = seed; count2 < grid[0].length; count2++)  {
					grid[count][count2] = new MineralNode(41);
				}
				seed = rand.nextInt(3) - 1 + seed;
				// Keeps the start column in width − 10 to width − 7. With 50 columns it stays in
				// 40 to 43: a rise to 44 becomes 42 and a drop to 39 becomes 41.
				if (seed > grid[0].length - 7) {
					seed = grid[0].length - 8;
				}
				if (seed < grid[0].length - 10) {
					seed = grid[0].length - 9;
				}
			}
		}
		// fill exposed areas with lava
		for(int count = row; count < row + rows; count++)  {
			if (count < grid.length - 1) {
				// Scans from width − 11 to the right edge and tests the neighbour to the left
				// instead of the right, otherwise the same lining rule as carveTunnel.
				for(int count2 = grid[0].length - 11; count2 < grid[0].length; count2++)  {
					if (grid[count][count2].getType() == 41) {
						if((grid[count - 1][count2].getType() == 41 ||
								grid[count - 1][count2].getType() == 7) &&
								(grid[count][count2 - 1].getType() == 41 ||
										grid[count][count2 - 1].getType() == 7))  {
							if (count < row + rows - 1) {
								if (grid[count + 1][count2].getType() != 41 && grid[count + 1][count2].getType() != 7) {
									grid[count][count2] = new MineralNode(7);
								}
							}
						} else {
							grid[count][count2] = new MineralNode(7);
						}
					}
				}
			}
		}
		return seed;
	}
	
	/**
	 * Float test used by drawAt, with four extra tiles to the left and below because those sprites
	 * span four tiles. In the normal view with the player at x 20, x from 10 to 27 passes.
	 */
	public boolean isOnScreenF(float x, float y) {
		if (x < player.getX() - (viewLeft + 4) || x > player.getX() + viewRight) {
			return false;
		}
		if (y < player.getY() - viewUp || y > player.getY() + (viewDown + 4)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Tile test used to skip drawing, sounds and some updates for far cells. In the normal view
	 * with the player at (20, 30), columns 13 to 27 and rows 26 to 36 count as on screen.
	 */
	public boolean isOnScreen(int x, int y) {
		if (x < player.getX() - (viewLeft + 1) || x > player.getX() + viewRight) {
			return false;
		}
		if (y < player.getY() - viewUp || y > player.getY() + viewDown) {
			return false;
		}
		return true;
	}
	
	/**
	 * True only when both the press and the release fell inside the rectangle, so a finger that
	 * slides off a button before lifting does nothing. Bounds are inclusive and the vertical range
	 * comes first.
	 */
	public boolean wasTapped(int minVert, int maxVert, int minHor, int maxHor) {
		if (touchDownY >= minVert && touchDownY <= maxVert) {
			if (touchDownX >= minHor && touchDownX <= maxHor) {
				if (touchUpY >= minVert && touchUpY <= maxVert) {
					if (touchUpX >= minHor && touchUpX <= maxHor) {
						return true;
					}	
				}
			}
		}
		return false;
	}

	/**
	 * Tests only the press point, letting the hold-to-dig buttons act as soon as the finger goes
	 * down.
	 */
	public boolean wasTappedUp(int minVert, int maxVert, int minHor, int maxHor) {
		if (touchDownY >= minVert && touchDownY <= maxVert) {
			if (touchDownX >= minHor && touchDownX <= maxHor) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tests the second pointer's position, stored by the ACTION_POINTER_2_DOWN branch of onTouch.
	 */
	public boolean isTouchUp(int minVert, int maxVert, int minHor, int maxHor) {
		if (pointer2Y >= minVert && pointer2Y <= maxVert) {
			if (pointer2X >= minHor && pointer2X <= maxHor) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 1 when the up button is pressed at the base, 2 or 3 once an unlock has been shown
	 * long enough, and 0 otherwise. All rectangles are in the 480 by 320 space that drawHud uses
	 * for the matching buttons.
	 */
	public int onTouch(MotionEvent event) {
		synchronized(this) {
			if (hasUnlock()) {
				// unlockTime holds OreInventory getTimeMillis() at the moment of unlock. Touches return
				// 0 until that value has grown more than 2000 past it. While an unlock is shown,
				// no touch position is recorded.
				if (unlockedNext && OreInventory.getInstance().getTimeMillis() > unlockTime + 2000L) {
					return 2;
				} else if (unlockedCurrent && OreInventory.getInstance().getTimeMillis() > unlockTime + 2000L) {
					return 3;
				}
			} else {
				// In the normal view the press handles the four hold controls, a second finger's
				// press handles the bottom-row buttons at once, and a full release handles the
				// same bottom-row buttons as a tap.
				if (!zoomed) { // regular screen view
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchDownX = touchX(event);
						touchDownY = touchY(event);
						// Dig-left covers y 131 to 189 and x 0 to 58, around the left arrow
						// drawHud places at (5, 136) with size 48.
						if (wasTappedUp(131, 189, 0, 58)) { // dig left
							digLeft = true;
						} else if (wasTappedUp(131, 189, 106, 164)) { // dig right
							digRight = true;
						} else if (wasTappedUp(78, 136, 53, 111)) { // jump/build up
							if (isAtBase()) {
								return 1;
							} else {
								int hor = player.getTileX();
								int ver = player.getTileY();
								MineralNode above = grid[ver-1][hor];
								if (above.isDiggable()) {
									player.setTarget(above);
								} else {
									if (above.isSolid() || player.isClimbing()) {
										if (!above.isSolid() && grid[ver][hor].hasLadder()) { // jump off top of ladder
											player.handleInput(2, true);
										}
									} else {
										player.placeLadder(grid);
									}
								}
							}
						} else if (wasTappedUp(184, 242, 53, 111)) { // drop/build down
							int hor = player.getTileX();
							int ver = player.getTileY();
							MineralNode below = grid[ver+1][hor];
							if (below.hasLadder() || below.hasBridge()) {
								player.startFalling(grid);
							} else {
								if (!below.isSolid() && grid[ver+1][hor-1].isSolid() && grid[ver+1][hor+1].isSolid()) { // bridge over gap
									player.placeBridge(grid);
									return 0;
								}
								digDown = true;
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						touchMoveX = touchX(event);
						touchMoveY = touchY(event);
					} else if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
						pointer2X = pointer2X(event);
						pointer2Y = pointer2Y(event);
						if (isTouchUp(270, 318, 2, 50)) {
							toggleZoom();
						} else if (isTouchUp(270, 318, 58, 106)) {
							if (player.isTeleportReady() && !player.isDead()) {
								player.recallHome();
							}
						} else if (isTouchUp(270, 318, 262, 310)) {
							player.useClassAbility(grid, projectiles, miners);
						} else if (isTouchUp(270, 318, 318, 366)) {
							player.useItem(0, projectiles, grid, miners);
						} else if (isTouchUp(270, 318, 374, 422)) {
							player.useItem(1, projectiles, grid, miners);
						} else if (isTouchUp(270, 318, 430, 478)) {
							player.useItem(2, projectiles, grid, miners);
						} else if (isTouchUp(132, 188, 376, 432) && grid[player.getTileY()][player.getTileX()].hasGem()) { // dig gem
							player.setCollecting(true);
						} else if (isTouchUp(270, 318, 190, 238) && player.getReturnCharges() > 0 && player.canReturn()) {
							player.returnToMine();
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) { // tap
						touchUpX = touchX(event);
						touchUpY = touchY(event);
						// Clearing the dig flags first means any full release ends held digging or
						// walking, whichever button it lands on.
						digLeft = false;
						digRight = false;
						digDown = false;
						if (wasTapped(270, 318, 2, 50)) { // activate zoom screen
							toggleZoom();
						} else if (wasTapped(270, 318, 58, 106)) { // teleport
							if (player.isTeleportReady() && !player.isDead()) {
								player.recallHome();
							}
						} else if (wasTapped(270, 318, 262, 310)) { // use skill
							player.useClassAbility(grid, projectiles, miners);
						} else if (wasTapped(270, 318, 318, 366)) { // use slot 1 item
							player.useItem(0, projectiles, grid, miners);
						} else if (wasTapped(270, 318, 374, 422)) { // use slot 2 item
							player.useItem(1, projectiles, grid, miners);
						} else if (wasTapped(270, 318, 430, 478)) { // use slot 3 item
							player.useItem(2, projectiles, grid, miners);
						} else if (wasTapped(132, 188, 376, 432) && grid[player.getTileY()][player.getTileX()].hasGem()) { // dig gem
							player.setCollecting(true);
						} else if (wasTapped(270, 318, 190, 238) && player.getReturnCharges() > 0 && player.canReturn()) {
							player.returnToMine();
						} else {
							// A release away from every button stops the player by clearing its
							// speed and dig target.
							player.setSpeed(0.0F);
							player.setTarget(null);
						}
					}
				} else if (zoomed) { // zoomed out screen view
					// While zoomed out, any release returns to the normal view and also stops the
					// player and clears the held flags.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						toggleZoom();
						digLeft = false;
						digRight = false;
						digDown = false;
						player.setSpeed(0.0F);
						player.setTarget(null);
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Switches between two presets whose visible extents match their scale: at 21 units per tile
	 * the width holds about 22.9 tiles (12 left, 13 right) and at 42 about 11.4 (6 left, 7 right).
	 */
	public void toggleZoom() {
		if (!zoomed) {
			zoomScale = 21;
			camOffsetX = 11.0F;
			camOffsetY = 5.5F;
			zoomed = true;
			viewLeft = 12;
			viewRight = 13;
			viewUp = 6;
			viewDown = 11;
		} else if (zoomed) {
			zoomScale = 42;
			camOffsetX = 5.25F;
			camOffsetY = 2.75F;
			zoomed = false;
			viewLeft = 6;
			viewRight = 7;
			viewUp = 4;
			viewDown = 6;
		}
	}
	
	/**
	 * Uses the first row's length for every row, so it relies on the rectangular grid
	 * generateLevel allocates.
	 */
	public void refreshTileCoords() {
		for (int count = 0; count < grid.length; count++) {
			for (int count2 = 0; count2 < grid[0].length; count2++) {
				grid[count][count2].setAnchorX(count2);
				grid[count][count2].setAnchorY(count);
			}
		}		
	}
	
	public int touchY(MotionEvent event) {
		// Scales a pixel position into the 320-unit height used by gluOrtho2D. On a 1920 by 1080
		// surface, y 540 becomes 540 / 1080 × 320 = 160.
		return Math.round(event.getY() / surfaceHeight * 320.0F);
	}
	
	public int touchX(MotionEvent event) {
		// Same scaling for x: pixel 960 on a 1920-wide surface becomes 240.
		return Math.round(event.getX() / surfaceWidth * 480.0F);
	}
	
	public int pointer2Y(MotionEvent event) {
		// Pointer index 1 is the second finger down.
		return Math.round(event.getY(1) / surfaceHeight * 320.0F);
	}

	public int pointer2X(MotionEvent event) {
		return Math.round(event.getX(1) / surfaceWidth * 480.0F);
	}
	
	/**
	 * Per frame and per miner: update movement and state with a visibility flag, let AI miners
	 * act, turn a dead miner's inventory into pickups once, and swap a respawn-ready miner for a
	 * new one.
	 */
	public void handleMovementStep() {
		for(int count = 0; count < miners.length; count++)  {
			miners[count].update(grid, pickups, projectiles, isOnScreen(miners[count].getTileX(), miners[count].getTileY())); // move
			if (miners[count].isAi()) {
				miners[count].updateAi(pickups, projectiles, grid, miners); // perform task
			}
			if (miners[count].isDead()) {
				if (!miners[count].hasDroppedGems()) { // drop gems on death
					// Index 0 of the counts is skipped; each unit of type t becomes one Digger of
					// type t at the rounded position. Counts {0, 2, 1} give two type 1 pickups and
					// one type 2.
					int gemCounts[] = miners[count].getInventory();
					for(int count2 = 1; count2 < gemCounts.length; count2++)  {
						for(int count3 = 0; count3 < gemCounts[count2]; count3++)  {
							pickups.add(new Digger(count2,
									Math.round(miners[count].getX()),
									Math.round(miners[count].getY())));
						}
					}
					// The flag stops the same inventory being dropped again on later frames while
					// the miner stays dead.
					miners[count].setDroppedGems(true);
				}
			}
			if (miners[count].isRespawnReady()) {
				boolean wasPlayer = false;
				if (miners[count] == player) {
					wasPlayer = true; // keep player handle
				}
				// The new miner keeps the old one's type, spawn point, AI flag and index. An AI
				// miner keeps ability 6 if it had it and otherwise receives its pending ability;
				// this code gives the player's replacement no ability.
				Miner replace = new Miner(miners[count].getType(), miners[count].getSpawnX(), miners[count].getSpawnY(), miners[count].isAi(), count); // respawn
				if (miners[count].isAi()) {
					if (miners[count].hasAbility(6)) {
						replace.addAbility(6);
					} else {
						replace.addAbility(miners[count].getPendingAbility());
					}
				}
				miners[count] = replace;
				if (wasPlayer) {
					player = miners[count];
				}
				SoundManager.getInstance().playDing();
			}
		}
	}
	
	/**
	 * Each cloud is drawn at its x (column) and y (row) with its sprite index (0-5).
	 */
	private void drawSkyClouds(GL10 gl) {
		Iterator iterator = skyClouds.iterator();
		while (iterator.hasNext()) {
			Cloud cloud = (Cloud) iterator.next();
			drawAt(gl, cloud.getX(), cloud.getY(), clouds[cloud.getSprite()]);
		}
		
	}
	
	/**
	 * Drawn after grass, so these clouds appear over miners and tiles.
	 */
	private void drawLowerClouds(GL10 gl) {
		Iterator iterator = lowerClouds.iterator();
		while (iterator.hasNext()) {
			Cloud cloud = (Cloud) iterator.next();
			drawAt(gl, cloud.getX(), cloud.getY(), clouds[cloud.getSprite()]);
		}
		
	}

	/**
	 * Fills the layer with one type chosen by depth: rolls 0 and 1 give 3, 2 gives 5, 3 gives 4, 4
	 * gives 9, 5 gives 6 and 6 gives 1. Rows below 30 draw from the first three rolls only, so
	 * type 3 has two chances in three; deeper rows add one option per 20 rows up to row 90.
	 */
	private void generateLayer(int row, int rows) {
		// layer
		Random rand = new Random();
		int tileType = 0;
		int roll;
		if (row >= 90) {
			roll = rand.nextInt(7);
		} else if (row >= 70) {
			roll = rand.nextInt(6);
		} else if (row >= 50) {
			roll = rand.nextInt(5);
		} else if (row >= 30) {
			roll = rand.nextInt(4);
		} else {
			roll = rand.nextInt(3);
		}
		switch (roll) {
		case 0:
			tileType = 3;
			break;
		case 1:
			tileType = 3;
			break;
		case 2:
			tileType = 5;
			break;
		case 3:
			tileType = 4;
			break;
		case 4:
			tileType = 9;
			break;
		case 5:
			tileType = 6;
			break;
		case 6:
			tileType = 1;
			break;
		default:
			break;
		}
		// About three quarters of the row above (not type 7 or 41 and not protected) take the new
		// type, then about half of the row two above where the row beneath now matches, blurring
		// the boundary between layers. Reading row − 2 needs row ≥ 2, and callers start at 18.
		for(int count2 = 0; count2 < grid[0].length; count2++)  { // plug holes in previous layer
			if (grid[row - 1][count2].getType() != 7 &&
					grid[row - 1][count2].getType() != 41 &&
					!grid[row - 1][count2].isProtected() && Math.random() >= 0.25) {
				grid[row - 1][count2] = new MineralNode(tileType);
				// From level 4 on, layers starting below row 100 scale max health by row / 100 and
				// refill health; a layer at row 150 is 1.5 times as tough.
				if (level > 3 && row > 100) {
					// deeper layers are tougher
					MineralNode node = grid[row - 1][count2];
					node.setMaxHealth(node.getMaxHealth() * (row / 100.0F));
					node.setHealth(node.getMaxHealth());
				}
			}
		}
		for(int count2 = 0; count2 < grid[0].length; count2++)  { // plug holes in previous layer
			if (grid[row - 2][count2].getType() != 7 &&
					grid[row - 2][count2].getType() != 41 &&
					grid[row - 1][count2].getType() == tileType && Math.random() >= 0.5) {
				grid[row - 2][count2] = new MineralNode(tileType);
				if (level > 3 && row > 100) {
					MineralNode node = grid[row - 2][count2];
					node.setMaxHealth(node.getMaxHealth() * (row / 100.0F));
					node.setHealth(node.getMaxHealth());
				}
			}
		}
		for(int count = row; count < row + rows; count++)  {
			for(int count2 = 0; count2 < grid[0].length; count2++)  {
				// The last layer can run past the grid's end, so rows beyond it are skipped.
				if (count < grid.length) {
					grid[count][count2] = new MineralNode(tileType);
					if (level > 3 && row > 100) {
						MineralNode node = grid[count][count2];
						node.setMaxHealth(node.getMaxHealth() * (row / 100.0F));
						node.setHealth(node.getMaxHealth());
					}
				}
			}
		}
		
		// ice patches
		if (tileType == 9) {
			// Each cell has an 8 to 10 percent chance to start a 2 to 4 by 2 to 4 patch of type
			// 10; only diggable cells with richness below 1.0 are replaced, so ore placed earlier
			// survives.
			double rand3 = 0.08 + Math.random() * 0.02;
			for(int count = row; count < row + rows - 2; count++)  {
				for(int count2 = 1; count2 < grid[0].length - 1; count2++)  {
					if (Math.random() <= rand3) { //roll dice
						int size = rand.nextInt(3) + 2;
						int size2 = rand.nextInt(3) + 2;
						for(int count3 = count; count3 < count + size2; count3++)  { // spawn
							for(int count4 = count2; count4 < count2 + size; count4++)  {
								// Keeps patches off the borders: rows from 2 to length − 3 and
								// inside the layer less its last two rows, columns from 3 to width
								// − 3.
								if (count3 > 1 && count3 < grid.length - 2 && count3 < row + rows - 2 &&
										count4 > 2 && count4 < grid[0].length - 2) {
									// Skipping the rectangle's four corners rounds the patch.
									if (!(count3 == count && count4 == count2) && !(count3 == count && count4 == count2 + size - 1) &&
											!(count3 == count + size2 - 1 && count4 == count2) && !(count3 == count + size2 - 1 && count4 == count2 + size - 1)) {
										if (grid[count3][count4].isDiggable() && grid[count3][count4].getRichness() < 1.0F) {
											grid[count3][count4] = new MineralNode(10);
											if (level > 3 && row > 100) {
												MineralNode node = grid[count3][count4];
												node.setMaxHealth(node.getMaxHealth() * (row / 100.0F));
												node.setHealth(node.getMaxHealth());
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// hell patches
		if (tileType == 1) {
			// A patch can start only where the cell and its eight neighbours are all type 1; then
			// with 40 percent chance a rectangle 6 to 10 wide and 3 to 5 tall becomes type 12,
			// corners excluded, whatever those cells held.
			for(int count = row; count < row + rows - 2; count++)  {
				for(int count2 = 1; count2 < grid[0].length - 1; count2++)  {
					// Keeps count + 1 inside the grid for the 3 by 3 test.
					if (count < grid.length - 2) {
						if ((grid[count - 1][count2 - 1].getType() == 1 && grid[count - 1][count2].getType() == 1 && grid[count - 1][count2 + 1].getType() == 1) &&
								(grid[count][count2 - 1].getType() == 1 && grid[count][count2].getType() == 1 && grid[count][count2 + 1].getType() == 1) &&
								(grid[count + 1][count2 - 1].getType() == 1 && grid[count + 1][count2].getType() == 1 && grid[count + 1][count2 + 1].getType() == 1)) {
							if (Math.random() <= 0.4) { //roll dice
								int size = rand.nextInt(5) + 6;
								int size2 = rand.nextInt(3) + 3;
								for(int count3 = count; count3 < count + size2; count3++)  {
									for(int count4 = count2; count4 < count2 + size; count4++)  {
										if (count3 > 1 && count3 < grid.length - 2 && count3 < row + rows - 1 &&
												count4 > 2 && count4 < grid[0].length - 2) {
											if (!(count3 == count && count4 == count2) && !(count3 == count && count4 == count2 + size - 1) &&
													!(count3 == count + size2 - 1 && count4 == count2) && !(count3 == count + size2 - 1 && count4 == count2 + size - 1)) {
												grid[count3][count4] = new MineralNode(12);
												if (level > 3 && row > 100) {
													MineralNode node = grid[count3][count4];
													node.setMaxHealth(node.getMaxHealth() * (row / 100.0F));
													node.setHealth(node.getMaxHealth());
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * True when the player stands on surfaceRow in one of the four columns baseCol to baseCol + 3,
	 * the cells the base sprite covers and the miners spawn on.
	 */
	public boolean isAtBase() {
		return player.getTileY() == surfaceRow && player.getTileX() >= baseCol && player.getTileX() <= baseCol + 3.0F;
	}
	
	/**
	 * Walks the model-view matrix cell by cell instead of reloading it: after each cell it moves
	 * one tile right and at each row end moves back colEnd − colStart tiles and one down. Per cell
	 * it draws background, overlay, prop, grass, ladder, bridge, cracks and bomb, so later ones
	 * cover earlier ones.
	 */
	public void drawGrid(GL10 gl) {
		gl.glPushMatrix();
		// Scaling by zoomScale makes one model unit one tile; a z scale of 0 flattens everything
		// onto the 2D plane.
		gl.glScalef(zoomScale, zoomScale, 0.0F);
		applyCamera(gl, 1);
		gl.glTranslatef(colStart, rowStart, 0.0F);
		for(int c = rowStart; c < rowEnd; c++)  {
			for(int c2 = colStart; c2 < colEnd; c2++)  {
				MineralNode node = grid[c][c2];
				int bgValue = node.getBackground();
				int type = node.getType();
				int mineralValue = node.getOverlay();
				int supportValue = node.getSupport();
				// Type 8 uses the dark set; type 41 and 0 cells get no background.
				if (type == 8) {
					darkTiles[bgValue].draw(gl);
				} else if (type != 41 && type != 0) {
					tiles[bgValue].draw(gl);
				}
				if (mineralValue != 0) {
					overlays[mineralValue].draw(gl);
				}
				if (supportValue != 0) {
					supportSprites[supportValue].draw(gl);
				}
				if (type == 2) {
					// The grass mirror is lifted 0.2 tile and put back, because every translation
					// here carries over to the following cells.
					gl.glTranslatef(0.0F, -0.2F, 0.0F);
					grassMirror.draw(gl);
					gl.glTranslatef(0.0F, 0.2F, 0.0F);
				}
				if (node.hasLadder()) {
					ladder.draw(gl);
				}
				if (node.hasBridge()) {
					bridge.draw(gl);
				}
				// Cracks follow maxHealth / health: 5 or more (health at most 20 percent) draws
				// the heaviest, 2 or more the middle one, 1.25 or more the lightest. Max 100 and
				// health 40 give 2.5, the middle crack.
				if(node.getMaxHealth() / node.getHealth() >= 5.0F) {
					crackThree.draw(gl);
				} else if(node.getMaxHealth() / node.getHealth() >= 2.0F) {
					crackTwo.draw(gl);
				} else if(node.getMaxHealth() / node.getHealth() >= 1.25) {
					crackOne.draw(gl);
				}
				if (node.hasBomb()) {
					if (node.isBombLit()) {
						bombSmallRed.draw(gl);
					} else {
						bombSmall.draw(gl);
					}
				}
				gl.glTranslatef(1.0F, 0.0F, 0.0F);
			}
			gl.glTranslatef(colStart - colEnd, 1.0F, 0.0F);
		}
		gl.glPopMatrix();
	}
	
	/**
	 * Draws at four times tile size: coordinates are divided by 4 to stay in tile units, and the
	 * 0.75 lift (three tiles) puts the sprite's bottom on the bottom of the row. A base drawn at
	 * (baseCol, surfaceRow) therefore covers baseCol to baseCol + 3 and rows surfaceRow − 3 to
	 * surfaceRow, matching isAtBase.
	 */
	private void drawAt(GL10 gl, float col, float row, Sprite sprite) {
		if (isOnScreenF(col, row)) {
			gl.glPushMatrix();
			gl.glScalef(zoomScale * 4, zoomScale * 4, 0.0F);
			applyCamera(gl, 4);
			gl.glTranslatef(col / 4.0F, row / 4.0F - 0.75F, 0.0F);
			sprite.draw(gl);
			gl.glPopMatrix();
		}
	}

	/**
	 * Runs for only about one layer in four; each cell then has a 2 to 6 percent chance to start a
	 * rounded 2 to 4 by 2 to 4 patch of type 13 over diggable cells with richness below 1.0, under
	 * the same border limits as the ice patches.
	 */
	public void spawnCrystals(int row, int rows) {
		if (Math.random() <= 0.25) {
			Random rand = new Random();
			double rand2 = 0.02 + Math.random() * 0.04;
			for(int count = row; count < row + rows - 2; count++)  {
				for(int count2 = 1; count2 < grid[0].length - 1; count2++)  {
					if (Math.random() <= rand2) { //roll dice
						int size = rand.nextInt(3) + 2;
						int size2 = rand.nextInt(3) + 2;
						for(int count3 = count; count3 < count + size2; count3++)  { // spawn
							for(int count4 = count2; count4 < count2 + size; count4++)  {
								if (count3 > 1 && count3 < grid.length - 2 && count3 < row + rows - 2 &&
										count4 > 2 && count4 < grid[0].length - 2) {
									if (!(count3 == count && count4 == count2) && !(count3 == count && count4 == count2 + size - 1) &&
											!(count3 == count + size2 - 1 && count4 == count2) && !(count3 == count + size2 - 1 && count4 == count2 + size - 1)) {
										if (grid[count3][count4].isDiggable() && grid[count3][count4].getRichness() < 1.0F) {
											grid[count3][count4] = new MineralNode(13);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clamps the window so it never reaches the five left type 41 columns, the last five columns,
	 * or the last three rows. With 50 columns and the player at column 46 in the normal view,
	 * colEnd 53 becomes 45.
	 */
	public void updateViewBounds() {
		rowStart = player.getTileY() - viewUp;
		rowEnd = player.getTileY() + viewDown;
		colStart = player.getTileX() - viewLeft;
		colEnd = player.getTileX() + viewRight;
		if (rowStart < 0) {
			rowStart = 0;
		}
		if (colStart < 5) {
			colStart = 5;
		}
		if (rowEnd > grid.length - 3) {
			rowEnd = grid.length - 3;
		}
		if (colEnd > grid[0].length - 5) {
			colEnd = grid[0].length - 5;
		}
	}

	private void drawPlayerBase(GL10 gl) {
		// The base picture is chosen by the type of the miner in OreInventory.getBestSlot().
		drawAt(gl, baseCol, surfaceRow, minerBases[miners[OreInventory.getInstance().getBestSlot()].getType()]);
	}
	
	/**
	 * The 320 by 320 image is shifted right by 0.25 of its size, 80 units, which centres it in the
	 * 480-unit width.
	 */
	private void drawDefeat(GL10 gl) {
		gl.glPushMatrix();
		gl.glScalef(320.0F, 320.0F, 0.0F);
		gl.glTranslatef(0.25F, 0.0F, 0.0F);
		defeat.draw(gl);
		gl.glPopMatrix();
	}
	
	private void drawVictory(GL10 gl) {
		gl.glPushMatrix();
		gl.glScalef(320.0F, 320.0F, 0.0F);
		gl.glTranslatef(0.25F, 0.0F, 0.0F);
		victory.draw(gl);
		gl.glPopMatrix();
	}
	
	/**
	 * Type 1 to 6 chooses the gem picture and getFrame the sparkle; for types 5 and 6 the sparkle
	 * sits 0.2 tile lower, since y grows downward in this projection.
	 */
	private void drawPickups(GL10 gl) {
		Iterator iterator = pickups.iterator();
		while (iterator.hasNext()) {
			Digger pickup = (Digger) iterator.next();
			if (isOnScreen(Math.round(pickup.getX()), pickup.getRow())) {
				gl.glPushMatrix();
				gl.glScalef(zoomScale, zoomScale, 0.0F);
				applyCamera(gl, 1);
				gl.glTranslatef(pickup.getX(), pickup.getY(), 0.0F);
				if (pickup.getType() == 1) {
					goldTwo.draw(gl);
				}
				if (pickup.getType() == 2) {
					sapphire.draw(gl);
				}
				if (pickup.getType() == 3) {
					rubyDark.draw(gl);
				}
				if (pickup.getType() == 4) {
					emerald.draw(gl);
				}
				if (pickup.getType() == 5) {
					topaz.draw(gl);
				}
				if (pickup.getType() == 6) {
					purplite.draw(gl);
				}
				if (pickup.getType() == 5) {
					gl.glTranslatef(0.0F, 0.2F, 0.0F);
				}
				if (pickup.getType() == 6) {
					gl.glTranslatef(0.0F, 0.2F, 0.0F);
				}
				sparkles[pickup.getFrame()].draw(gl);
				gl.glPopMatrix();
			}
		}		
		
	}
	
	/**
	 * Clouds leaving past x −5 come back at width + 1 and those beyond width + 2 restart at −4, so
	 * they cycle across the level.
	 */
	private void updateClouds() {
		Iterator iterator = skyClouds.iterator();
		while (iterator.hasNext()) {
			Cloud cloud = (Cloud) iterator.next();
			cloud.advance();
			if (cloud.getX() < -5.0F) {
				cloud.setX(grid[0].length + 1);
			} else if (cloud.getX() > grid[0].length + 2) {
				cloud.setX(-4.0F);
			}
		}
	}
	
	private void updatePickups() {
		Iterator iterator = pickups.iterator();
		while (iterator.hasNext()) {
			((Digger) iterator.next()).update(grid);
		}		
	}
	
	/**
	 * Each entity is updated before the finished check, so it gets its last update in the frame it
	 * finishes; draw runs before update in onDrawFrame, so a removed entity is not drawn again.
	 */
	private void updateProjectiles() {
		Iterator iterator = projectiles.iterator();
		while (iterator.hasNext()) {
			Entity particle = (Entity) iterator.next();
			particle.update(grid, miners, exposedTiles, pickups, projectiles);
			// getKind picks the projectile kind. Kinds 4 and 5 replay the tunnel sound every frame
			// while active and visible.
			if ((particle.getKind() == 4 || particle.getKind() == 5) && particle.isActive() && isOnScreen(Math.round(particle.getX()), Math.round(particle.getY()))) {
				SoundManager.getInstance().playTunnelerShort();
			}
			if (particle.isFinished()) {
				projectiles.remove(particle);
			}
		}
	}
	
	/**
	 * Kinds 4 and 5 use getDirection (-1 or 1) and getFrame (0-2). Kind 6 draws only for frame 4
	 * or 5, and kind 7 switches on frame 0.
	 */
	private void drawProjectiles(GL10 gl) {
		Iterator iterator = projectiles.iterator();
		while (iterator.hasNext()) {
			Entity particle = (Entity) iterator.next();
			if (isOnScreen(Math.round(particle.getX()), Math.round(particle.getY()))) {
				switch (particle.getKind())
				{
					case 4:
						gl.glPushMatrix();
						gl.glScalef(zoomScale, zoomScale, 0.0F);
						applyCamera(gl, 1);
						gl.glTranslatef(particle.getX(), particle.getY(), 0.0F);
						if (particle.getDirection() == -1) {
							tunnelLeft[particle.getFrame()].draw(gl);
						}
						if (particle.getDirection() == 1) {
							tunnelRight[particle.getFrame()].draw(gl);
						}
						gl.glPopMatrix();
						break;
					case 5:
						gl.glPushMatrix();
						gl.glScalef(zoomScale, zoomScale, 0.0F);
						applyCamera(gl, 1);
						gl.glTranslatef(particle.getX(), particle.getY(), 0.0F);
						if (particle.getDirection() == -1) {
							gtlSprites[particle.getFrame()].draw(gl);
						}
						if (particle.getDirection() == 1) {
							gtrSprites[particle.getFrame()].draw(gl);
						}
						gl.glPopMatrix();
						break;
					case 6:
						gl.glPushMatrix();
						gl.glScalef(zoomScale, zoomScale, 0.0F);
						applyCamera(gl, 1);
						gl.glTranslatef(particle.getX(), particle.getY(), 0.0F);
						if (particle.getFrame() == 4) {
							fireLeft.draw(gl);
						} else if (particle.getFrame() == 5) {
							fireRight.draw(gl);
						}
						gl.glPopMatrix();
						break;
					case 7:
						gl.glPushMatrix();
						gl.glScalef(zoomScale, zoomScale, 0.0F);
						applyCamera(gl, 1);
						gl.glTranslatef(particle.getX(), particle.getY(), 0.0F);
						if (particle.getFrame() == 0) {
							dynamiteZero.draw(gl);	
						} else {
							dynamiteOne.draw(gl);
						}
						gl.glPopMatrix();
						break;
					// Kinds other than 4 to 7 are updated but not drawn here.
					default:
						break;
				}
			}
		}		
	}
	
	/**
	 * Shows the animation at the miner's position while teleporting out, or at its return position
	 * while the teleport is not done. Visibility is judged from the miner's current tile, and
	 * nextCycleIndex is only called here, so the animation advances only while drawn.
	 */
	private void drawTeleports(GL10 gl) {
		for(int count = 0; count < miners.length; count++)  {
			if ((miners[count].isTeleportingOut() && !miners[count].isDead() || !miners[count].isTeleportDone() && !miners[count].isDead())
					&& isOnScreen(miners[count].getTileX(), miners[count].getTileY())) {
				gl.glPushMatrix();
				gl.glScalef(zoomScale, zoomScale, 0.0F);
				applyCamera(gl, 1);
				if (miners[count].isTeleportingOut()) {
					gl.glTranslatef(miners[count].getX(), miners[count].getY(), 0.0F);
				} else if (!miners[count].isTeleportDone()) {
					gl.glTranslatef(miners[count].getReturnX(), miners[count].getReturnY(), 0.0F);
				}
				teleportFrames[miners[count].nextCycleIndex()].draw(gl);
				gl.glPopMatrix();
			}
		}
	}
	
	private void drawGravestones(GL10 gl) {
		for(int count = 0; count < miners.length; count++)  {
			if (miners[count].isDead()) {
				if (isOnScreen(miners[count].getTileX(), miners[count].getTileY())) {
					gl.glPushMatrix();
					gl.glScalef(zoomScale, zoomScale, 0.0F);
					applyCamera(gl, 1);
					gl.glTranslatef(miners[count].getX(), miners[count].getY(), 0.0F);
					gravestone.draw(gl);
					gl.glPopMatrix();
				}
			}		
		}		
	}
	
	/**
	 * The player's bar is drawn whenever it is hurt and alive, without an on-screen test, 0.2 tile
	 * above it; AI miners get blue bars 0.4 tile above, only when on screen. Bars are 0.5 tile
	 * wide, the fill hpRatio / 2. Health 30 of 100 gives a yellow fill 0.15 tile wide.
	 */
	private void drawHealthBars(GL10 gl) {
		if (player.getHealth() < player.getMaxHealth() && !player.isDead()) {
			float hpRatio = player.getHealth() / player.getMaxHealth();
			Sprite fillSprite = hpGreen;
			if (hpRatio <= 0.5) {
				fillSprite = hpYellow;
			}
			if (hpRatio <= 0.25) {
				fillSprite = hpRed;
			}
			gl.glPushMatrix();
			gl.glScalef(zoomScale, zoomScale, 0.0F);
			applyCamera(gl, 1);
			gl.glTranslatef(player.getX() + 0.25F, player.getY() - 0.2F, 0.0F);
			gl.glScalef(0.5F, 0.06F, 0.0F);
			hpEmpty.draw(gl);
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glScalef(zoomScale, zoomScale, 0.0F);
			applyCamera(gl, 1);
			gl.glTranslatef(player.getX() + 0.25F, player.getY() - 0.2F, 0.0F);
			gl.glScalef(hpRatio / 2.0F, 0.06F, 0.0F);
			fillSprite.draw(gl);
			gl.glPopMatrix();
		}
		// Starts at 1 because the player is taken to be miners[0].
		for(int count = 1; count < miners.length; count++)  {
			float hpRatio = miners[count].getHealth() / miners[count].getMaxHealth();
			if (miners[count].getHealth() < miners[count].getMaxHealth() && !miners[count].isDead()) {
				if (isOnScreen(miners[count].getTileX(), miners[count].getTileY())) {
					gl.glPushMatrix();
					gl.glScalef(zoomScale, zoomScale, 0.0F);
					applyCamera(gl, 1);
					gl.glTranslatef(miners[count].getX() + 0.25F, miners[count].getY() - 0.4F, 0.0F);
					gl.glScalef(0.5F, 0.06F, 0.0F);
					hpEmpty.draw(gl);
					gl.glPopMatrix();
					gl.glPushMatrix();
					gl.glScalef(zoomScale, zoomScale, 0.0F);
					applyCamera(gl, 1);
					gl.glTranslatef(miners[count].getX() + 0.25F, miners[count].getY() - 0.4F, 0.0F);
					gl.glScalef(hpRatio / 2.0F, 0.06F, 0.0F);
					hpBlue.draw(gl);
					gl.glPopMatrix();
				}
			}
		}
	}
	
	/**
	 * A vertical prop (1 or 2) needs solid cells above and below and a horizontal one (3 or 4)
	 * solid cells left and right; if one is missing, the prop becomes the free-standing 5 with 25
	 * percent chance or is removed. Reads one cell in each direction, so callers pass cells away
	 * from the grid edge.
	 */
	public void updateTileSupport(int ver, int hor) {
		if (grid[ver][hor].getSupport() == 1 || grid[ver][hor].getSupport() == 2) {
			if (!grid[ver + 1][hor].isSolid() || !grid[ver - 1][hor].isSolid()) {
				if (Math.random() <= 0.25) {
					grid[ver][hor].setSupport(5);
				} else {
					grid[ver][hor].setSupport(0);
				}
			}
		}
		if (grid[ver][hor].getSupport() == 3 || grid[ver][hor].getSupport() == 4) {
			if (!grid[ver][hor + 1].isSolid() || !grid[ver][hor - 1].isSolid()) {
				if (Math.random() <= 0.25) {
					grid[ver][hor].setSupport(5);
				} else {
					grid[ver][hor].setSupport(0);
				}
			}
		}
	}
	
	/**
	 * Runs every frame over the active list of tiles that have a bomb, a running timer or are
	 * broken. A broken tile applies its type's effect, is replaced in the grid by a type 8 node,
	 * and then leaves the list. Lookups use the tile's own row and column, so those must match its
	 * grid position.
	 */
	public void updateTiles() {
		Iterator iterator = OreInventory.getInstance().getActiveTiles().iterator();
		while (iterator.hasNext()) {
			MineralNode tile = (MineralNode) iterator.next();
			int hor = tile.getAnchorX();
			int ver = tile.getAnchorY();
			// Only tiles carrying a bomb tick; the visibility flag goes along with the tick.
			if (tile.hasBomb()) {
				tile.tick(isOnScreen(hor, ver));
			}
			// A finished tile applies its type's effect, may drop pickups, and is then replaced by
			// a type 8 cell below.
			if (tile.isFinished()) {
				if (tile.getType() == 13) { // sulphur
					if (isOnScreen(hor, ver)) {
						SoundManager.getInstance().playBoom(0.4F, 1.0F);
					}
					// Deals 20 damage to each of the four miners in the plus shape around the
					// tile: same row within one column, or same column within one row, the tile
					// itself included.
					for(int count4 = 0; count4 < 4; count4++)  {
						Miner miner = miners[count4];
						if (miner.getTileY() == ver && Math.abs(miner.getTileX() - hor) <= 1 ||
								miner.getTileX() == hor && Math.abs(miner.getTileY() - ver) <= 1) {
							miner.takeDamage(20.0F);
						}
					}
					// Each of the four neighbours that is type 13 is destroyed and the others
					// start decaying; the fireball sound plays only if a type 13 neighbour was hit
					// and the tile is on screen.
					boolean ignited = false;
					if (grid[ver][hor - 1].getType() == 13) { // chain into neighbouring sulphur
						grid[ver][hor - 1].destroy();
						ignited = true;
					} else {
						grid[ver][hor - 1].startDecay();
					}
					if (grid[ver][hor + 1].getType() == 13) {
						grid[ver][hor + 1].destroy();
						ignited = true;
					} else {
						grid[ver][hor + 1].startDecay();
					}
					if (grid[ver + 1][hor].getType() == 13) {
						grid[ver + 1][hor].destroy();
						ignited = true;
					} else {
						grid[ver + 1][hor].startDecay();
					}
					if (grid[ver - 1][hor].getType() == 13) {
						grid[ver - 1][hor].destroy();
						ignited = true;
					} else {
						grid[ver - 1][hor].startDecay();
					}
					if (ignited && isOnScreen(hor, ver)) {
						SoundManager.getInstance().playFireball();
					}
				}
				// With 22 percent chance the four neighbours start decaying and miners in the same
				// plus shape take 15 damage.
				if (tile.getType() == 6 && Math.random() <= 0.22) {
					grid[ver][hor - 1].startDecay();
					grid[ver][hor + 1].startDecay();
					grid[ver + 1][hor].startDecay();
					grid[ver - 1][hor].startDecay();
					if (isOnScreen(hor, ver)) {
						SoundManager.getInstance().playPunch();
					}
					for(int count4 = 0; count4 < 4; count4++)  {
						Miner miner = miners[count4];
						if (miner.getTileY() == ver && Math.abs(miner.getTileX() - hor) <= 1 ||
								miner.getTileX() == hor && Math.abs(miner.getTileY() - ver) <= 1) {
							miner.takeDamage(15.0F);
						}
					}
				}
				// With 25 percent chance one randomly chosen type 4 neighbour starts decaying;
				// options is filled from index 0 up, so found is also its length. Left and below
				// matching give options {left, below} and nextInt(2).
				if (tile.getType() == 4 && Math.random() <= 0.25) {
					int found = 0;
					MineralNode options[] = new MineralNode[4];
					if (grid[ver][hor - 1].getType() == 4) {
						options[0] = grid[ver][hor - 1];
						found = 1;
					}
					if (grid[ver][hor + 1].getType() == 4) {
						options[found] = grid[ver][hor + 1];
						found++;
					}
					if (grid[ver + 1][hor].getType() == 4) {
						options[found] = grid[ver + 1][hor];
						found++;
					}
					if (grid[ver - 1][hor].getType() == 4) {
						options[found] = grid[ver - 1][hor];
						found++;
					}
					if (found > 0) {
						options[new Random().nextInt(found)].startDecay();
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playIce();
						}
					}
				}
				// A single roll is shared by the type 15 to 17 tables and the final richness test.
				double rand = Math.random();
				if (!tile.isProtected()) { // spawn items
					// Destroys every diggable cell in a rounded area: rows ver ± 2 across hor − 2
					// to hor + 2 and rows ver − 1 to ver + 1 across hor − 3 to hor + 3, 31 cells
					// in all.
					if (tile.getType() == 39) { // collapse surroundings
						boolean destroyed = false;
						for (int count2 = hor - 2; count2 < hor + 3; count2++) {
							if (grid[ver - 2][count2].isDiggable()) {
								grid[ver - 2][count2].destroy();
								destroyed = true;
							}
							if (grid[ver + 2][count2].isDiggable()) {
								grid[ver + 2][count2].destroy();
								destroyed = true;
							}
						}
						for (int count2 = hor - 3; count2 < hor + 4; count2++) {
							if (grid[ver - 1][count2].isDiggable()) {
								grid[ver - 1][count2].destroy();
								destroyed = true;
							}
							if (grid[ver][count2].isDiggable()) {
								grid[ver][count2].destroy();
								destroyed = true;
							}
							if (grid[ver + 1][count2].isDiggable()) {
								grid[ver + 1][count2].destroy();
								destroyed = true;
							}
						}
						if (destroyed && isOnScreen(hor, ver)) {
							SoundManager.getInstance().playEarthquake();
						}
					} else if (tile.getType() == 30) {
						// Drops one type 4 pickup, then, if at least six qualifying cells lie in
						// the three rows above within three columns, puts a new type 30 node into
						// one of them with the same anchors and background.
						pickups.add(new Digger(4, hor, ver));
						int count4 = 0;
						MineralNode options[] = new MineralNode[50];
						for(int count2 = -3; count2 <= -1; count2++)  {
							for(int count3 = -3; count3 <= 3; count3++)  {
								MineralNode option = grid[ver + count2][hor + count3];
								if (option.isDiggable() && option.getRichness() < 1.0F && option.getType() != 13 && !option.isProtected()) {
									options[count4] = grid[ver + count2][hor + count3]; // add option
									count4++;
								}
							}
						}
						if (count4 >= 6) {
							MineralNode chosen = options[new Random().nextInt(count4)];
							MineralNode replacement = new MineralNode(30);
							replacement.setAnchorX(chosen.getAnchorX());
							replacement.setAnchorY(chosen.getAnchorY());
							replacement.setBackground(chosen.getBackground());
							grid[chosen.getAnchorY()][chosen.getAnchorX()] = replacement;
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playGemFound();
						}
					} else if (tile.getType() == 34) {
						// Types 34 to 38 each drop 2 to 3, 2 to 4 or 2 to 5 type 1 pickups plus 1
						// to 2 of a second type: 34 gives type 2, 35 type 3, 36 type 4, 37 type 5
						// and 38 type 6.
						Random rand2 = new Random();
						int gem = rand2.nextInt(2) + 2;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(1, hor, ver));
						}
						gem = rand2.nextInt(2) + 1;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(2, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playChing();
						}
					} else if (tile.getType() == 35) {
						Random rand2 = new Random();
						int gem = rand2.nextInt(2) + 2;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(1, hor, ver));
						}
						gem = rand2.nextInt(2) + 1;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(3, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playChing();
						}
					} else if (tile.getType() == 36) {
						Random rand2 = new Random();
						int gem = rand2.nextInt(3) + 2;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(1, hor, ver));
						}
						gem = rand2.nextInt(2) + 1;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(4, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playChing();
						}
					} else if (tile.getType() == 37) {
						Random rand2 = new Random();
						int gem = rand2.nextInt(3) + 2;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(1, hor, ver));
						}
						gem = rand2.nextInt(2) + 1;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(5, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playChing();
						}
					} else if (tile.getType() == 38) {
						Random rand2 = new Random();
						int gem = rand2.nextInt(4) + 2;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(1, hor, ver));
						}
						gem = rand2.nextInt(2) + 1;
						for(int count2 = 0; count2 < gem; count2++)  {
							pickups.add(new Digger(6, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playChing();
						}
					} else if (tile.getType() == 15) {
						// Types 15 to 17 drop one pickup by the shared roll: 15 gives 4, 3 or 2
						// with 20, 35 and 45 percent; 16 gives 5, 4 or 3 with 20, 30 and 50; 17
						// gives 6, 5 or 4 with 5, 45 and 50. Types 18 and 19 always drop 5 and 6.
						if (rand >= 0.8) {
							pickups.add(new Digger(4, hor, ver));
						} else if (rand >= 0.45) {
							pickups.add(new Digger(3, hor, ver));
						} else if (rand >= 0.0) {
							pickups.add(new Digger(2, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playGemFound();
						}
					} else if (tile.getType() == 16) {
						if (rand >= 0.8) {
							pickups.add(new Digger(5, hor, ver));
						} else if (rand >= 0.5) {
							pickups.add(new Digger(4, hor, ver));
						} else if (rand >= 0.0) {
							pickups.add(new Digger(3, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playGemFound();
						}
					} else if (tile.getType() == 17) {
						if (rand >= 0.95) {
							pickups.add(new Digger(6, hor, ver));
						} else if (rand >= 0.5) {
							pickups.add(new Digger(5, hor, ver));
						} else if (rand >= 0.0) {
							pickups.add(new Digger(4, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playGemFound();
						}
					} else if (tile.getType() == 18) {
						pickups.add(new Digger(5, hor, ver));
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playGemFound();
						}
					} else if (tile.getType() == 19) {
						pickups.add(new Digger(6, hor, ver));
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playGemFound();
						}
					} else if (tile.getType() == 40) {
						// Drops one type 6 and three random types 2 to 5, then upgrades random
						// qualifying cells in the 7 by 7 area to ore. More than 30 options allow 5
						// attempts, more than 25 allow 4, more than 20 allow 3, more than 15 allow
						// 2, otherwise 1; 22 options give 3.
						Random rand2 = new Random();
						pickups.add(new Digger(6, hor, ver));
						for(int count2 = 0; count2 < 3; count2++)  {
							pickups.add(new Digger(rand2.nextInt(4) + 2, hor, ver));
						}
						int count4 = 0;
						MineralNode options[] = new MineralNode[50];
						for(int count2 = -3; count2 <= 3 ; count2++)  { // find diggable space
							for(int count3 = -3; count3 <= 3; count3++)  {
								MineralNode option = grid[ver + count2][hor + count3];
								if (option.isDiggable() && option.getRichness() < 1.0F && option.getType() != 13 && !option.isProtected()) {
									options[count4] = grid[ver + count2][hor + count3]; // add option
									count4++;
								}
							}
						}
						if (count4 > 1) {
							int attempts = 1;
							if (count4 > 30) {
								attempts = 5;
							} else if (count4 > 25) {
								attempts = 4;
							} else if (count4 > 20) {
								attempts = 3;
							} else if (count4 > 15) {
								attempts = 2;
							}
							for(int count2 = 0; count2 < attempts; count2++)  {
								double rand3 = Math.random();
								MineralNode chosen = options[rand2.nextInt(count4)];
								int newType;
								// Ore odds: 19 with 8 percent, 18 with 30, 17 with 20, 16 with 20
								// and 15 with 22.
								if (rand3 >= 0.92) {
									newType = 19;
								} else if (rand3 >= 0.62) {
									newType = 18;
								} else if (rand3 >= 0.42) {
									newType = 17;
								} else if (rand3 >= 0.22) {
									newType = 16;
								} else {
									newType = 15;
								}
								MineralNode replacement = new MineralNode(newType);
								replacement.setAnchorX(chosen.getAnchorX());
								replacement.setAnchorY(chosen.getAnchorY());
								replacement.setBackground(chosen.getBackground());
								// Keeps the damage fraction: a cell at 50 of 100 health replaced
								// by ore with max 200 starts at 100.
								replacement.setHealth(chosen.getHealth() / chosen.getMaxHealth() * replacement.getMaxHealth());
								grid[chosen.getAnchorY()][chosen.getAnchorX()] = replacement; // replace with better ore
							}
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playChing();
							SoundManager.getInstance().playGemFound();
							SoundManager.getInstance().playDing();
						}
					} else if (rand + tile.getRichness() >= 0.92) {
						double rand2 = Math.random();
						if (rand2 >= 0.995) {
							pickups.add(new Digger(6, hor, ver));
						} else if (rand2 >= 0.97) {
							pickups.add(new Digger(5, hor, ver));
						} else if (rand2 >= 0.85) {
							pickups.add(new Digger(4, hor, ver));
						} else if (rand2 >= 0.6) {
							pickups.add(new Digger(3, hor, ver));
						} else if (rand2 >= 0.35) {
							pickups.add(new Digger(2, hor, ver));
						} else if (rand2 >= 0.0) {
							pickups.add(new Digger(1, hor, ver));
						}
						if (isOnScreen(hor, ver)) {
							SoundManager.getInstance().playGemFound();
						}
					}
				}
				// The replacement keeps background and anchors so drawing and later lookups still
				// match. It gets a horizontal prop when left and right are solid, otherwise a
				// vertical one; updateTileSupport below removes or converts a vertical prop whose
				// cells above or below are open.
				MineralNode sky = new MineralNode(8);
				sky.setBackground(tile.getBackground());
				sky.setAnchorX(hor);
				sky.setAnchorY(ver);
				grid[ver][hor] = sky;
				if (grid[ver][hor - 1].isSolid() && grid[ver][hor + 1].isSolid()) {
					double rand2 = Math.random();
					if (rand2 >= 0.5) {
						sky.setSupport(3);
					} else if (rand2 >= 0.0) {
						sky.setSupport(4);
					}
				} else {
					double rand2 = Math.random();
					if (rand2 >= 0.5) {
						sky.setSupport(1);
					} else if (rand2 >= 0.0) {
						sky.setSupport(2);
					}
				}
				// Every twentieth broken tile joins exposedTiles without the solid-below test that
				// collectExposed applies.
				dropCounter++;
				if (dropCounter >= 20) {
					exposedTiles.add(grid[ver][hor]);
					dropCounter = 0;
				}
				// The broken cell and its four neighbours are rechecked because opening this cell
				// can leave their props without the solid neighbours they need.
				updateTileSupport(ver, hor);
				updateTileSupport(ver - 1, hor);
				updateTileSupport(ver + 1, hor);
				updateTileSupport(ver, hor - 1);
				updateTileSupport(ver, hor + 1);
			}
			// Tiles with neither a bomb nor a timer leave the active list. A broken tile was just
			// replaced in the grid, so the check below drops it as well.
			if (!tile.isDecaying() && !tile.hasBomb()) {
				tile.setRegistered(false); // stop timers
				OreInventory.getInstance().getActiveTiles().remove(tile);
			}
			if (tile.isDecaying()) {
				tile.decay(); // update timers
			}
			// A tile no longer in its grid cell, replaced here or by another path, leaves the list
			// even if it still has a timer or bomb.
			if (grid[ver][hor] != tile) {
				OreInventory.getInstance().getActiveTiles().remove(tile);
			}
		}
	}

	/**
	 * Rebuilds the list from scratch: an open cell with a solid cell below it, at least four rows
	 * under surfaceRow. With surfaceRow 9 that starts at row 13; stopping one row early keeps the
	 * cell below in range.
	 */
	public void collectExposed() {
		exposedTiles = new CopyOnWriteArrayList();
		for (int count = 0; count < grid.length - 1; count++) {
			for (int count2 = 0; count2 < grid[0].length; count2++) {
				if (grid[count][count2] != null) {
					if (!grid[count][count2].isSolid() && grid[count + 1][count2].isSolid() &&
							count >= surfaceRow + 4.0F) {
						exposedTiles.add(grid[count][count2]);
					}
				}
			}
		}		
	}
	
	/**
	 * Size 1 is for tile-scaled passes and 4 for drawAt's four-tile scale, dividing the shift so
	 * the player still lands on camOffset. Normal view, player at x 20: shift −20 + 5.25 = −14.75
	 * tiles, so the player is drawn at 220.5 units.
	 */
	public void applyCamera(GL10 gl, int size) {
		if (size == 1) {
			gl.glTranslatef(-player.getX() + camOffsetX, -player.getY() + camOffsetY, 0.0F);
		} else {
			gl.glTranslatef(-player.getX() / size + camOffsetX / size, -player.getY() / 4.0F + camOffsetY / size, 0.0F);
		}
	}
	
	/**
	 * Picks the eighth of the cooldown the elapsed time falls in and draws nothing once it has all
	 * passed. Cooldown 10 gives 10000 ms in steps of 1250; 3000 ms elapsed draws frame 2.
	 */
	public void drawTimer(GL10 gl, long startTime, int cooldown) {
		long elapsed = OreInventory.getInstance().getTimeMillis() - startTime;
		int required = cooldown * 1000;
		if (elapsed < required / 8) {
			countdownFrames[0].draw(gl);
		} else if (elapsed < (required / 8) * 2) {
			countdownFrames[1].draw(gl);
		} else if (elapsed < (required / 8) * 3) {
			countdownFrames[2].draw(gl);
		} else if (elapsed < (required / 8) * 4) {
			countdownFrames[3].draw(gl);
		} else if (elapsed < (required / 8) * 5) {
			countdownFrames[4].draw(gl);
		} else if (elapsed < (required / 8) * 6) {
			countdownFrames[5].draw(gl);
		} else if (elapsed < (required / 8) * 7) {
			countdownFrames[6].draw(gl);
		} else if (elapsed < (required / 8) * 8) {
			countdownFrames[7].draw(gl);
		}
	}
	
	/**
	 * One digit is drawn at the origin; two digits sit at −0.35 and +0.35 around it. 47 draws 4
	 * then 7; values of 100 or more draw nothing.
	 */
	public void drawNumber(GL10 gl, int number) {
		if (number < 10) {
			digitSprites[number].draw(gl);
		} else if (number < 100) {
			gl.glTranslatef(-0.35F, 0.0F, 0.0F);
			digitSprites[Integer.parseInt(Character.toString(Integer.toString(number).charAt(0)))].draw(gl);
			gl.glTranslatef(0.7F, 0.0F, 0.0F);
			digitSprites[Integer.parseInt(Character.toString(Integer.toString(number).charAt(1)))].draw(gl);
		}
	}
	
	/**
	 * Drawn in screen units with no camera, after the world. The 48-unit buttons on y 270 sit at x
	 * 2, 58, 190, 262, 318, 374 and 430, the same rectangles onTouch tests.
	 */
	public void drawHud(GL10 gl) {
		// misc buttons
		gl.glPushMatrix();
		gl.glTranslatef(2.0F, 270.0F, 0.0F);
		gl.glScalef(48.0F, 48.0F, 0.0F);
		buttonBlue.draw(gl);
		magnifier.draw(gl);
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glTranslatef(58.0F, 270.0F, 0.0F);
		gl.glScalef(48.0F, 48.0F, 0.0F);
		buttonBlue.draw(gl);
		teleportIcon.draw(gl);
		// While the teleport cools down its timer covers the icon; once ready, the pointer flashes
		// on it only when the inventory is full and the player is away from the base.
		if (!player.isTeleportReady()) {
			drawTimer(gl, player.getRecallStart(), player.getTeleportCooldown());
		} else { // blink the pointer while a destination is available
			if (player.isInventoryFull() && blinkOn) {
				if (!isAtBase()) {
					pointerSprite.draw(gl);
				}
			}
		}
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glTranslatef(262.0F, 270.0F, 0.0F);
		gl.glScalef(48.0F, 48.0F, 0.0F);
		buttonGreen.draw(gl);
		classAbilityIcons[player.getType()].draw(gl);
		if (!player.isSpecialReady()) {
			drawTimer(gl, player.getLastSpecialTime(), player.getRacialCooldown());
		}
		gl.glPopMatrix();
		
		// inventory slots
		int slots[] = player.getAbilities(); // show item inventory
		int cooldowns[] = player.getAbilityCooldowns();
		boolean ready[] = player.getAbilityReady();
		long usedTimes[] = player.getAbilityUsedTime();
		int itemType = slots[0];
		gl.glPushMatrix();
		gl.glTranslatef(318.0F, 270.0F, 0.0F);
		gl.glScalef(48.0F, 48.0F, 0.0F);
		if (itemType != 0) { // first slot item
			if (itemPassive[itemType]) {
				buttonGrey.draw(gl);
			} else {
				buttonGreen.draw(gl);
			}
			itemIcons[itemType].draw(gl);
		}
		if (!ready[itemType] && cooldowns[itemType] > 0) { // cooldown
			drawTimer(gl, usedTimes[itemType], cooldowns[itemType]);
		}
		gl.glPopMatrix();
		itemType = slots[1];
		gl.glPushMatrix();
		gl.glTranslatef(374.0F, 270.0F, 0.0F);
		gl.glScalef(48.0F, 48.0F, 0.0F);
		if (itemType != 0) { // second slot item
			if (itemPassive[itemType]) {
				buttonGrey.draw(gl);
			} else {
				buttonGreen.draw(gl);
			}
			itemIcons[itemType].draw(gl);
		}
		if (!ready[itemType] && cooldowns[itemType] > 0) { // cooldown
			drawTimer(gl, usedTimes[itemType], cooldowns[itemType]);
		}
		gl.glPopMatrix();
		itemType = slots[2];
		gl.glPushMatrix();
		gl.glTranslatef(430.0F, 270.0F, 0.0F);
		gl.glScalef(48.0F, 48.0F, 0.0F);
		if (itemType != 0) { // third slot item
			if (itemPassive[itemType]) {
				buttonGrey.draw(gl);
			} else {
				buttonGreen.draw(gl);
			}
			itemIcons[itemType].draw(gl);
		}
		if (!ready[itemType] && cooldowns[itemType] > 0) { // cooldown
			drawTimer(gl, usedTimes[itemType], cooldowns[itemType]);
		}
		gl.glPopMatrix();

		// gem count
		gl.glPushMatrix();
		gl.glTranslatef(106.0F, 256.0F, 0.0F);
		gl.glScalef(64.0F, 64.0F, 0.0F);
		sack.draw(gl);
		gl.glPopMatrix();
		if (!player.isDead()) {
			gl.glPushMatrix();
			gl.glTranslatef(126.0F, 282.0F, 0.0F);
			gl.glScalef(24.0F, 24.0F, 0.0F);
			drawNumber(gl, player.getFreeCapacity());
			gl.glPopMatrix();
		}
		
		// score
		float goalValue = goal;
		// A pile rises by up to 24 units as a count approaches goal: y = −2 − count / goal × 24,
		// so 30 of 60 gives −14. The chest back, piles and chest front are drawn in that order so
		// the piles appear inside the chest.
		float ownPileY = -2.0F + OreInventory.getInstance().getCount(playerIndex) / goalValue * -24.0F; // own pile
		float leaderPileY = OreInventory.getInstance().getBestNonZeroCount() / goalValue * -24.0F + -2.0F; // leader's pile
		gl.glPushMatrix();
		gl.glTranslatef(414.0F, 2.0F, 0.0F);
		gl.glScalef(64.0F, 64.0F, 0.0F);
		chestBack.draw(gl);
		gl.glPopMatrix();
		if (OreInventory.getInstance().getCount(0) > 0) {
			gl.glPushMatrix();
			gl.glTranslatef(414.0F, ownPileY, 0.0F);
			gl.glScalef(64.0F, 64.0F, 0.0F);
			goldPile.draw(gl);
			gl.glPopMatrix();
		}
		if (OreInventory.getInstance().getBestNonZeroCount() != 0) {
			gl.glPushMatrix();
			gl.glTranslatef(438.0F, leaderPileY, 0.0F);
			gl.glScalef(64.0F, 64.0F, 0.0F);
			silverPile.draw(gl);
			gl.glPopMatrix();
		}
		gl.glPushMatrix();
		gl.glTranslatef(414.0F, 2.0F, 0.0F);
		gl.glScalef(64.0F, 64.0F, 0.0F);
		chestFront.draw(gl);
		gl.glPopMatrix();
		
		// heads of personal and leading player
		gl.glPushMatrix();
		gl.glTranslatef(416.0F, 40.0F, 0.0F);
		gl.glScalef(22.0F, 22.0F, 0.0F);
		minerHeads[player.getType()].draw(gl);
		gl.glPopMatrix();
		if (OreInventory.getInstance().getBestNonZeroCount() > 0) {
			gl.glPushMatrix();
			gl.glTranslatef(440.0F, 40.0F, 0.0F);
			gl.glScalef(22.0F, 22.0F, 0.0F);
			minerHeads[miners[OreInventory.getInstance().getBestNonZeroSlot()].getType()].draw(gl);
			gl.glPopMatrix();
		}
		
		// dig gem button
		if (grid[player.getTileY()][player.getTileX()].hasGem()) {
			if (!player.isCollecting()) {
				gl.glPushMatrix();
				gl.glTranslatef(376.0F, 132.0F, 0.0F);
				gl.glScalef(56.0F, 56.0F, 0.0F);
				buttonBlue.draw(gl);
				handGem.draw(gl);
				if (player.isInventoryFull()) {
					cross.draw(gl);
				}
				gl.glPopMatrix();
			}
		}
		
		// movement buttons
		if (!player.isDead()) {
			int hor = player.getTileX();
			int ver = player.getTileY();
			MineralNode left = grid[ver][hor - 1];
			// A side arrow is hidden only when that neighbour is solid and undiggable and the
			// player is exactly on its tile's column; off-centre it still shows, letting the
			// player step back.
			if (!left.isDiggable() && left.isSolid()) {
				if (player.getX() == player.getTileX()) {
					// blocked
				} else {
					gl.glPushMatrix();
					gl.glTranslatef(5.0F, 136.0F, 0.0F);
					gl.glScalef(48.0F, 48.0F, 0.0F);
					arrowLeft.draw(gl);
					gl.glPopMatrix();
				}
			} else {
				gl.glPushMatrix();
				gl.glTranslatef(5.0F, 136.0F, 0.0F);
				gl.glScalef(48.0F, 48.0F, 0.0F);
				arrowLeft.draw(gl);
				gl.glPopMatrix();
			}
			MineralNode right = grid[ver][hor + 1];
			if (!right.isDiggable() && right.isSolid()) {
				if (player.getX() == player.getTileX()) {
					// blocked
				} else {
					gl.glPushMatrix();
					gl.glTranslatef(111.0F, 136.0F, 0.0F);
					gl.glScalef(48.0F, 48.0F, 0.0F);
					arrowRight.draw(gl);
					gl.glPopMatrix();
				}
			} else {
				gl.glPushMatrix();
				gl.glTranslatef(111.0F, 136.0F, 0.0F);
				gl.glScalef(48.0F, 48.0F, 0.0F);
				arrowRight.draw(gl);
				gl.glPopMatrix();
			}
			MineralNode up = grid[ver - 1][hor];
			MineralNode down = grid[ver + 1][hor];
			// Mirrors the up branch in onTouch: at the base the enter icon replaces the arrow and
			// flashes the pointer when the inventory is full, otherwise a bomb marks digging up
			// and a ladder marks climbing.
			if (up.isDiggable() || (!up.isSolid() && !player.isClimbing()) || (!up.isSolid() && grid[ver][hor].hasLadder())) {
				gl.glPushMatrix();
				gl.glTranslatef(58.0F, 83.0F, 0.0F);
				gl.glScalef(48.0F, 48.0F, 0.0F);
				if (isAtBase()) {
					enterBase.draw(gl);
					if (player.isInventoryFull() && blinkOn) {
						pointerSprite.draw(gl);
					}
				} else {
					arrowUp.draw(gl);
					if (up.isDiggable()) {
						bombSmall.draw(gl);
					} else if ((!up.isSolid() && !player.isClimbing()) || (!up.isSolid() && grid[ver][hor].hasLadder())) {
						ladder.draw(gl);
					}
				}
				gl.glPopMatrix();
			}
			// Mirrors the down branch in onTouch, with the bridge case shown only while on the
			// ground; the icon shows a ladder, a bridge half a tile lower, or just the arrow when
			// the cell is diggable.
			if (down.isDiggable() || down.hasBridge() || down.hasLadder() || 
					(!down.isSolid() && player.isOnGround() && grid[ver + 1][hor - 1].isSolid() && grid[ver + 1][hor + 1].isSolid())) {
				gl.glPushMatrix();
				gl.glTranslatef(58.0F, 189.0F, 0.0F);
				gl.glScalef(48.0F, 48.0F, 0.0F);
				arrowDown.draw(gl);
				if (down.hasLadder()) {
					ladder.draw(gl);
				} else if (!down.isDiggable()) {
					gl.glTranslatef(0.0F, 0.5F, 0.0F);
					bridge.draw(gl);
				}
				gl.glPopMatrix();
			}
			// The return button and its charge count appear only at the base with nothing carried
			// and canReturn true; with no charges left the first countdown frame covers it.
			if (isAtBase()) {
				if (player.getInventoryCount() == 0 && player.canReturn()) {
					gl.glPushMatrix();
					gl.glTranslatef(190.0F, 270.0F, 0.0F);
					gl.glScalef(48.0F, 48.0F, 0.0F);
					buttonGreen.draw(gl);
					teleportBack.draw(gl);
					if (player.getReturnCharges() > 0) {
						pointerSprite.draw(gl);
					} else {
						countdownFrames[0].draw(gl);
					}
					gl.glPopMatrix();
					gl.glPushMatrix();
					gl.glTranslatef(199.0F, 246.0F, 0.0F);
					gl.glScalef(30.0F, 30.0F, 0.0F);
					drawNumber(gl, player.getReturnCharges());
					gl.glPopMatrix();
				}
			}
		}
	}
	
	/**
	 * Other miners come first and the player last, so the player is drawn over them; a dead player
	 * gets only its gravestone from drawGravestones. Drawing also writes animation state: a miner
	 * standing still has its walk frame and ticks set back to 0.
	 */
	public void drawScene(GL10 gl) {
		for(int count = 0; count < miners.length; count++)  {
			if (miners[count] != player) {
				if (!miners[count].isDead()) {
					if (isOnScreen(miners[count].getTileX(), miners[count].getTileY())) {
						Miner miner = miners[count];
						gl.glPushMatrix();
						gl.glScalef(zoomScale, zoomScale, 0.0F);
						applyCamera(gl, 1);
						gl.glTranslatef(miner.getX(), miner.getY(), 0.0F);
						if (miner.getDestroyerCharges() > 0) {
							destroyerAura.draw(gl);
						}
						if (miner.isDigBoosted()) {
							digAura.draw(gl);
						}
						// A parachute appears above a miner holding ability 6 that has fallen more
						// than 10; type 3 shifts it 0.2 tile against its facing and then shifts
						// back.
						if (miner.getFallDistance() > 10) {
							if (miner.hasAbility(6)) {
								gl.glTranslatef(0.0F, -0.5F, 0.0F);
								if (miner.getType() == 3) {
									gl.glTranslatef(miner.getDirection() * 0.2F * -1.0F, 0.0F, 0.0F);
									parachute.draw(gl);
									gl.glTranslatef(miner.getDirection() * 0.2F, 0.0F, 0.0F);
								} else {
									parachute.draw(gl);
								}
								gl.glTranslatef(0.0F, 0.5F, 0.0F);
							}
						}
						if (miner.isDigging()) {
							if (miner.isDiggingDown()) {
								if (miner.getDirection() == -1) {
									leftSwingFrames[miner.getType()][miner.getDigStage()].draw(gl);
								} else {
									rightSwingFrames[miner.getType()][miner.getDigStage()].draw(gl);
								}
							} else {
								if (miner.getDirection() == -1) {
									leftDigFrames[miner.getType()][miner.getDigStage()].draw(gl);
								} else {
									rightDigFrames[miner.getType()][miner.getDigStage()].draw(gl);
								}
							}
						} else {
							// Walking frames advance only when on the ground with speed above 0;
							// otherwise frame 0 is drawn and the counters reset so the next walk
							// starts from the first frame. A direction other than −1 or 1 draws
							// nothing.
							if (miner.getDirection() == -1 && miner.isOnGround() && miner.getSpeed() > 0.0F) { // move left
								leftWalkFrames[miner.getType()][miner.getWalkFrame()].draw(gl);
							} else if (miner.getDirection() == -1) {
								leftWalkFrames[miner.getType()][0].draw(gl);
								miner.setWalkFrame(0);
								miner.setWalkTicks(0);
							} else if (miner.getDirection() == 1 && miner.isOnGround() && miner.getSpeed() > 0.0F) { // move right
								rightWalkFrames[miner.getType()][miner.getWalkFrame()].draw(gl);
							} else if (miner.getDirection() == 1) {
								rightWalkFrames[miner.getType()][0].draw(gl);
								miner.setWalkFrame(0);
								miner.setWalkTicks(0);
							}
						}
						gl.glPopMatrix();
					}
				}
			}
		}
		gl.glPushMatrix();
		gl.glScalef(zoomScale, zoomScale, 0.0F);
		applyCamera(gl, 1);
		gl.glTranslatef(player.getX(), player.getY(), 0.0F);
		if (!player.isDead()) {
			if (player.getDestroyerCharges() > 0) {
				destroyerAura.draw(gl);
			}
			if (player.isDigBoosted()) {
				digAura.draw(gl);
			}
			if (player.hasAbility(6) && player.getFallDistance() > 10) {
				gl.glTranslatef(0.0F, -0.5F, 0.0F);
				if (player.getType() == 3) {
					gl.glTranslatef(player.getDirection() * 0.2F * -1.0F, 0.0F, 0.0F);
					parachute.draw(gl);
					gl.glTranslatef(player.getDirection() * 0.2F, 0.0F, 0.0F);
				} else {
					parachute.draw(gl);
				}
				gl.glTranslatef(0.0F, 0.5F, 0.0F);
			}
			if (player.isDigging()) {
				if (player.isDiggingDown()) {
					if (player.getDirection() == -1) {
						leftSwingFrames[player.getType()][player.getDigStage()].draw(gl);
					} else {
						rightSwingFrames[player.getType()][player.getDigStage()].draw(gl);
					}
				} else {
					if (player.getDirection() == -1) {
						leftDigFrames[player.getType()][player.getDigStage()].draw(gl);
					} else {
						rightDigFrames[player.getType()][player.getDigStage()].draw(gl);
					}
				}
			} else {
				if (player.getDirection() == -1 && player.isOnGround() && player.getSpeed() > 0.0F) { // move left
					leftWalkFrames[player.getType()][player.getWalkFrame()].draw(gl);
				} else if (player.getDirection() == -1) {
					leftWalkFrames[player.getType()][0].draw(gl);
					player.setWalkFrame(0);
					player.setWalkTicks(0);
				} else if (player.getDirection() == 1 && player.isOnGround() && player.getSpeed() > 0.0F) { // move right
					rightWalkFrames[player.getType()][player.getWalkFrame()].draw(gl);
				} else if (player.getDirection() == 1) {
					rightWalkFrames[player.getType()][0].draw(gl);
					player.setWalkFrame(0);
					player.setWalkTicks(0);
				}
			}
		}
		gl.glPopMatrix();
	}

	/**
	 * Acts on the held flags only while the player is idle, with no target and zero speed, so a
	 * dig or step finishes before the next one starts. Left takes priority over right and right
	 * over down.
	 */
	public void handleMovement() {
		if (player.getTarget() == null && player.getSpeed() == 0.0F) {
			int hor = player.getTileX();
			int ver = player.getTileY();
			if (digLeft) {
				player.setDirection(-1);
				MineralNode node = grid[ver][hor - 1];
				// A diggable side cell becomes the target only on the ground; in the air the
				// target is cleared. An undiggable cell allows walking when it is open or the
				// player is not yet centred on its tile.
				if (node.isDiggable()) {
					if (player.isOnGround()) {
						player.setTarget(node);
					} else {
						player.setTarget(null);
					}
				} else {
					if (!node.isSolid() || player.getX() != player.getTileX()) {
						player.handleInput(-1, true);
					}
				}
			} else if (digRight) {
				player.setDirection(1);
				MineralNode node = grid[ver][hor + 1];
				if (node.isDiggable()) {
					if (player.isOnGround()) {
						player.setTarget(node);
					} else {
						player.setTarget(null);
					}
				} else {
					if (!node.isSolid() || player.getX() != player.getTileX()) {
						player.handleInput(1, true);
					}
				}
			} else if (digDown) {
				MineralNode node = grid[ver + 1][hor];
				if (node.isDiggable()) {
					player.setTarget(node);
				}
			}
		}
	}
	
	public boolean hasUnlock() {
		return unlockedNext || unlockedCurrent;
	}
	
	/**
	 * Every row gets type 41 in columns 0 to 4 and in the last six; with 50 columns that is 0 to 4
	 * and 44 to 49.
	 */
	public void fillEdges() {
		for(int c = 0; c < grid.length; c++)  {
			for(int c2 = 0; c2 < 5; c2++)  {
				grid[c][c2] = new MineralNode(41);
			}
			for(int c2 = grid[c].length - 6; c2 < grid[c].length; c2++)  {
				grid[c][c2] = new MineralNode(41);
			}
		}
	}
	
	/**
	 * The top four rows keep their nodes but become solid and undiggable, getting background 3 if
	 * they had none; the bottom four rows are replaced by type 7 nodes.
	 */
	public void initWalls() {
		for(int c = 0; c < 4; c++)  {
			for(int c2 = 0; c2 < grid[c].length; c2++)  {
				grid[c][c2].setSolid(true);
				grid[c][c2].setDiggable(false);
				if (grid[c][c2].getBackground() == 0) {
					grid[c][c2].setBackground(3);
				}
			}
		}
		for(int c = grid.length - 4; c < grid.length; c++)  {
			for(int c2 = 0; c2 < grid[c].length; c2++)  {
				grid[c][c2] = new MineralNode(7);
			}
		}
	}
	
	/**
	 * Type 7 cells get a decor overlay, 4 to 6 with 75 percent chance and 7 to 10 otherwise; type
	 * 2 and 3 cells get one of the eight ground backgrounds 14 to 21.
	 */
	public void randomizeDecor() {
		Random rand = new Random();
		for(int count = 0; count < grid.length; count++)  {
			for(int count2 = 0; count2 < grid[0].length; count2++)  {
				if (grid[count][count2].getType() == 7) {
					if (Math.random() <= 0.75) {
						grid[count][count2].setOverlay(rand.nextInt(3) + 4);
					} else {
						grid[count][count2].setOverlay(rand.nextInt(4) + 7);
					}
				}
				if (grid[count][count2].getType() == 2 || grid[count][count2].getType() == 3) {
					grid[count][count2].setBackground(rand.nextInt(8) + 14);
				}
			}
		}
		
	}
	
	/**
	 * Cloud positions come from the grid, so the constructor calls this for new and restored games
	 * alike.
	 */
	public void spawnClouds() {
		// clouds beside hell patches
		Random rand = new Random();
		for(int count = 0; count < grid.length; count++)  {
			int gap = 0;
			for(int count2 = 6; count2 < grid[0].length; count2++)  {
				if (grid[count][count2].getType() == 12) {
					// Within a run of type 12 cells only every third one can get a cloud: the
					// first cell, then gap counts down over the next two. A run of seven cells
					// tries cells 1, 4 and 7, each with 25 percent chance, and any other type
					// resets gap.
					if (gap < 1) {
						if (Math.random() <= 0.25) {
							lowerClouds.add(new Cloud(count2 - 1.5F, count + 1.5F, 1, 0.0F, rand.nextInt(6)));
						}
						gap = 2;
					} else {
						gap = gap - 1;
					}
				} else {
					gap = 0;
				}
			}
		}
		// clouds above the surface
		for(int count = 0; count < grid[0].length; count++)  {
			if (Math.random() <= 0.1) {
				// Each column has a 10 percent chance of a sky cloud one to two rows above
				// surfaceRow; its fourth argument is 0.05 to 0.15, where lower clouds pass 0.
				skyClouds.add(new Cloud(count, (float) (surfaceRow - (1.0 + Math.random())), 1, (float) (0.05 + 0.1 * Math.random()), rand.nextInt(6)));
			}
		}
	}
	
	public void generateLevel() {
		// Rows grow with level and columns with level / 10: level 3 gives 230 by 50 and level 25
		// gives 450 by 52.
		grid = new MineralNode[(level * 10) + 200][(level / 10) + 50];
		
		int right = grid[0].length - 7;
		// top layers
		for(int count = 0; count < 8; count++)  {
			for(int count2 = 0; count2 < grid[0].length; count2++)  {
				grid[count][count2] = new MineralNode(1);
			}
		}
		for(int count = 8; count < 20; count++)  {
			for(int count2 = 0; count2 < grid[0].length; count2++)  {
				grid[count][count2] = new MineralNode(3);
			}
		}
		// The tops of both side shafts are carved in rows 8 to 17 before the layered fill,
		// starting 6 columns wide on the left and at width − 7 on the right.
		int prev = carveTunnel(8, 10, 6); // carve out initial tunnel
		int prev2 = carveSideTunnel(8, 10, right);
		addRockPatches(7, 10);
		placeOres(14, 3); // add ore top layers
		Random rand = new Random();
		int layerSize;
		// Layers 8 to 15 rows deep start at row 18 and run to the end, each continuing both shafts
		// from the width the previous layer returned; the last layer may overrun, which each
		// generator bounds by grid.length.
		for(int count = 18; count < grid.length; count += layerSize)  {
			// generate layer
			layerSize = rand.nextInt(8) + 8;
			generateLayer(count, layerSize);
			prev = carveTunnel(count, layerSize, prev); // grow tunnels
			prev2 = carveSideTunnel(count, layerSize, prev2);
			addRockPatches(count, layerSize);
			placeOres(count, layerSize);
			if (level >= 8) {
				if (count >= 50) {
					spawnCrystals(count, layerSize);  // add crystal structures
				}
			}
		}
		
		// The surface row is written after all layers, overwriting whatever carving put in row 8.
		for(int count = 0; count < grid[0].length; count++)  { // surface
			grid[8][count] = new MineralNode(2);
		}
		
		// starting area
		int start = grid[0].length / 2 - 7;
		int end = start + 15;
		for(int count = 7; count < 11; count++)  {
			for(int count2 = start; count2 < end; count2++)  {
				grid[count][count2] = new MineralNode(1);
			}
		}
		for(int count2 = start; count2 < end; count2++)  {
			grid[11][count2] = new MineralNode(2);
		}
		for(int count2 = start + 4; count2 < start + 10; count2++)  {
			grid[10][count2] = new MineralNode(2);
			grid[11][count2] = new MineralNode(3);
		}
		grid[11][start + 10] = new MineralNode(1);
		grid[12][start + 10] = new MineralNode(2);
		grid[11][start + 9] = new MineralNode(8);
		grid[11][start + 8] = new MineralNode(8);
		grid[11][start + 7] = new MineralNode(8);
		grid[10][start - 1] = new MineralNode(8);
		grid[10][start - 2] = new MineralNode(8);
		grid[10][start - 3] = new MineralNode(8);
		grid[10][end] = new MineralNode(8);
		grid[10][end + 1] = new MineralNode(8);
		grid[10][end + 2] = new MineralNode(8);
		grid[9][start - 1] = new MineralNode(2); // walls
		grid[8][start - 1] = new MineralNode(1);
		grid[9][end] = new MineralNode(2);
		grid[8][end] = new MineralNode(1);
		grid[11][start + 4] = new MineralNode(7);
		// The base starts at start + 5, so its four columns (23 to 26 in that example) sit on the
		// raised floor, and miners stand on row 9 above it.
		baseCol = start + 5;
		surfaceRow = 9.0F;
		
		// Type 1 cells in rows 0 to 11 get sky backgrounds by row: 11 gives 22, 10 gives 23, 9
		// gives 24, 8 gives 25 and rows above 8 give 26.
		for(int count = 0; count < 12; count++)  { // sky gradient
			for(int count2 = 0; count2 < grid[0].length; count2++)  {
				if (grid[count][count2].getType() == 1) {
					if (count == 11) {
						grid[count][count2].setBackground(22);
					} else if (count == 10) {
						grid[count][count2].setBackground(23);
					} else if (count == 9) {
						grid[count][count2].setBackground(24);
					} else if (count == 8) {
						grid[count][count2].setBackground(25);
					} else {
						grid[count][count2].setBackground(26);
					}
				}
			}
		}		
	}
	
	private void addRockPatches(int row, int rows) {
		Random rand = new Random();
		int type = 0;
		// Layers above row 28 always use style 0; deeper layers pick style 0 or 1 evenly.
		if (row >= 28) {
			type = rand.nextInt(2);
		}
		switch(type)  {
		case 0:
			{
				// Style 0 turns 20 to 40 percent of eligible cells into type 7, skipping type 2
				// and undiggable cells, cells under type 7, diagonal or stacked type 7 patterns
				// from the two rows above, and cells two columns from a type 7 that sits next to a
				// type 41 shaft.
				double rand3 = 0.2 + Math.random() * 0.2;
				for(int count = row; count < row + rows; count++)  {
					for(int count2 = 4; count2 < grid[0].length - 4; count2++)  {
						if (count < grid.length && grid[count][count2].isDiggable() && grid[count][count2].getType() != 2
								&& grid[count - 1][count2].getType() != 7 && Math.random() <= rand3
								&& (grid[count - 1][count2 - 1].getType() != 7 || grid[count - 2][count2 - 2].getType() != 7)
								&& (grid[count - 1][count2 + 1].getType() != 7 || grid[count - 2][count2 + 2].getType() != 7)
								&& (grid[count - 1][count2 - 1].getType() != 7 || grid[count - 2][count2].getType() != 7)
								&& (grid[count - 1][count2 + 1].getType() != 7 || grid[count - 2][count2].getType() != 7)
								&& (grid[count][count2 - 2].getType() != 7 || grid[count][count2 - 3].getType() != 41)
								&& (grid[count][count2 + 2].getType() != 7 || grid[count][count2 + 3].getType() != 41)) {
							grid[count][count2] = new MineralNode(7);
						}
					}
				}
				break;
			}
		case 1:
			{
				// Style 1 is denser, 50 to 70 percent, and only refuses cells with type 7 in any
				// of the three cells above or beside a type 7 that borders a shaft.
				double rand3 = Math.random() * 0.2 + 0.5;
				for(int count = row; count < row + rows; count++)  {
					for(int count2 = 1; count2 < grid[0].length - 1; count2++)  {
						if (count < grid.length && grid[count][count2].isDiggable() && grid[count][count2].getType() != 2
								&& grid[count - 1][count2].getType() != 7
								&& grid[count - 1][count2 - 1].getType() != 7 && grid[count - 1][count2 + 1].getType() != 7
								&& Math.random() <= rand3
								&& (grid[count][count2 - 2].getType() != 7 || grid[count][count2 - 3].getType() != 41)
								&& (grid[count][count2 + 2].getType() != 7 || grid[count][count2 + 3].getType() != 41)) {
							grid[count][count2] = new MineralNode(7);
						}
					}
				}
				break;
			}
		default:
			break;
		}
	}
	
	public void placeOres(int row, int rows) {
		Random rand = new Random();
		for(int count = row; count < row + rows; count++)  {
			for(int count2 = 1; count2 < grid[0].length - 1; count2++)  {
				// Each diggable cell has a base 4 percent chance of ore, 12 percent inside type
				// 12, plus 2 percent for each type 7 neighbour below (within the layer), above,
				// right and left. One type 7 to the left gives 6 percent.
				if (count < grid.length - 1 && grid[count][count2].isDiggable()) {
					double rand3 = Math.random();
					double thresh = 0.04;
					boolean nFill;
					boolean eFill;
					boolean wFill = false;
					if (grid[count][count2].getType() == 12) {
						thresh = 0.04 + 0.08;
					}
					if (count < row + rows - 1 && grid[count + 1][count2].getType() == 7) {
						thresh += 0.02;
					}
					if (grid[count - 1][count2].getType() == 7) {
						thresh += 0.02;
						nFill = true;
					} else {
						nFill = false;
					}
					if (grid[count][count2 + 1].getType() == 7) {
						thresh += 0.02;
						eFill = true;
					} else {
						eFill = false;
					}
					if (grid[count][count2 - 1].getType() == 7) {
						thresh += 0.02;
						wFill = true;
					}
					// A cell walled by type 7 above, left and right compares against −1, so it
					// gets no ore.
					if (rand3 <= (nFill && wFill && eFill ? -1.0 : thresh)) { // roll dice, never inside a lava pocket
						int mineral = 0;
						double rand2 = Math.random(); // ore type
						// The branches run in order, so level and roll share ranges. At level 4 a
						// roll of 0.10 falls through to the basic table, but at level 5 it gives
						// randomUpgradeType. Depth checks use the layer start row.
						if (level >= 4 && rand2 <= 0.06) {
							mineral = randomUpgradeType(row);
						} else if (level >= 5 && rand2 <= 0.12) {
							mineral = randomUpgradeType(row);
						} else if (level >= 6 && rand2 > 0.14 && rand2 <= 0.19 && row >= 50) {
							mineral = randomChestType(row);
						} else if (level >= 7 && rand2 <= 0.14) {
							mineral = randomUpgradeType(row);
						} else if (level >= 12 && rand2 > 0.19 && rand2 <= 0.2) {
							mineral = 30;
						} else if (level >= 18 && rand2 > 0.2 && rand2 <= 0.24 && row >= 150) {
							mineral = 18;
						} else if (level >= 21 && rand2 > 0.24 && rand2 <= 0.27 && row >= 200) {
							mineral = 19;
						} else if (level >= 24 && rand2 > 0.27 && rand2 <= 0.28 && row >= 250) {
							mineral = 39;
						} else if (level >= 50 && rand2 > 0.28 && rand2 <= 0.29 && row >= 300) {
							mineral = 40;
						} else {
							// Fallback table: mod 0 and 1 give 15, 2 gives 20, 3 gives 29, 4 gives
							// 16, 5 gives 21 and 6 gives 17. Level 1 at row 20 uses nextInt(4), so
							// half its ore is 15; level 9 below row 85 skips 0 and 1.
							int mod;
							if (level >= 9 && row >= 85) {
								mod = rand.nextInt(5) + 2;
							} else if (level >= 3 && row >= 40) {
								mod = rand.nextInt(5) + 1;
							} else if (level >= 2 && row >= 30) {
								mod = rand.nextInt(5);
							} else {
								mod = rand.nextInt(4);
							}
							switch(mod)  {
							case 0:
								mineral = 15;
								break;
							case 1:
								mineral = 15;
								break;
							case 2:
								mineral = 20;
								break;
							case 3:
								mineral = 29;
								break;
							case 4:
								mineral = 16;
								break;
							case 5:
								mineral = 21;
								break;
							case 6:
								mineral = 17;
								break;
							default:
								break;
							}
						}
						// Type 0 (from randomChestType or randomUpgradeType) leaves the cell
						// unchanged.
						if (mineral != 0) {
							grid[count][count2] = new MineralNode(mineral);
							// Same depth toughness as generateLayer, except for protected nodes.
							if (level > 3 && row > 100 && !grid[count][count2].isProtected()) {
								// deeper layers are tougher
								MineralNode node = grid[count][count2];
								node.setMaxHealth(node.getMaxHealth() * (row / 100.0F));
								node.setHealth(node.getMaxHealth());
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Deeper rows on higher levels widen the roll: below level 14 or row 75 it is always 34, and
	 * level 23 below row 225 rolls 0 to 4. Roll 4 has no case and returns 0, leaving the caller's
	 * cell unchanged.
	 */
	private int randomChestType(int row) {
		int material = 0;
		Random rand = new Random();
		int mod = 0;
		if (level >= 23 && row >= 225) {
			mod = rand.nextInt(5);
		} else if (level >= 20 && row >= 175) {
			mod = rand.nextInt(4);
		} else if (level >= 17 && row >= 125) {
			mod = rand.nextInt(3);
		} else if (level >= 14 && row >= 75) {
			mod = rand.nextInt(2);
		}
		switch(mod)  {
		case 0:
			material = 34;
			break;
		case 1:
			material = 35;
			break;
		case 2:
			material = 36;
			break;
		case 3:
			material = 37;
			break;
		default:
			break;
		}
		return material;
	}
	
	/**
	 * Roll 0 keeps 22, and rolls 1 to 9 give 25, 28, 23, 26, 24, 27, 31, 32 and 33. Each level and
	 * depth step adds one more outcome; below level 5 the result is always 22.
	 */
	private int randomUpgradeType(int row) {
		int material = 22;
		Random rand = new Random();
		int mod = 0;
		if (level >= 22 && row >= 200) {
			mod = rand.nextInt(10);
		} else if (level >= 19 && row >= 175) {
			mod = rand.nextInt(9);
		} else if (level >= 16 && row >= 150) {
			mod = rand.nextInt(8);
		} else if (level >= 15 && row >= 120) {
			mod = rand.nextInt(7);
		} else if (level >= 13 && row >= 100) {
			mod = rand.nextInt(6);
		} else if (level >= 11 && row >= 70) {
			mod = rand.nextInt(5);
		} else if (level >= 10 && row >= 50) {
			mod = rand.nextInt(4);
		} else if (level >= 7) {
			mod = rand.nextInt(3);
		} else if (level >= 5) {
			mod = rand.nextInt(2);
		}
		switch(mod)  {
		case 0:
			break;
		case 1:
			material = 25;
			break;
		case 2:
			material = 28;
			break;
		case 3:
			material = 23;
			break;
		case 4:
			material = 26;
			break;
		case 5:
			material = 24;
			break;
		case 6:
			material = 27;
			break;
		case 7:
			material = 31;
			break;
		case 8:
			material = 32;
			break;
		case 9:
			material = 33;
			break;
		default:
			material = 0;
			break;
		}
		return material;
	}

	/**
	 * Spreads backgrounds into cells that still have 0 by counting the eight neighbours'
	 * backgrounds among 3, 10, 11, 12, 7, 8 and 13. Cells set earlier in a pass count for later
	 * cells in scan order, so one pass can carry a background across a row.
	 */
	public void assignBackgrounds(boolean fillDefault) {
		for(int count = 1; count < grid.length - 1; count++)  {
			for(int count2 = 1; count2 < grid[count].length - 1; count2++)  { // skip borders
				if (grid[count][count2].getBackground() == 0) {
					// count surrounding backgrounds
					int amt0 = 0;
					int amt1 = 0;
					int amt2 = 0;
					int amt3 = 0;
					int amt4 = 0;
					int amt5 = 0;
					int amt6 = 0;
					for(int count3 = count - 1; count3 < count + 2; count3++)  {
						for(int count4 = count2 - 1; count4 < count2 + 2; count4++)  {
							if (!(count3 == count && count4 == count2)) {
								if (grid[count3][count4].getBackground() == 3) {
									amt0 = amt0 + 1;
								}
								if (grid[count3][count4].getBackground() == 10) {
									amt1 = amt1 + 1;
								}
								if (grid[count3][count4].getBackground() == 11) {
									amt2 = amt2 + 1;
								}
								if (grid[count3][count4].getBackground() == 12) {
									amt3 = amt3 + 1;
								}
								if (grid[count3][count4].getBackground() == 7) {
									amt4 = amt4 + 1;
								}
								if (grid[count3][count4].getBackground() == 8) {
									amt5 = amt5 + 1;
								}
								if (grid[count3][count4].getBackground() == 13) {
									amt6 = amt6 + 1;
								}
							}
						}
					}
					boolean done = false; // take the background most neighbours share
					// Thresholds 3, 2, 1, 0 are tried in turn, so the most common neighbour
					// background wins and ties go to the order 3, 10, 11, 12, 7, 8, 13. Three 10s,
					// three 11s and two 3s give 10 at threshold 2. Taking background 7 also marks
					// the cell as near lava.
					for(int count3 = 3; count3 >= 0; count3--)  {
						if (amt0 > count3 && !done) {
							grid[count][count2].setBackground(3);
							done = true;
						}
						if (amt1 > count3 && !done) {
							grid[count][count2].setBackground(10);
							done = true;
						}
						if (amt2 > count3 && !done) {
							grid[count][count2].setBackground(11);
							done = true;
						}
						if (amt3 > count3 && !done) {
							grid[count][count2].setBackground(12);
							done = true;
						}
						if (amt4 > count3 && !done) {
							grid[count][count2].setBackground(7);
							grid[count][count2].setNearLava(true);
							done = true;
						}
						if (amt5 > count3 && !done) {
							grid[count][count2].setBackground(8);
							done = true;
						}
						if (amt6 > count3 && !done) {
							grid[count][count2].setBackground(13);
							done = true;
						}
					}
					
					if (!done && fillDefault) {
						grid[count][count2].setBackground(3); // assign default
					}
				}
			}
		}
	}
    
    /**
     * Grass for each visible type 2 cell, 0.15 tile higher and drawn after the miners, so it
     * covers their feet.
     */
    public void drawGrass(GL10 gl) {
		for(int c = rowStart; c < rowEnd; c++)  {
			for(int c2 = colStart; c2 < colEnd; c2++)  {
				if (grid[c][c2].getType() == 2) {
					gl.glPushMatrix();
					gl.glScalef(zoomScale, zoomScale, 0.0F);
					applyCamera(gl, 1);
					gl.glTranslatef(c2, c - 0.15F, 0.0F);
					grass.draw(gl);
					gl.glPopMatrix();
				}
			}
		}
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
	
	public Miner getPlayer() {
		return player;
	}
	
	/**
	 * Each tutorial step number goes to the Notifier at most once and is recorded in the FlagSet.
	 * Step 0 is sent even when the set is disabled; the rest wait for isEnabled and, because of
	 * the else-if chain, at most one is sent per frame, earliest condition first.
	 */
	public void checkTutorial() {
		FlagSet flags = Game.getInstance().getState().getFlags();
		if (!flags.isSet(0)) {
			analytics.setMessage(Integer.toString(0));
			analytics.notifyChanged();
			flags.set(0);
		}
		if (flags.isEnabled()) {
			int ver = player.getTileY();
			int hor = player.getTileX();
			MineralNode below = grid[ver + 1][hor];
			MineralNode above = grid[ver - 1][hor];
			// Front and back are the side cells in and against the player's facing, assuming a
			// direction of −1 or 1.
			MineralNode front = grid[ver][player.getDirection() * 1 + hor];
			MineralNode back = grid[ver][player.getDirection() * -1 + hor];
			if (!flags.isSet(1)) {
				analytics.setMessage(Integer.toString(1));
				analytics.notifyChanged();
				flags.set(1);
			} else if (!flags.isSet(2) && below.isDiggable() && Math.abs(player.getX() - hor) < 0.05) {
				analytics.setMessage(Integer.toString(2));
				analytics.notifyChanged();
				flags.set(2);
			} else if ((!flags.isSet(39) && below.getRichness() >= 1.0F && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(39) && back.getRichness() >= 1.0F && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(39) && front.getRichness() >= 1.0F && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(39));
				analytics.notifyChanged();
				flags.set(39);
			} else if (!flags.isSet(5) && grid[player.getTileY()][player.getTileX()].hasGem() && !player.isCollecting() && player.isOnGround()) {
				analytics.setMessage(Integer.toString(5));
				analytics.notifyChanged();
				flags.set(5);
			} else if ((!flags.isSet(14) && below.getType() == 20 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(14) && back.getType() == 20 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(14) && front.getType() == 20 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(14));
				analytics.notifyChanged();
				flags.set(14);
			} else if ((!flags.isSet(15) && below.getType() == 29 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(15) && back.getType() == 29 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(15) && front.getType() == 29 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(15));
				analytics.notifyChanged();
				flags.set(15);
			} else if (!flags.isSet(16) && player.getInventoryCount() > 1) {
				analytics.setMessage(Integer.toString(16));
				analytics.notifyChanged();
				flags.set(16);
			} else if ((!flags.isSet(9) && below.getType() == 5 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(9) && back.getType() == 5 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(9) && front.getType() == 5 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(9));
				analytics.notifyChanged();
				flags.set(9);
			} else if ((!flags.isSet(10) && below.getType() == 4 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(10) && back.getType() == 4 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(10) && front.getType() == 4 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(10));
				analytics.notifyChanged();
				flags.set(10);
			} else if ((!flags.isSet(11) && below.getType() == 9 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(11) && back.getType() == 9 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(11) && front.getType() == 9 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(11));
				analytics.notifyChanged();
				flags.set(11);
			} else if ((!flags.isSet(12) && below.getType() == 6 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(12) && back.getType() == 6 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(12) && front.getType() == 6 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(12));
				analytics.notifyChanged();
				flags.set(12);
			} else if ((!flags.isSet(13) && below.getType() == 12 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(13) && back.getType() == 12 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(13) && front.getType() == 12 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(13));
				analytics.notifyChanged();
				flags.set(13);
			} else if ((!flags.isSet(30) && below.getType() == 21 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(30) && back.getType() == 21 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(30) && front.getType() == 21 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(30));
				analytics.notifyChanged();
				flags.set(30);
			} else if ((!flags.isSet(31) && below.getType() == 22 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(31) && back.getType() == 22 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(31) && front.getType() == 22 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(31));
				analytics.notifyChanged();
				flags.set(31);
			} else if ((!flags.isSet(32) && below.getType() == 25 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(32) && back.getType() == 25 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(32) && front.getType() == 25 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(32));
				analytics.notifyChanged();
				flags.set(32);
			} else if ((!flags.isSet(34) && below.getType() == 28 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(34) && back.getType() == 28 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(34) && front.getType() == 28 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(34));
				analytics.notifyChanged();
				flags.set(34);
			} else if ((!flags.isSet(33) && below.getType() == 34 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(33) && back.getType() == 34 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(33) && front.getType() == 34 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(33));
				analytics.notifyChanged();
				flags.set(33);
			} else if ((!flags.isSet(35) && below.getType() == 13 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(35) && back.getType() == 13 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(35) && front.getType() == 13 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(35));
				analytics.notifyChanged();
				flags.set(35);
			} else if ((!flags.isSet(36) && below.getType() == 30 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(36) && back.getType() == 30 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(36) && front.getType() == 30 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(36));
				analytics.notifyChanged();
				flags.set(36);
			} else if ((!flags.isSet(37) && below.getType() == 39 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(37) && back.getType() == 39 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(37) && front.getType() == 39 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(37));
				analytics.notifyChanged();
				flags.set(37);
			} else if ((!flags.isSet(38) && below.getType() == 40 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround()) || (!flags.isSet(38) && back.getType() == 40 && Math.abs(player.getX() - hor) < 0.05 &&
							player.isOnGround()) || (!flags.isSet(38) && front.getType() == 40 && Math.abs(player.getX() - hor) < 0.05 &&
									player.isOnGround())) {
				analytics.setMessage(Integer.toString(38));
				analytics.notifyChanged();
				flags.set(38);
			} else if (!flags.isSet(3) && player.getInventoryCount() > 3 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround() && above.isDiggable()) {
				analytics.setMessage(Integer.toString(3));
				analytics.notifyChanged();
				flags.set(3);
			} else if (!flags.isSet(4) && player.getInventoryCount() > 5 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround() && !above.isSolid()) {
				analytics.setMessage(Integer.toString(4));
				analytics.notifyChanged();
				flags.set(4);
			} else if (!flags.isSet(17) && player.getInventoryCount() == 2 && Math.abs(player.getX() - hor) < 0.05 &&
					player.isOnGround() && front.isDiggable() && below.isSolid() && flags.isSet(7)) {
				if (player.getType() == 0) {
					analytics.setMessage(Integer.toString(18));
				} else if (player.getType() == 1) {
					analytics.setMessage(Integer.toString(19));
				} else if (player.getType() == 2) {
					analytics.setMessage(Integer.toString(20));
				} else if (player.getType() == 3) {
					analytics.setMessage(Integer.toString(21));
				}
				analytics.notifyChanged();
				flags.set(17);
			} else if (!flags.isSet(7) && player.getFreeCapacity() == 0) {
				analytics.setMessage(Integer.toString(7));
				analytics.notifyChanged();
				flags.set(7);
			} else if (!flags.isSet(22) && flags.isSet(25)) {
				analytics.setMessage(Integer.toString(22));
				analytics.notifyChanged();
				flags.set(22);
			} else if (!flags.isSet(8) && player.getFreeCapacity() == 0 && isAtBase()) {
				analytics.setMessage(Integer.toString(8));
				analytics.notifyChanged();
				flags.set(8);
			} else if (!flags.isSet(23) && player.countFreeAbilitySlots() < 3) {
				analytics.setMessage(Integer.toString(23));
				analytics.notifyChanged();
				flags.set(23);
			} else if (!flags.isSet(24) && player.getInventoryCount() == 0 && flags.isSet(7)) {
				analytics.setMessage(Integer.toString(24));
				analytics.notifyChanged();
				flags.set(24);
			} else if (!flags.isSet(6) && player.getInventoryCount() == 4 && flags.isSet(7)) {
				analytics.setMessage(Integer.toString(6));
				analytics.notifyChanged();
				flags.set(6);
			} else if (!flags.isSet(25) && !player.isOnGround() && flags.isSet(24)) {
				analytics.setMessage(Integer.toString(25));
				analytics.notifyChanged();
				flags.set(25);
			} else if (!flags.isSet(27) && player.getHealth() < player.getMaxHealth() && !player.isDead()) {
				analytics.setMessage(Integer.toString(27));
				analytics.notifyChanged();
				flags.set(27);
			} else if (!flags.isSet(26) && player.isDead()) {
				analytics.setMessage(Integer.toString(26));
				analytics.notifyChanged();
				flags.set(26);
			} else if (!flags.isSet(28) && player.countFreeAbilitySlots() == 0 && level > 1) {
				analytics.setMessage(Integer.toString(28));
				analytics.notifyChanged();
				flags.set(28);
			} else if (!flags.isSet(29) && unlockedNext && level == 1) {
				analytics.setMessage(Integer.toString(29));
				analytics.notifyChanged();
				flags.set(29);
			} else if (!flags.isSet(40) && unlockedCurrent) {
				analytics.setMessage(Integer.toString(40));
				analytics.notifyChanged();
				flags.set(40);
			} else if (!flags.isSet(42) && level == 2) {
				analytics.setMessage(Integer.toString(42));
				analytics.notifyChanged();
				flags.set(42);			
			} 
		}
		// Checked every frame but sent once because upgradeChecked stays set for this renderer.
		if (!upgradeChecked && !Game.getInstance().getState().isRunning()) {
			analytics.setMessage("check upgrade");
			analytics.notifyChanged();
			upgradeChecked = true;
		}
	}
	
	public Notifier getNotifier() {
		return analytics;
	}
	
	/**
	 * The player's slot 0 reaching goal wins; otherwise any best count reaching goal ends the
	 * level as a loss, with a sound on the first such call. onDrawFrame stops calling this once
	 * either flag is set, so unlockTime keeps the time of the first unlock.
	 */
	public void checkUnlock() {
		if (OreInventory.getInstance().getCount(0) >= goal) {
			unlockedNext = true;
			if (!nextUnlockSent) {
				analytics.setMessage("next unlock");
				analytics.notifyChanged();
			}
			unlockTime = OreInventory.getInstance().getTimeMillis();
		} else {
			if (OreInventory.getInstance().getBestNonZeroCount() >= goal) {
				if (!unlockedCurrent) {
					SoundManager.getInstance().playDong();
				}
				unlockedCurrent = true;
				unlockTime = OreInventory.getInstance().getTimeMillis();
			}
		}
	}

	// random pit props in open cells between solid neighbours
	public void assignSupports() {
		for (int count = 0; count < grid.length; count++) {
			for (int count2 = 0; count2 < grid[0].length; count2++) {
				// Vertical props go where above and below are solid, horizontal ones where left
				// and right are, and other open cells get the free-standing 5 with 25 percent
				// chance; type 1 cells get none. These are the rules updateTileSupport enforces
				// later.
				if (!grid[count][count2].isSolid() && grid[count][count2].getType() != 1) {
					if (grid[count + 1][count2].isSolid() && grid[count - 1][count2].isSolid()) {
						double rand = Math.random();
						if (rand >= 0.5) {
							grid[count][count2].setSupport(1);
						} else if (rand >= 0.0) {
							grid[count][count2].setSupport(2);
						}
					} else if (grid[count][count2 - 1].isSolid() && grid[count][count2 + 1].isSolid()) {
						double rand = Math.random();
						if (rand >= 0.5) {
							grid[count][count2].setSupport(3);
						} else if (rand >= 0.0) {
							grid[count][count2].setSupport(4);
						}
					} else if (Math.random() >= 0.75) {
						grid[count][count2].setSupport(5);
					}
				}
			}
		}
	}

	/**
	 * Hands the live grid, miners, exposed tiles, projectiles and pickups to the shared GameState
	 * and marks it running, so a renderer built from that state takes the restore branch of the
	 * constructor.
	 */
	public void saveState() {
		GameState state = Game.getInstance().getState();
		state.setRunning(true);
		state.setLevel(level);
		state.setGrid(grid);
		state.setActors(miners);
		state.initStats();
		state.setExposedTiles(exposedTiles);
		state.setTraps(projectiles);
		state.setItems(pickups);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!hasUnlock()) {
			checkUnlock();
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		updateViewBounds();
		drawGrid(gl);
		drawSkyClouds(gl);
		drawPlayerBase(gl);
		drawGravestones(gl);
		drawPickups(gl);
		drawTeleports(gl);
		drawScene(gl);
		drawProjectiles(gl);
		drawGrass(gl);
		drawLowerClouds(gl);
		// Zooming out or an unlock hides the health bars and HUD and pauses all updates; the
		// tutorial check and the OreInventory tick count still need the normal view and running.
		if (!hasUnlock() && !zoomed) {
			drawHealthBars(gl);
			drawHud(gl);
			if (running) {
				handleMovementStep();
				handleMovement();
				updateClouds();
				updateProjectiles();
				updatePickups();
				updateTiles();
				blinkCounter++;
				if (blinkCounter >= 30) {
					if (blinkOn) {
						blinkOn = false;
					} else {
						blinkOn = true;
					}
					blinkCounter = 0;
				}
			}
		} else if (unlockedNext) {
			drawVictory(gl);
		} else if (unlockedCurrent) {
			drawDefeat(gl);
		}
		if (!zoomed && running) {
			checkTutorial();
			OreInventory.getInstance().incrementTicks();
		}
		if (!loaderClosed) {
			analytics.setMessage("closeLoader");
			analytics.notifyChanged();
			loaderClosed = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (height == 0) {
			height = 1;
		}
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0.0F, 480.0F, 320.0F, 0.0F);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		loaderClosed = false;
		pointerSprite.load(gl, context);
		buttonBlue.load(gl, context);
		buttonGreen.load(gl, context);
		buttonGrey.load(gl, context);
		crackOne.load(gl, context);
		crackTwo.load(gl, context);
		crackThree.load(gl, context);
		sapphire.load(gl, context);
		rubyDark.load(gl, context);
		emerald.load(gl, context);
		magnifier.load(gl, context);
		pointerSprite.load(gl, context);
		bombSmall.load(gl, context);
		bombSmallRed.load(gl, context);
		handGem.load(gl, context);
		sack.load(gl, context);
		hpGreen.load(gl, context);
		hpYellow.load(gl, context);
		hpRed.load(gl, context);
		hpEmpty.load(gl, context);
		gravestone.load(gl, context);
		ladder.load(gl, context);
		bridge.load(gl, context);
		hpBlue.load(gl, context);
		parachute.load(gl, context);
		digAura.load(gl, context);
		grass.load(gl, context);
		grassMirror.load(gl, context);
		fireLeft.load(gl, context);
		fireRight.load(gl, context);
		dynamiteZero.load(gl, context);
		dynamiteOne.load(gl, context);
		goldTwo.load(gl, context);
		topaz.load(gl, context);
		purplite.load(gl, context);
		chestBack.load(gl, context);
		chestFront.load(gl, context);
		goldPile.load(gl, context);
		silverPile.load(gl, context);
		enterBase.load(gl, context);
		victory.load(gl, context);
		defeat.load(gl, context);
		cross.load(gl, context);
		arrowLeft.load(gl, context);
		arrowRight.load(gl, context);
		arrowUp.load(gl, context);
		arrowDown.load(gl, context);
		teleportIcon.load(gl, context);
		destroyerAura.load(gl, context);
		teleportBack.load(gl, context);
		for (int count = 0; count < digitSprites.length; count++) {
			digitSprites[count].load(gl, context);
		}
		for (int count = 0; count < countdownFrames.length; count++) {
			countdownFrames[count].load(gl, context);
		}
		for (int count = 0; count < teleportFrames.length; count++) {
			teleportFrames[count].load(gl, context);
		}
		for (int count = 1; count < itemIcons.length; count++) {
			if (itemIcons[count] != null) {
				itemIcons[count].load(gl, context);
			}
		}
		for (int count = 0; count < classAbilityIcons.length; count++) {
			if (classAbilityIcons[count] != null) {
				classAbilityIcons[count].load(gl, context);
			}
		}
		for (int count = 0; count < minerHeads.length; count++) {
			if (minerHeads[count] != null) {
				minerHeads[count].load(gl, context);
			}
		}
		for (int count = 1; count < tiles.length; count++) {
			if (tiles[count] != null) {
				tiles[count].load(gl, context);
			}
		}
		for (int count = 0; count < overlays.length; count++) {
			if (overlays[count] != null) {
				overlays[count].load(gl, context);
			}
		}
		for (int count = 0; count < darkTiles.length; count++) {
			if (darkTiles[count] != null) {
				darkTiles[count].load(gl, context);
			}
		}
		for (int count = 1; count < supportSprites.length; count++) {
			supportSprites[count].load(gl, context);
		}
		for (int count = 0; count < tunnelLeft.length; count++) {
			tunnelLeft[count].load(gl, context);
		}
		for (int count = 0; count < tunnelRight.length; count++) {
			tunnelRight[count].load(gl, context);
		}
		for (int count = 0; count < gtlSprites.length; count++) {
			gtlSprites[count].load(gl, context);
		}
		for (int count = 0; count < gtrSprites.length; count++) {
			gtrSprites[count].load(gl, context);
		}
		for (int count = 0; count < minerBases.length; count++) {
			minerBases[count].load(gl, context);
		}
		for (int count = 0; count < sparkles.length; count++) {
			sparkles[count].load(gl, context);
		}
		for (int count = 0; count < clouds.length; count++) {
			clouds[count].load(gl, context);
		}
		for (int count = 0; count < leftWalkFrames.length; count++) {
			for (int count2 = 0; count2 < leftWalkFrames[count].length; count2++) {
				if (leftWalkFrames[count][count2] != null) {
					leftWalkFrames[count][count2].load(gl, context);
				}
			}
		}
		for (int count = 0; count < rightWalkFrames.length; count++) {
			for (int count2 = 0; count2 < rightWalkFrames[count].length; count2++) {
				if (rightWalkFrames[count][count2] != null) {
					rightWalkFrames[count][count2].load(gl, context);
				}
			}
		}
		for (int count = 0; count < leftDigFrames.length; count++) {
			for (int count2 = 0; count2 < leftDigFrames[count].length; count2++) {
				if (leftDigFrames[count][count2] != null) {
					leftDigFrames[count][count2].load(gl, context);
				}
			}
		}
		for (int count = 0; count < rightDigFrames.length; count++) {
			for (int count2 = 0; count2 < rightDigFrames[count].length; count2++) {
				if (rightDigFrames[count][count2] != null) {
					rightDigFrames[count][count2].load(gl, context);
				}
			}
		}
		for (int count = 0; count < leftSwingFrames.length; count++) {
			for (int count2 = 0; count2 < leftSwingFrames[count].length; count2++) {
				if (leftSwingFrames[count][count2] != null) {
					leftSwingFrames[count][count2].load(gl, context);
				}
			}
		}
		for (int count = 0; count < rightSwingFrames.length; count++) {
			for (int count2 = 0; count2 < rightSwingFrames[count].length; count2++) {
				if (rightSwingFrames[count][count2] != null) {
					rightSwingFrames[count][count2].load(gl, context);
				}
			}
		}
		// Depth testing is off because draw order alone decides overlap. Blending gives sprites
		// their transparency.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0.05F, 0.05F, 0.05F, 1.0F);
		gl.glClearDepthf(1.0F);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

}
