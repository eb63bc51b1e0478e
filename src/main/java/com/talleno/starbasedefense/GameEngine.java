/*
 * Runs a side-view starbase defense game. Each call to update moves the enemies, fires the side
 * turrets at the enemy nearest on each side, moves player and enemy projectiles, applies hits, and
 * reports resources, shields, armor, wave and sounds through optional listeners. draw renders that
 * same state onto a Canvas. The main cannon fires from a background thread started by
 * mainCannonFire; it aims at the point stored by setCannonTarget and adds to the synchronized
 * projectiles list that update and draw also read. Whenever waveNum is a multiple of 10, the boss
 * sprite picked at random on the first such update supplies every enemy's size and image.
 */
package com.talleno.starbasedefense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.talleno.starbasedefense.data.Animation;
import com.talleno.starbasedefense.data.Constants;
import com.talleno.starbasedefense.data.Enemy;
import com.talleno.starbasedefense.data.Frame;
import com.talleno.starbasedefense.data.Projectile;
import com.talleno.starbasedefense.data.Starbase;
import com.talleno.starbasedefense.data.Wave;
import com.talleno.starbasedefense.data.Weapon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/** Main game engine.  Handles AI, user input, game logic, etc */
public class GameEngine {

    //Data structures
    public List<Projectile> projectiles = Collections.synchronizedList(new ArrayList<Projectile>());
    /**
     * Shots fired by enemies at the starbase. They move only along x, and each one is removed on
     * reaching the hull edge after its damage goes to shields first and then armor.
     */
    public ArrayList<Projectile> enemyProjectiles = new ArrayList<Projectile>();
    /**
     * Running explosion animations. draw advances each one by a frame per call and drops it once
     * getNextFrame returns null.
     */
    public ArrayList<Animation> explosions = new ArrayList<Animation>();
    /**
     * Sprites keyed by enemyID. On non-boss waves they give the size used for drawing, collision
     * boxes, aiming and stopping distance.
     */
    public HashMap<Integer, Bitmap> enemyImages = new HashMap<Integer, Bitmap>();
    /**
     * Sprites keyed by a projectile's type. detectCollision uses the sprite's unrotated width and
     * height as the projectile's hit box, and draw rotates it by the projectile's angle.
     */
    public HashMap<Integer, Bitmap> projectileImages = new HashMap<Integer, Bitmap>();
    /**
     * Boss sprites. On waves whose number is a multiple of 10, the one at index bossImage replaces
     * every enemy's own sprite.
     */
    public ArrayList<Bitmap> bossImages = new ArrayList<Bitmap>();
    /**
     * The main turret image as last rotated. It is rebuilt from mainTurretOrig on each cannon
     * shot, so the rotation is absolute rather than added to the previous one.
     */
    public Bitmap mainTurret;
    public Bitmap mainTurretOrig;
    public Starbase starbase;
    public Wave wave;
    /**
     * Shield hit animations, one per side. Each is created on the first enemy hit on that side
     * while shields are up, and later hits rewind it to frame 0 instead of making a new one.
     */
    public Animation leftShieldImpact;
    public Animation rightShieldImpact;
    public Bitmap bgImage;
    public Bitmap shieldImpactRight;
    public Bitmap shieldImpactLeft;
    public Bitmap bossExplosion;
    public Bitmap enemyExplosionSmall;
    public Bitmap enemyExplosionMed;
    public Bitmap enemyExplosionLarge;
    /**
     * Multiplies dp-style values, such as the 10-unit slot inset and each enemy's range, into
     * pixels.
     */
    private float density;
    /**
     * A value of -1 means no screen size yet. updateEnemies skips all work while screenSizeX is
     * still -1, and the constructor replaces these values.
     */
    private float screenCenterX = -1;
    private float screenCenterY = -1;
    private float screenSizeX = -1;
    private float screenSizeY = -1;
    /**
     * Also ends the cannon thread's loop. After unpausing, mainCannonFire must be called again for
     * the main cannon to shoot.
     */
    private boolean paused;
    private Thread mainCannonFireThread;
    /**
     * Wave progress bar along the bottom edge. It is rebuilt on each unpaused update and drawn
     * last, on top of everything else.
     */
    private Rect waveTimer;
    private Paint waveTimerPaint;
    private Paint enemyHpPaint;
    /**
     * Main cannon target in screen pixels. The cannon thread reads it on each firing attempt,
     * about every 5 ms.
     */
    public float x;
    public float y;
    /**
     * While true, the cannon thread fires each time the main cannon's fire check allows.
     */
    public boolean cannonFire = false;
    /**
     * Index into bossImages. A value of -1 means none chosen yet; update picks one the first time
     * it sees a boss wave.
     */
    private int bossImage = -1;
    /**
     * Frame time last passed to update. Weapon fire checks receive it, and enemyFire adds it to
     * the wall-clock time when it stores an enemy's lastFireTime.
     */
    private long lastUpdateTime = 0;
    //Listeners
    private OnResourceUpdateListener resourceListener;
    private OnWaveUpdateListener waveUpdateListener;
    private OnArmorUpdateListener armorUpdateListener;
    private OnShieldUpdateListener shieldUpdateListener;
    private OnGameOverListener gameOverListener;
    private OnWaveCompleteListener waveCompleteListener;
    private OnPlaySoundListener playSoundListener;

    public boolean isPaused() {
        return paused;
    }

    /**
     * Pause game.
     */
    public void setPaused(boolean paused) {
        // The wave's own paused flag is set together with the engine's. Setting true also makes
        // the cannon thread leave its loop after its current pass.
        this.wave.paused = paused;
        this.paused = paused;
    }

    /**
     * Set the main cannon's target coordinates
     */
    public void setCannonTarget(float x, float y) {
        // Only stores the point. The cannon thread computes the angle and path from it at its next
        // shot.
        this.x = x;
        this.y = y;
    }

    /**
     * Generate a new thread that handles firing the main turret of the starbase.
     * Fire at a rate determined by the player's selected main cannon
     */
    public void mainCannonFire() {
        // A new thread is built only when none exists or the previous one has finished. Calling
        // this again while firing therefore reuses the running thread instead of starting a second
        // shooter.
        if (mainCannonFireThread == null || !mainCannonFireThread.isAlive()) {
            mainCannonFireThread = new Thread() {

                @Override
                public void run() {

                    //Delay between each fire attempt
                    long sleepRate = 5;

                    //Two dimensional matrix for rotating turret image
                    Matrix matrix = new Matrix();

                    // The loop ends only when paused becomes true. An interrupt is caught and
                    // ignored below, so it does not stop the thread.
                    while (!paused) {
                        // cannonFire is tested first, so the cannon's fire check is asked only
                        // while firing is requested.
                        if (cannonFire && starbase.mainCannon.fire(lastUpdateTime)) {
                            Projectile p = new Projectile(1);
                            // firingTop becomes true when the target is at or below the screen
                            // center, because canvas y grows downward. getProjectileAngle maps it
                            // to the BOTTOM directions.
                            boolean firingTop = false;
                            boolean firingLeftSide = false;
                            // Base overshoot, in pixels, past the target. The larger axis is
                            // scaled up below, so the destination stays roughly on the line of
                            // fire.
                            float xRand = 200;
                            float yRand = 200;

                            //Deterimne primary side of screen where target is
                            //so the angle for the projectile can be determined.
                            float distX = 0;
                            float distY = 0;
                            // A target exactly on the center column counts as the right side.
                            if (x < screenCenterX) {
                                distX = screenCenterX - x;
                                firingLeftSide = true;
                            } else {
                                distX = x - screenCenterX;
                            }
                            if (y < screenCenterY) {
                                distY = screenCenterY - y;
                            } else {
                                distY = y - screenCenterY;
                                firingTop = true;
                            }
                            //Whichever side is longer will take longer to reach target
                            //so the longer side determines the destination offset
                            if (distX > distY) {
                                // The longer axis gets a larger overshoot, so the destination stays
                                // on the line of fire. For example, distX 300 and distY 100 give
                                // xRand 3 * 200 = 600, while yRand stays 200; distX 100 and distY
                                // 300 give yRand 600, while xRand stays 200.
                                xRand = (distX / distY) * xRand;
                            } else {
                                yRand = (distY / distX) * yRand;
                            }

                            //Pythagorus to determine magnitude for destinationX
                            //and destinationY coordinates
                            float mag = (float) Math.sqrt(distX * distX + distY * distY);
                            // Also sets p.direction, which updateProjectiles uses to decide which
                            // way each axis moves.
                            p.angle = getProjectileAngle(p, firingTop, firingLeftSide, distX, distY, mag);

                            // postRotate on a freshly reset matrix gives a pure rotation by this
                            // shot's angle. The reset below clears it for the next shot.
                            matrix.postRotate(p.angle);

                            // Rotating from the unrotated original on every shot keeps each turret
                            // image at a single rotation. draw centers the result by its own width
                            // and height, which grow at diagonal angles.
                            mainTurret = Bitmap.createBitmap(mainTurretOrig, 0, 0, mainTurretOrig.getWidth(), mainTurretOrig.getHeight(), matrix, true);

                            // Without this reset, the next shot's postRotate would add to this
                            // angle.
                            matrix.reset();

                            // Main cannon shots start at the screen center, where draw places the
                            // main turret.
                            p.currentX = screenCenterX;
                            p.currentY = screenCenterY;
                            float destX = 0;
                            float destY = 0;
                            //Extend the destination past the target
                            if (firingTop && !firingLeftSide) {
                                destX = x + xRand;
                                destY = y + yRand;
                            } else if (firingTop && firingLeftSide) {
                                destX = x - xRand;
                                destY = y + yRand;
                            } else if (!firingTop && firingLeftSide) {
                                destX = x - xRand;
                                destY = y - yRand;
                            } else if (!firingTop && !firingLeftSide) {
                                destX = x + xRand;
                                destY = y - yRand;
                            }
                            p.destinationX = destX;
                            p.destinationY = destY;
                            // The unit direction times 2, which updateProjectiles multiplies by
                            // speed. For example, distX 300, distY 400 and mag 500 give steps 1.2
                            // and 1.6, so the shot moves 12 and 16 pixels per update.
                            p.xStep = (distX / mag) * 2f;
                            p.yStep = (distY / mag) * 2f;
                            p.speed = 10;
                            p.damage = starbase.mainCannon.damage;
                            // Added from the cannon thread. projectiles is wrapped by
                            // Collections.synchronizedList, while update and draw walk it by index
                            // from another thread.
                            projectiles.add(p);
                            OnPlaySound(Constants.SOUND_MAIN_CANNON);
                        }
                        // The 5 ms sleep only bounds how often firing is attempted. The actual
                        // rate of fire comes from mainCannon.fire.
                        try {
                            //Delay between firing attempts
                            Thread.sleep(sleepRate);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            };
        }
        // A thread that was just built is not yet alive, so it is started here. One that is still
        // running is left as it is.
        if (mainCannonFireThread != null && !mainCannonFireThread.isAlive()) {
            mainCannonFireThread.start();
        }
    }

    /**
     * Returns an enemy on the requested side of the screen center, or null when there is none. An
     * enemy exactly at the center is on neither side. The first match seeds e. On the right side e
     * becomes the enemy with the smallest xLoc, which is the one nearest the starbase. On the left
     * side another enemy replaces e only when its xLoc exceeds e's xLoc plus a sprite width. For
     * example, with e at 100 and width 40, an enemy at 130 is skipped but one at 150 replaces it.
     */
    private Enemy findClosestEnemy(boolean leftSide) {
        Enemy e = null;
        for (int i = 0; i < wave.enemies.size(); i++) {
            if (e == null) {
                if (leftSide) {
                    if (wave.enemies.get(i).xLoc < screenCenterX) {
                        e = wave.enemies.get(i);
                    }
                } else {
                    if (wave.enemies.get(i).xLoc > screenCenterX) {
                        e = wave.enemies.get(i);
                    }
                }
            }
            if (e != null) {
                if (leftSide) {
                    if (wave.enemies.get(i).xLoc < screenCenterX) {
                        int compareWidth = 0;
                        // On boss waves the chosen boss sprite's width is used for every enemy.
                        if (wave.waveNum % 10 == 0) {
                            compareWidth = bossImages.get(bossImage).getWidth();
                        } else {
                            compareWidth = enemyImages.get(e.enemyID).getWidth();
                        }
                        if (compareWidth + e.xLoc < wave.enemies.get(i).xLoc) {
                            e = wave.enemies.get(i);
                        }
                    }
                } else {
                    if (wave.enemies.get(i).xLoc > screenCenterX) {
                        if (e.xLoc > wave.enemies.get(i).xLoc) {
                            e = wave.enemies.get(i);
                        }
                    }
                }
            }
        }
        return e;
    }

    /**
     * Auto-firing mechanism for left side defense weapons
     */
    public void fireLeftAutomaticWeapons() {
        // The enemy returned here decides which slots fire: fireAutomaticWeapons picks left or
        // right from the enemy's own position.
        Enemy e = findClosestEnemy(true);
        fireAutomaticWeapons(e);
    }

    /**
     * Auto-firing mechanism for right side defense weapons
     */
    public void fireRightAutomaticWeapons() {
        Enemy e = findClosestEnemy(false);
        fireAutomaticWeapons(e);
    }

    //Direction: 1 up-left, 2 up-right, 3 down-left, 4 down-right
    private float getProjectileAngle(Projectile p, boolean firingTop, boolean firingLeftSide, float distX, float distY, float mag) {
        float angle = 0;
        int offset = 0;
        if (firingTop && !firingLeftSide) {
            // Below and to the right on screen. updateProjectiles then adds to both x and y.
            p.direction = Constants.P_BOTTOM_RIGHT;
            offset = 90;
            angle = (float) (Math.acos(distX / mag) * (180 / Math.PI)) + offset;
        } else if (firingTop && firingLeftSide) {
            p.direction = Constants.P_BOTTOM_LEFT;
            offset = 180;
            angle = (float) (Math.acos(distY / mag) * (180 / Math.PI)) + offset;
        } else if (!firingTop && firingLeftSide) {
            p.direction = Constants.P_TOP_LEFT;
            offset = 270;
            angle = (float) (Math.acos(distX / mag) * (180 / Math.PI)) + offset;
        } else if (!firingTop && !firingLeftSide) {
            p.direction = Constants.P_TOP_RIGHT;
            angle = (float) (Math.acos(distY / mag) * (180 / Math.PI)) + offset;
        }

        // Stored on p as well as returned. Callers also assign the returned value to p.angle.
        p.angle = angle;
        return angle;
    }

    /**
     * Auto-firing mechanism for either left or right sides
     * of the starbase
     */
    public void fireAutomaticWeapons(Enemy e) {
        // With no enemy on the chosen side, no slot fires this update.
        if (e != null) {
            //Inspect, target and fire automatic weapons
            Weapon[] weapons;
            float playerXlocStart = 0;
            int sprite = 0;
            int enemyImageHeight = 0;
            // Aim point for every slot on this side. Both coordinates are overwritten below to
            // lead the target.
            float xStart = e.xLoc;
            float yStart = e.yLoc;
            if (wave.waveNum % 10 == 0) {
                enemyImageHeight = bossImages.get(bossImage).getHeight();
                sprite = bossImages.get(bossImage).getWidth();
            } else {
                enemyImageHeight = enemyImages.get(e.enemyID).getHeight();
                sprite = enemyImages.get(e.enemyID).getWidth();
            }
            // The enemy's position relative to the center picks the slot array and the slot
            // column's x.
            if (e.xLoc < screenCenterX) {
                weapons = starbase.leftSlots;
                playerXlocStart = getWeaponSourceX(true);
                // Left enemies are aimed at their right edge plus one step of movement, leading
                // them as they advance toward the base. Right enemies are aimed at their left edge
                // minus one step. For example, a left enemy at xLoc 100 with sprite width 40 and
                // speed 2 gives an aim x of 142.
                xStart = e.xLoc + (sprite) + e.speed;
            } else {
                weapons = starbase.rightSlots;
                playerXlocStart = getWeaponSourceX(false);
                xStart = e.xLoc - e.speed;
            }
            // Aims at the vertical middle of the sprite.
            yStart = e.yLoc + (enemyImageHeight) / 2;

            // The slot index doubles as the slot's vertical position: 0 is top, 1 is middle and 2
            // is bottom in getWeaponSourceY.
            for (int i = 0; i < weapons.length; i++) {
                Weapon weapon = weapons[i];
                if (weapon != null) {
                    // A slot whose fire check returns false skips this update; the other slots are
                    // still tried.
                    if (weapon.fire(lastUpdateTime)) {
                        float yLocStart = getWeaponSourceY(i);
                        // A weapon type not listed in the switch leaves the type at 0 and plays no
                        // sound.
                        int projectileType = 0;
                        switch (weapon.type) {
                            case Constants.W_LASER_CANNON:
                                OnPlaySound(Constants.SOUND_LASER_CANNON);
                                projectileType = 2;
                                break;
                            case Constants.W_LASER_GATLING:
                                OnPlaySound(Constants.SOUND_LASER_GATLING);
                                projectileType = 3;
                                break;
                            case Constants.W_RAIL_GUN:
                                OnPlaySound(Constants.SOUND_RAIL_GUN);
                                projectileType = 5;
                                break;
                            case Constants.W_PLASMA_CANNON:
                                OnPlaySound(Constants.SOUND_PLASMA_CANNON);
                                projectileType = 4;
                                break;
                        }
                        Projectile p = new Projectile(projectileType);
                        float destX, destY;
                        boolean firingTop = false;
                        boolean firingLeftSide = false;
                        // Base overshoot for side weapons, twice the main cannon's 200.
                        float xRand = 400;
                        float yRand = 400;

                        //Deterimne which side of screen (top or bottom)
                        //where target is so the angle for the projectile
                        //can be determined.
                        float distX = 0;
                        float distY = 0;
                        // Distances run from this slot's muzzle point to the aim point, so each
                        // slot gets its own angle.
                        if (xStart < playerXlocStart) {
                            distX = playerXlocStart - xStart;
                            firingLeftSide = true;
                        } else {
                            distX = xStart - playerXlocStart;
                        }
                        // firingTop is true when the aim point is at or below the slot.
                        if (yStart < yLocStart) {
                            distY = yLocStart - yStart;
                        } else {
                            distY = yStart - yLocStart;
                            firingTop = true;
                        }
                        //Whichever side is longer will take longer to reach target
                        //so the longer side determines the destination offset
                        if (distX > distY) {
                            xRand = (distX / distY) * xRand;
                        } else {
                            yRand = (distY / distX) * yRand;
                        }

                        //Pythagorus to determine magnitude for destinationX
                        //and destinationY coordinates

                        float mag = (float) Math.sqrt(distX * distX + distY * distY);

                        float angle = getProjectileAngle(p, firingTop, firingLeftSide, distX, distY, mag);

                        Matrix matrix = new Matrix();
                        matrix.postRotate(angle);

                        // Top-left draw position that centers the turret image on the slot point.
                        // draw uses these coordinates once they are non-zero.
                        weapon.turretCenterX = playerXlocStart - (weapon.image.getWidth() / 2);
                        weapon.turretCenterY = yLocStart - (weapon.image.getHeight() / 2);

                        // Rotated from imageOrig each time, so the turret shows only this shot's
                        // angle.
                        weapon.image = Bitmap.createBitmap(weapon.imageOrig, 0, 0, weapon.imageOrig.getWidth(), weapon.imageOrig.getHeight(), matrix, true);

                        p.angle = angle;

                        // The projectile starts at the slot point, not at the turret image's
                        // corner.
                        p.currentX = playerXlocStart;
                        p.currentY = yLocStart;

                        //Extend the destination past the target
                        if (firingTop && !firingLeftSide) {
                            destX = xStart + xRand;
                            destY = yStart + yRand;
                        } else if (firingTop && firingLeftSide) {
                            destX = xStart - xRand;
                            destY = yStart + yRand;
                        } else if (!firingTop && firingLeftSide) {
                            destX = xStart - xRand;
                            destY = yStart - yRand;
                        } else {
                            destX = xStart + xRand;
                            destY = yStart - yRand;
                        }
                        p.destinationX = destX;
                        p.destinationY = destY;
                        // The unit direction times 2, with speed 8, moves the projectile 16 pixels
                        // per update along its path.
                        p.xStep = (distX / mag) * 2f;
                        p.yStep = (distY / mag) * 2f;
                        p.speed = 8;
                        p.damage = weapon.damage;
                        projectiles.add(p);
                    }
                }
            }
        }
    }

    /**
     * Vertical muzzle position for a slot. Slot 0 sits 10 dp below the starbase image's top edge,
     * slot 1 on the center line, and slot 2 10 dp above the bottom edge; any other index returns
     * 0. For example, center 400, image height 200 and density 2 give 320, 400 and 480.
     */
    private float getWeaponSourceY(int i) {
        float yLocStart = 0;
        float weaponSlotYOffset = 10 * density;
        switch (i) {
            case 0:
                yLocStart = screenCenterY - (starbase.image.getHeight() / 2) + weaponSlotYOffset;
                break;
            case 1:
                yLocStart = screenCenterY;
                break;
            case 2:
                yLocStart = screenCenterY + (starbase.image.getHeight() / 2) - weaponSlotYOffset;
                break;
        }
        return yLocStart;
    }

    /**
     * x of the left or right slot column, inset 10 dp inside the starbase image's edge. For
     * example, center 640, width 300 and density 1.5 give 505 on the left and 775 on the right.
     */
    private float getWeaponSourceX(boolean left) {
        float playerXlocStart = 0;
        float weaponSlotXOffset = 10 * density;
        if (left) {
            playerXlocStart = screenCenterX - (starbase.image.getWidth() / 2) + weaponSlotXOffset;
        } else {
            playerXlocStart = screenCenterX + (starbase.image.getWidth() / 2) - weaponSlotXOffset;
        }
        return playerXlocStart;
    }

    /**
     * Update game state.
     */
    public void update(long lastUpdateTime) {
        // The time is stored even while paused, so the cannon thread and weapon cooldowns always
        // see the latest frame time.
        this.lastUpdateTime = lastUpdateTime;
        // While paused, nothing moves or fires, but the armor check below still runs.
        if (!paused) {

            // Chosen once, on the first update of a boss wave. The modulo keeps the index within
            // bossImages' size.
            if (wave.waveNum % 10 == 0 && bossImage == -1) {
                bossImage = (new Random()).nextInt(1000) % bossImages.size();
            }

            //Update enemy attributes, movement state
            this.updateEnemies();

            //Fire automatic weapons
            this.fireLeftAutomaticWeapons();
            // Both sides fire after enemies have moved and destroyed ones were removed, so targets
            // are current. The shots they add are moved in this same update before detectHits
            // tests them.
            this.fireRightAutomaticWeapons();

            //Update enemy and player projectiles
            this.updateProjectiles();

            //Detect hits
            this.detectHits();

            //Update player attributes based on wave activity
            this.OnResourceUpdate(starbase.resources);
            // Every unpaused update calls these listeners, whether or not the values changed.
            this.OnShieldUpdate(starbase.shields);
            this.OnArmorUpdate(starbase.armor);

            //update player attributes based on which wave they are on
            this.OnWaveUpdate(wave.waveNum);

            //Update wave timer
            int increment = (int) screenSizeX / wave.enemyNum;
            // On normal waves the bar shrinks by one increment for each enemy no longer pending or
            // active. For example, screen 1000 and enemyNum 8 give increment 125, and 3 enemies
            // left give 1000 - 5*125 = 375. On boss waves the bar stays full width until no enemy
            // remains.
            int rightEdge = 0;
            if (wave.waveNum % 10 != 0) {
                if ((wave.pendingEnemies.size() + wave.enemies.size()) == 0) {
                    rightEdge = 0;
                } else {
                    rightEdge = (int) screenSizeX - ((wave.enemyNum - (wave.pendingEnemies.size() + wave.enemies.size())) * increment);
                }
            } else {
                if (wave.pendingEnemies.size() > 0 || wave.enemies.size() > 0) {
                    rightEdge = (int) screenSizeX;
                } else {
                    rightEdge = 0;
                }
            }
            // The bar is 5 pixels tall and sits on the bottom edge of the screen.
            waveTimer = new Rect(0, (int) screenSizeY - 5, rightEdge, (int) screenSizeY);
        }

        // Checked on every call, even while paused. The game-over listener is therefore called
        // again on each update for as long as armor stays at or below zero.
        if (starbase.armor <= 0) {
            this.OnGameOver();
        }
    }

    /**
     * A projectile damages at most one enemy per update. On a hit, its destination is pulled to
     * its current position and j jumps past the end to stop the scan. The next updateProjectiles
     * then removes it before it can be tested again. Enemy projectiles are never checked here.
     */
    private void detectHits() {
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile p = projectiles.get(i);
            for (int j = 0; j < wave.enemies.size(); j++) {
                Enemy e = wave.enemies.get(j);
                if (detectCollision(p, e)) {
                    // Armor may drop below zero. updateEnemies removes the enemy on the next
                    // update once armor is at or below zero.
                    e.armor = e.armor - p.damage;
                    p.destinationX = p.currentX;
                    p.destinationY = p.currentY;
                    j = wave.enemies.size();
                }
            }
        }
    }

    /**
     * Tests whether the projectile sprite's box at currentX and currentY overlaps the enemy
     * sprite's box. Both boxes use unrotated sizes. The comparisons are strict, so boxes that only
     * touch count as a hit. For example, a projectile spanning 100 to 110 and an enemy spanning
     * 110 to 150 overlap on x.
     */
    private boolean detectCollision(Projectile p, Enemy e) {
        boolean collision = false;
        if (p != null && e != null) {
            //Boundaries
            float xLeft1 = -1, xLeft2 = -1, yTop1 = -1, yTop2 = -1, xRight1 = -1, xRight2 = -1, yBottom1 = -1, yBottom2 = -1;
            //Object 1 - current projectile
            xLeft1 = p.currentX;
            int h1;
            int w1;
            if (wave.waveNum % 10 == 0) {
                h1 = bossImages.get(bossImage).getHeight();
                w1 = bossImages.get(bossImage).getWidth();
            } else {
                h1 = enemyImages.get(e.enemyID).getHeight();
                w1 = enemyImages.get(e.enemyID).getWidth();
            }
            xRight1 = p.currentX + projectileImages.get(p.type).getWidth();
            yTop1 = p.currentY;
            yBottom1 = p.currentY + projectileImages.get(p.type).getHeight();
            //Object 2 - enemy
            xLeft2 = e.xLoc;
            xRight2 = e.xLoc + w1;
            yTop2 = e.yLoc;
            yBottom2 = e.yLoc + h1;
            //Detect Collison
            boolean yVert = (yBottom1 < yTop2) || (yTop1 > yBottom2);
            boolean xVert = (xRight1 < xLeft2) || (xLeft1 > xRight2);

            if (!(yVert) && !(xVert)) {
                collision = true;
            }
        }
        return collision;
    }

    /**
     * Moves player shots along the direction chosen at firing and removes those that have reached
     * their destination. Enemy shots move only along x; on arrival their damage goes to shields
     * and then armor, and a shield impact animation plays.
     */
    private void updateProjectiles() {
        int i = 0;
        while (i < projectiles.size()) {
            //Move each player projectile
            Projectile p = this.projectiles.get(i);
            if (p != null) {
                switch (p.direction) {
                    case Constants.P_BOTTOM_LEFT:
                        // For each axis, a shot steps while its destination is still ahead and
                        // snaps to the destination once reached or passed. For example, x 100
                        // toward 130 with step 12 goes 112, 124, 136, then snaps back to 130 on
                        // the next update.
                        if (p.destinationX < p.currentX) {
                            p.currentX = p.currentX - (p.xStep * p.speed);
                        } else {
                            p.currentX = p.destinationX;
                        }
                        if (p.destinationY > p.currentY) {
                            p.currentY = p.currentY + (p.yStep * p.speed);
                        } else {
                            p.currentY = p.destinationY;
                        }
                        break;
                    case Constants.P_BOTTOM_RIGHT:
                        if (p.destinationX > p.currentX) {
                            p.currentX = p.currentX + (p.xStep * p.speed);
                        } else {
                            p.currentX = p.destinationX;
                        }
                        if (p.destinationY > p.currentY) {
                            p.currentY = p.currentY + (p.yStep * p.speed);
                        } else {
                            p.currentY = p.destinationY;
                        }
                        break;
                    case Constants.P_TOP_LEFT:
                        if (p.destinationX < p.currentX) {
                            p.currentX = p.currentX - (p.xStep * p.speed);
                        } else {
                            p.currentX = p.destinationX;
                        }
                        if (p.destinationY < p.currentY) {
                            p.currentY = p.currentY - (p.yStep * p.speed);
                        } else {
                            p.currentY = p.destinationY;
                        }
                        break;
                    case Constants.P_TOP_RIGHT:
                        if (p.destinationX > p.currentX) {
                            p.currentX = p.currentX + (p.xStep * p.speed);
                        } else {
                            p.currentX = p.destinationX;
                        }
                        if (p.destinationY < p.currentY) {
                            p.currentY = p.currentY - (p.yStep * p.speed);
                        } else {
                            p.currentY = p.destinationY;
                        }
                        break;
                }

                // Exact float equality holds here because both coordinates are set from the
                // destination values. The i-- keeps the index on the element that moved into slot
                // i.
                if (p.currentX == p.destinationX && p.currentY == p.destinationY) {
                    //Remove projectile from list since it has reached the destination
                    this.projectiles.remove(i);
                    i--;
                }
            }
            i++;
        }

        i = 0;
        // Enemy shots are kept in their own list and are never checked by detectHits.
        while (i < enemyProjectiles.size()) {
            //Move each projectile
            Projectile p = this.enemyProjectiles.get(i);
            // Only x moves; enemyFire sets destinationY equal to the starting y.
            if (p.destinationX > p.currentX) {
                p.currentX = p.currentX + (p.xStep * p.speed);
                // Clamping makes arrival exact, so the equality test below works on the first
                // update that reaches the hull.
                if (p.currentX > p.destinationX) {
                    p.currentX = p.destinationX;
                }
            } else {
                p.currentX = p.currentX - (p.xStep * p.speed);
                if (p.currentX < p.destinationX) {
                    p.currentX = p.destinationX;
                }
            }
            if (p.currentX == p.destinationX) {
                if (starbase.shields > 0) {
                    // Shots from right-side enemies have exactly this destination x from
                    // enemyFire, so equality selects the right shield. Any other arrival plays the
                    // left one.
                    if (p.currentX == screenCenterX + (starbase.image.getWidth() / 2)) {
                        if (rightShieldImpact == null) {
                            // Placed 25 pixels above and left of the starbase image's top-right
                            // corner, using the sheet width divided by 11 with a count of 11.
                            rightShieldImpact = new Animation(shieldImpactRight, (screenSizeX / 2 + (starbase.image.getWidth() / 2) - 25), (screenSizeY / 2 - (starbase.image.getHeight() / 2) - 25), shieldImpactRight.getWidth() / 11, shieldImpactRight.getHeight(), 11);
                        } else {
                            rightShieldImpact.currentFrame = 0;
                        }
                    } else {
                        if (leftShieldImpact == null) {
                            leftShieldImpact = new Animation(shieldImpactLeft, (screenSizeX / 2 - (starbase.image.getWidth() / 2) - 25), (screenSizeY / 2 - (starbase.image.getHeight() / 2) - 25), shieldImpactLeft.getWidth() / 11, shieldImpactLeft.getHeight(), 11);
                        } else {
                            leftShieldImpact.currentFrame = 0;
                        }
                    }
                }
                //Remove projectile from list since it has reached the destination
                this.enemyProjectiles.remove(i);
                // Keeps the index on the element that moved into slot i.
                i--;
                // Shields absorb damage first, and only the overflow reaches armor. For example,
                // shields 5 and damage 8 leave shields at 0 and take 3 from armor. Shields 10 and
                // damage 8 leave shields at 2 and take nothing from armor.
                int netDamageToArmor = p.damage;
                if (starbase.shields > 0) {
                    starbase.shields = starbase.shields - netDamageToArmor;
                    if (starbase.shields < 0) {
                        netDamageToArmor = (starbase.shields * -1);
                        starbase.shields = 0;
                    } else {
                        netDamageToArmor = 0;
                    }
                    OnPlaySound(Constants.SOUND_SHIELD_IMPACT);
                }
                // The hull sound plays only when armor actually loses points.
                if (netDamageToArmor > 0) {
                    starbase.armor = starbase.armor - netDamageToArmor;
                    OnPlaySound(Constants.SOUND_HULL_IMPACT);
                }
            }
            i++;
        }
    }

    /**
     * Handles the end of a wave. Enemies move toward the starbase's edges and stop to fire once
     * within range. Those with armor at or below zero are replaced by an explosion and their
     * bounty is paid.
     */
    private void updateEnemies() {
        if (this.screenSizeX > -1) {
            //Move the wave and allow the user to load up at the same time
            if (wave.enemies.size() == 0 && wave.isWaveDone()) {
                // Once no enemies remain and the wave reports done, leftover player shots are
                // dropped by swapping in a new list. Wave completion waits until enemy shots,
                // explosions and both shield animations have finished, so this block repeats on
                // each update until then.
                this.projectiles = Collections.synchronizedList(new ArrayList<Projectile>());
                // A shield animation counts as finished when it was never created or its
                // currentFrame equals its frames.
                if (enemyProjectiles.size() == 0 && explosions.size() == 0 && (leftShieldImpact == null || leftShieldImpact.currentFrame == leftShieldImpact.frames) && (rightShieldImpact == null || rightShieldImpact.currentFrame == rightShieldImpact.frames)) {
                    this.OnWaveComplete();
                }
                // Reported here as well as at the end of update.
                this.OnWaveUpdate(wave.waveNum);
            }

            for (int i = 0; i < wave.enemies.size(); i++) {
                Enemy enemy = wave.enemies.get(i);
                float halfWidth = (screenSizeX / 2);
                float playerWidth = (starbase.image.getWidth() / 2);
                // The starbase image's left and right edges, derived from the screen width.
                float enemyXLocMaxLeft = halfWidth - playerWidth;
                float enemyXLocMaxRight = enemyXLocMaxLeft + starbase.image.getWidth();
                // Range is scaled by density into pixels.
                float range = enemy.range * density;
                // Which way an enemy moves depends on its xLoc relative to the starbase's left
                // edge, not the screen center.
                if (enemy.xLoc < enemyXLocMaxLeft) {
                    if (enemy.stopped == false) {
                        enemy.xLoc = enemy.xLoc + enemy.speed;
                    }

                    // A left enemy stops once the gap from its xLoc to the starbase's left edge is
                    // under range. For example, edge 400 and range 100 stop an enemy at 310, since
                    // the gap is 90. After stopping it calls enemyFire on every update, and
                    // enemyFire enforces the rate of fire.
                    if (enemyXLocMaxLeft - enemy.xLoc < range) {
                        enemy.stopped = true;
                        enemyFire(enemy);
                    }
                } else {
                    if (enemy.stopped == false) {
                        enemy.xLoc = enemy.xLoc - enemy.speed;
                    }
                    int sprite = 0;
                    if (wave.waveNum % 10 == 0) {
                        sprite = bossImages.get(bossImage).getWidth();
                    } else {
                        sprite = enemyImages.get(enemy.enemyID).getWidth();
                    }
                    // A right enemy stops once its xLoc minus the right edge, plus its sprite
                    // width, is under range. For example, edge 880, sprite 60 and range 100 stop
                    // it once xLoc is below 920.
                    if ((enemy.xLoc - enemyXLocMaxRight) + sprite < range) {
                        enemy.stopped = true;
                        enemyFire(enemy);
                    }
                }

                // Removal happens in the update after the hit that emptied the enemy's armor, so
                // the explosion starts at its last position.
                if (enemy.armor <= 0) {
                    Animation exp = null;
                    if (enemy.boss) {
                        exp = new Animation(bossExplosion, enemy.xLoc, enemy.yLoc, bossExplosion.getWidth() / 25, bossExplosion.getHeight(), 25);
                        this.OnPlaySound(Constants.SOUND_BOSS_EXPLOSION);
                    } else {
                        // Explosion size follows enemyID: below 6 gets the small 9-frame sheet, 6
                        // to 8 the medium 14-frame sheet, and 9 and up the large 19-frame sheet.
                        // Bosses use the 25-frame sheet.
                        if (enemy.enemyID < 6) {
                            exp = new Animation(enemyExplosionSmall, enemy.xLoc, enemy.yLoc, enemyExplosionSmall.getWidth() / 9, enemyExplosionSmall.getHeight(), 9);
                        } else if (enemy.enemyID >= 6 && enemy.enemyID < 9) {
                            exp = new Animation(enemyExplosionMed, enemy.xLoc, enemy.yLoc, enemyExplosionMed.getWidth() / 14, enemyExplosionMed.getHeight(), 14);
                        } else {
                            exp = new Animation(enemyExplosionLarge, enemy.xLoc, enemy.yLoc, enemyExplosionLarge.getWidth() / 19, enemyExplosionLarge.getHeight(), 19);
                        }
                        this.OnPlaySound(Constants.SOUND_SHIP_EXPLOSION);
                    }
                    this.explosions.add(exp);

                    // The bounty is paid before removal. The i-- keeps the loop on the enemy that
                    // moved into slot i.
                    starbase.resources = starbase.resources + wave.enemies.get(i).bounty;
                    wave.enemies.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Fires a horizontal shot at the nearer hull edge once the wall clock passes lastFireTime plus
     * rate. Each shot stores lastFireTime as the current time plus the frame time given to update.
     */
    private void enemyFire(Enemy enemy) {
        if ((enemy.lastFireTime + enemy.rate) < System.currentTimeMillis()) {
            Projectile p = new Projectile(1);
            float destX = 0;
            float xStart = 0;
            // Left enemies aim at the starbase's left edge minus the projectile sprite's height.
            // With the shot drawn at 90 degrees, that height lies along x.
            if (enemy.xLoc < screenCenterX - (starbase.image.getWidth() / 2)) {
                destX = screenCenterX - (starbase.image.getWidth() / 2) - projectileImages.get(p.type).getHeight();
                if (wave.waveNum % 10 == 0) {
                    // The shot starts at the enemy sprite's right edge.
                    xStart = enemy.xLoc + bossImages.get(bossImage).getWidth();
                } else {
                    xStart = enemy.xLoc + enemyImages.get(enemy.enemyID).getWidth();
                }
                p.angle = 90;
            } else {
                // This exact value is what updateProjectiles compares against to decide the right
                // shield was hit.
                destX = screenCenterX + (starbase.image.getWidth() / 2);
                if (wave.waveNum % 10 == 0) {
                    xStart = enemy.xLoc;
                } else {
                    xStart = enemy.xLoc;
                }
                p.angle = 270;
            }
            p.currentX = xStart;
            // The shot starts at the enemy sprite's vertical middle and stays at that y.
            if (wave.waveNum % 10 == 0) {
                p.currentY = enemy.yLoc + (bossImages.get(bossImage).getHeight() / 2);
            } else {
                p.currentY = enemy.yLoc + (enemyImages.get(enemy.enemyID).getHeight() / 2);
            }
            p.destinationX = destX;
            p.destinationY = p.currentY;
            // xStep 1 times speed 8 moves the shot 8 pixels per update. yStep has no effect, since
            // enemy shots move only along x.
            p.xStep = 1f;
            p.yStep = 1f;
            p.speed = 8;
            p.damage = enemy.damage;
            enemyProjectiles.add(p);
            enemy.lastFireTime = (System.currentTimeMillis() + lastUpdateTime);
            this.OnPlaySound(Constants.SOUND_MAIN_CANNON);
        }
    }

    /**
     * Draw game onscreen, each call drawing a new frame to the canvas.
     */
    public void draw(final Canvas canvas) {
        //Draw background image
        canvas.drawBitmap(bgImage, 0, 0, null);

        // The starbase image is no longer drawn once armor is at or below zero.
        if (starbase.armor > 0 && starbase != null && starbase.image != null) {
            //Draw main surface image
            canvas.drawBitmap(starbase.image, (float) (canvas.getWidth() / 2) - (starbase.image.getWidth() / 2), (float) (canvas.getHeight() / 2) - (starbase.image.getHeight() / 2), null);
        }

        // Each part is drawn in turn on the caller's thread, the only one that uses the canvas.
        Runnable drawProjectiles = new Runnable() {
            @Override
            public void run() {
                //draw projectiles
                Matrix m = new Matrix();
                // Each shot's sprite is rotated into a new bitmap every frame and drawn with its
                // top-left at currentX and currentY.
                for (int i = 0; i < projectiles.size(); i++) {
                    Projectile p = projectiles.get(i);
                    if (p != null) {
                        m.postRotate(p.angle);
                        canvas.drawBitmap(Bitmap.createBitmap(projectileImages.get(p.type), 0, 0, projectileImages.get(p.type).getWidth(), projectileImages.get(p.type).getHeight(), m, true), p.currentX, p.currentY, null);
                        m.reset();
                    }
                }
            }
        };
        drawProjectiles.run();

        Runnable drawEnemyProjectiles = new Runnable() {
            @Override
            public void run() {
                Matrix m = new Matrix();
                // Enemy shots carry a fixed angle of 90 or 270, set in enemyFire.
                for (int i = 0; i < enemyProjectiles.size(); i++) {
                    Projectile p = enemyProjectiles.get(i);
                    if (p != null) {
                        m.postRotate(p.angle);
                        canvas.drawBitmap(Bitmap.createBitmap(projectileImages.get(p.type), 0, 0, projectileImages.get(p.type).getWidth(), projectileImages.get(p.type).getHeight(), m, true), p.currentX, p.currentY, null);
                        m.reset();
                    }
                }
            }
        };
        drawEnemyProjectiles.run();

        Runnable drawEnemies = new Runnable() {
            @Override
            public void run() {
                //Draw enemies
                Matrix m = new Matrix();
                // Boss waves draw the chosen boss sprite for every enemy, rotated by that enemy's
                // angle.
                for (int i = 0; i < wave.enemies.size(); i++) {
                    Enemy e = wave.enemies.get(i);
                    m.postRotate(e.angle);
                    Bitmap eImg = null;
                    if (wave.waveNum % 10 == 0) {
                        eImg = Bitmap.createBitmap(bossImages.get(bossImage), 0, 0, bossImages.get(bossImage).getWidth(), bossImages.get(bossImage).getHeight(), m, true);
                    } else {
                        eImg = Bitmap.createBitmap(enemyImages.get(e.enemyID), 0, 0, enemyImages.get(e.enemyID).getWidth(), enemyImages.get(e.enemyID).getHeight(), m, true);
                    }
                    m.reset();

                    // The health bar's width is the armor share of the sprite width, clamped
                    // between zero and the full width, and it sits 5 pixels above the enemy. For
                    // example, width 60 and 30 of 80 armor give 22.5 pixels.
                    float rightXCoord = e.xLoc + (eImg.getWidth() * ((float) e.armor / e.maxArmor));
                    if (rightXCoord < e.xLoc) {
                        rightXCoord = e.xLoc;
                    } else if (rightXCoord > (e.xLoc + eImg.getWidth())) {
                        rightXCoord = e.xLoc + eImg.getWidth();
                    }
                    Rect enemyHp = new Rect((int) e.xLoc, (int) e.yLoc - 5, (int) rightXCoord, (int) e.yLoc);
                    canvas.drawRect(enemyHp, enemyHpPaint);

                    canvas.drawBitmap(eImg, e.xLoc, e.yLoc, null);
                }
            }
        };
        drawEnemies.run();

        Runnable drawExplosions = new Runnable() {
            @Override
            public void run() {
                // Each draw advances an explosion by one frame, so animation speed follows the
                // draw rate. A finished explosion is removed and destroyed, and the i-- keeps the
                // index in place.
                for (int i = 0; i < explosions.size(); i++) {
                    Animation exp = explosions.get(i);
                    Frame exFrame = exp.getNextFrame();
                    if (exFrame != null) {
                        canvas.drawBitmap(exFrame.image, exFrame.sourceRect, exFrame.destRect, null);
                    } else {
                        explosions.remove(i);
                        exp.destroy();
                        i--;
                    }
                }
            }
        };
        drawExplosions.run();

        // Shield animations are kept after they finish and draw nothing once getNextFrame returns
        // null. updateEnemies reads their currentFrame to decide whether the wave is complete.
        if (leftShieldImpact != null) {
            Frame leftShieldImpactFrame = leftShieldImpact.getNextFrame();
            if (leftShieldImpactFrame != null) {
                canvas.drawBitmap(leftShieldImpactFrame.image, leftShieldImpactFrame.sourceRect, leftShieldImpactFrame.destRect, null);
            }
        }

        if (rightShieldImpact != null) {
            Frame rightShieldImpactFrame = rightShieldImpact.getNextFrame();
            if (rightShieldImpactFrame != null) {
                canvas.drawBitmap(rightShieldImpactFrame.image, rightShieldImpactFrame.sourceRect, rightShieldImpactFrame.destRect, null);
            }
        }

        //Turrets
        if (starbase.leftSlots[0] != null) {
            //Center (0,0) turret in it's turret X location
            if (starbase.leftSlots[0].turretCenterX == 0) {
                // A turretCenterX of 0 means the turret has not been placed yet. It is placed here
                // from the slot point on first draw, and fireAutomaticWeapons rewrites it on every
                // shot.
                starbase.leftSlots[0].turretCenterX = getWeaponSourceX(true) - (starbase.leftSlots[0].image.getWidth() / 2);
                starbase.leftSlots[0].turretCenterY = getWeaponSourceY(0) - (starbase.leftSlots[0].image.getHeight() / 2);
            }
            canvas.drawBitmap(starbase.leftSlots[0].image, starbase.leftSlots[0].turretCenterX, starbase.leftSlots[0].turretCenterY, null);
        }
        if (starbase.leftSlots[1] != null) {
            if (starbase.leftSlots[1].turretCenterX == 0) {
                starbase.leftSlots[1].turretCenterX = getWeaponSourceX(true) - (starbase.leftSlots[1].image.getWidth() / 2);
                starbase.leftSlots[1].turretCenterY = getWeaponSourceY(1) - (starbase.leftSlots[1].image.getHeight() / 2);
            }
            canvas.drawBitmap(starbase.leftSlots[1].image, starbase.leftSlots[1].turretCenterX, starbase.leftSlots[1].turretCenterY, null);
        }
        if (starbase.leftSlots[2] != null) {
            if (starbase.leftSlots[2].turretCenterX == 0) {
                starbase.leftSlots[2].turretCenterX = getWeaponSourceX(true) - (starbase.leftSlots[2].image.getWidth() / 2);
                starbase.leftSlots[2].turretCenterY = getWeaponSourceY(2) - (starbase.leftSlots[2].image.getHeight() / 2);
            }
            canvas.drawBitmap(starbase.leftSlots[2].image, starbase.leftSlots[2].turretCenterX, starbase.leftSlots[2].turretCenterY, null);
        }

        // Right slots use the same placement with the right slot column.
        if (starbase.rightSlots[0] != null) {
            if (starbase.rightSlots[0].turretCenterX == 0) {
                starbase.rightSlots[0].turretCenterX = getWeaponSourceX(false) - (starbase.rightSlots[0].image.getWidth() / 2);
                starbase.rightSlots[0].turretCenterY = getWeaponSourceY(0) - (starbase.rightSlots[0].image.getHeight() / 2);
            }
            canvas.drawBitmap(starbase.rightSlots[0].image, starbase.rightSlots[0].turretCenterX, starbase.rightSlots[0].turretCenterY, null);
        }
        if (starbase.rightSlots[1] != null) {
            if (starbase.rightSlots[1].turretCenterX == 0) {
                starbase.rightSlots[1].turretCenterX = getWeaponSourceX(false) - (starbase.rightSlots[1].image.getWidth() / 2);
                starbase.rightSlots[1].turretCenterY = getWeaponSourceY(1) - (starbase.rightSlots[1].image.getHeight() / 2);
            }
            canvas.drawBitmap(starbase.rightSlots[1].image, starbase.rightSlots[1].turretCenterX, starbase.rightSlots[1].turretCenterY, null);
        }
        if (starbase.rightSlots[2] != null) {
            if (starbase.rightSlots[2].turretCenterX == 0) {
                starbase.rightSlots[2].turretCenterX = getWeaponSourceX(false) - (starbase.rightSlots[2].image.getWidth() / 2);
                starbase.rightSlots[2].turretCenterY = getWeaponSourceY(2) - (starbase.rightSlots[2].image.getHeight() / 2);
            }
            canvas.drawBitmap(starbase.rightSlots[2].image, starbase.rightSlots[2].turretCenterX, starbase.rightSlots[2].turretCenterY, null);
        }

        //Main turret
        if (mainTurret != null) {
            // The main turret is centered on the screen center, where main cannon shots start, and
            // the wave bar is drawn over it next.
            canvas.drawBitmap(mainTurret, screenCenterX - (mainTurret.getWidth() / 2), screenCenterY - (mainTurret.getHeight() / 2), null);
        }

        //Update wave timer
        canvas.drawRect(waveTimer, waveTimerPaint);
    }

    /**
     * Constructor - sets up the engine for the given screen density and size
     */
    public GameEngine(float density, float screenSizeX, float screenSizeY) {
        // The screen center is derived once from the size. The cannon thread, aiming, slot
        // positions and enemy firing all read it.
        this.density = density;
        this.screenSizeX = screenSizeX;
        this.screenSizeY = screenSizeY;
        this.screenCenterX = screenSizeX / 2;
        this.screenCenterY = screenSizeY / 2;

        // Green fills the wave bar and red fills the enemy health bars.
        waveTimerPaint = new Paint();
        waveTimerPaint.setColor(Color.GREEN);
        enemyHpPaint = new Paint();
        enemyHpPaint.setColor(Color.RED);
    }

    /**
     * Set listener to fire when player resources are updated
     */
    public void setOnResourceUpdateListener(OnResourceUpdateListener listener) {
        // Replaces any previous listener. Passing null stops these reports, because the dispatcher
        // checks for null.
        this.resourceListener = listener;
    }

    /**
     * Each private dispatcher does nothing when no listener is set.
     */
    private void OnResourceUpdate(int resources) {
        if (this.resourceListener != null) {
            this.resourceListener.onResourceUpdate(resources);
        }
    }

    /**
     * Set listener to fire when the wave number is updated
     */
    public void setOnWaveUpdateListener(OnWaveUpdateListener listener) {
        // Called with the wave number from update and again from updateEnemies while a finished
        // wave waits to complete.
        this.waveUpdateListener = listener;
    }

    private void OnWaveUpdate(int newWave) {
        if (this.waveUpdateListener != null) {
            this.waveUpdateListener.onWaveUpdate(newWave);
        }
    }

    /**
     * Set listener to fire when player's armor is updated
     */
    public void setOnArmorUpdateListener(OnArmorUpdateListener listener) {
        this.armorUpdateListener = listener;
    }

    private void OnArmorUpdate(int armor) {
        if (this.armorUpdateListener != null) {
            this.armorUpdateListener.onArmorUpdate(armor);
        }
    }

    /**
     * Set listener to fire when player's shields are updated
     */
    public void setOnShieldUpdateListener(OnShieldUpdateListener listener) {
        this.shieldUpdateListener = listener;
    }

    private void OnShieldUpdate(int shield) {
        if (this.shieldUpdateListener != null) {
            this.shieldUpdateListener.onShieldUpdate(shield);
        }
    }

    /**
     * Set listener to fire when player's armor has been emptied and the game ends
     */
    public void setGameOverListener(OnGameOverListener listener) {
        // update calls this listener on each call while armor is at or below zero.
        this.gameOverListener = listener;
    }

    private void OnGameOver() {
        if (this.gameOverListener != null) {
            this.gameOverListener.onGameOver();
        }
    }

    /**
     * Set listener to fire when all enemies have been destroyed and the wave is complete
     */
    public void setWaveCompleteListener(OnWaveCompleteListener listener) {
        // Called only when the wave is done and every projectile, explosion and shield animation
        // has finished.
        waveCompleteListener = listener;
    }

    private void OnWaveComplete() {
        if (waveCompleteListener != null) {
            waveCompleteListener.onWaveComplete();
        }
    }

    /**
     * Set listener to fire when sound should be played
     */
    public void setPlaySoundListener(OnPlaySoundListener listener) {
        // Sounds requested from the cannon thread reach this listener on that thread; all other
        // sounds come from update's thread.
        playSoundListener = listener;
    }

    private void OnPlaySound(int sound) {
        if (playSoundListener != null) {
            playSoundListener.onPlaySound(sound);
        }
    }

    /*
     * Listener interfaces used to report changes
     * to the game state.
     */
    public interface OnResourceUpdateListener {

        /**
         * Receives the starbase's resources after each unpaused update.
         */
        public void onResourceUpdate(int resources);
    }

    public interface OnWaveUpdateListener {

        /**
         * Receives the current wave number.
         */
        public void onWaveUpdate(int wave);
    }

    public interface OnArmorUpdateListener {

        /**
         * Receives armor after each unpaused update; it may be zero or negative.
         */
        public void onArmorUpdate(int armor);
    }

    public interface OnShieldUpdateListener {

        /**
         * Receives shields, which never go below zero.
         */
        public void onShieldUpdate(int shields);
    }

    public interface OnGameOverListener {

        /**
         * Called with no arguments when armor is exhausted.
         */
        public void onGameOver();
    }

    public interface OnWaveCompleteListener {

        /**
         * Called with no arguments once the finished wave's effects are over.
         */
        public void onWaveComplete();
    }

    public interface OnPlaySoundListener {

        /**
         * Receives one of the sound constants from Constants.
         */
        public void onPlaySound(int sound);
    }
}
