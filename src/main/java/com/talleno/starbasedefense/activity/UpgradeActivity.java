/*
 * Runs the between-waves shop screen for one saved game, where resources are spent on starbase
 * armor, shields, main cannon damage and fire rate, on repairs and recharges, and on buying,
 * upgrading or selling turrets in six side slots. onCreate loads GameData for the slot named in
 * the intent, and every purchase method changes that shared object in memory only. After each
 * click, onClick redraws labels with updateDisplay and button states with checkCosts. The turret
 * dialog works from currentTurret (which slot) and selectedTurret (which weapon type). Saving runs
 * on a background thread, either into a chosen slot or, for the next wave, into the loaded slot
 * before the game screen starts.
 */
package com.talleno.starbasedefense.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.talleno.starbasedefense.R;
import com.talleno.starbasedefense.data.Constants;
import com.talleno.starbasedefense.data.DataUtil;
import com.talleno.starbasedefense.data.Database;
import com.talleno.starbasedefense.data.GameData;
import com.talleno.starbasedefense.data.Options;
import com.talleno.starbasedefense.data.Weapon;
import com.talleno.starbasedefense.data.WeaponDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every button on the screen and in both dialogs uses this one listener. onClick tells them apart
 * by comparing the view with the stored field references, so those fields must point at the
 * current dialog's views.
 */
public class UpgradeActivity extends Activity implements View.OnClickListener
{
	// ImageButton
	private ImageButton btnLeftTurretTop;
	private ImageButton btnLeftTurretMiddle;
	private ImageButton btnLeftTurretBottom;
	private ImageButton btnRightTurretTop;
	private ImageButton btnRightTurretMiddle;
	private ImageButton btnRightTurretBottom;
	
	// Buttons
	private Button btnUpgradeArmor;
	private Button btnUpgradeShields;
	private Button btnUpgradeDamage;
	private Button btnUpgradeRate;
	
	private Button btnRechargeShields;
	private Button btnRepairArmor;
	
	private Button btnNextWave;
	
	private Button btnSaveGame;
	
	// Turret upgrade dialog
	private Button btnBuy;
	/**
	 * These dialog views stay null until onCreateDialog first builds the turret dialog. They are
	 * replaced with the new dialog's views each time that dialog is rebuilt.
	 */
	private Button btnSell;
	private Button btnCloseTurretUpgrade;
	private ImageButton btnLaserCannon;
	private ImageButton btnLaserGatling;
	private ImageButton btnRailGun;
	private ImageButton btnPlasmaCannon;
	private TextView txtTurretName;
	private TextView txtTurretLevel;
	private TextView txtTurretDamage;
	private TextView txtTurretRate;
	private TextView txtTurretCost;
	
	// Save game dialog
	private Button btnSaveSlot1;
	/**
	 * Null until the save dialog is first built; onClick maps these four buttons to saved-game
	 * slot IDs 2 through 5.
	 */
	private Button btnSaveSlot2;
	private Button btnSaveSlot3;
	private Button btnSaveSlot4;
	
	// TextViews
	private TextView txtResources;
	private TextView txtArmor;
	private TextView txtShields;
	private TextView txtDamage;
	private TextView txtFireRate;

	// Data Members
	private GameData gameData;
	/**
	 * Slot the game was loaded from. Next Wave saves back into it and passes it on to the game
	 * screen.
	 */
	private int slotID;
	/**
	 * Weapon type constant shown in the turret dialog and used by buyTurret. It is set by the type
	 * buttons, or from the existing weapon when the dialog opens on an occupied slot.
	 */
	private int selectedTurret;
	/**
	 * Slot chosen for the turret dialog: 1-3 are left top to bottom, 4-6 are right. The starting
	 * -1 matches no switch case, so slot lookups leave the weapon null.
	 */
	private int currentTurret = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Going through toString lets the extra be stored either as a number or as text.
		slotID = Integer.parseInt(getIntent().getExtras().get("slotID").toString());
		new ActivityUtil(this);
		setContentView(R.layout.upgrade);
		
		AdView ad = (AdView)findViewById(R.id.ad);
		ad.setAdListener(new AdListener());
		
		// Get button references
		btnUpgradeArmor = (Button) findViewById(R.id.btnUpgradeArmor);
		btnUpgradeShields = (Button) findViewById(R.id.btnUpgradeShields);
		btnUpgradeDamage = (Button) findViewById(R.id.btnUpgradeDamage);
		btnUpgradeRate = (Button) findViewById(R.id.btnUpgradeRate);

		btnRechargeShields = (Button) findViewById(R.id.btnRechargeShields);
		btnRepairArmor = (Button) findViewById(R.id.btnRepairArmor);

		btnNextWave = (Button) findViewById(R.id.btnNextWave);
		
		btnSaveGame = (Button) findViewById(R.id.btnSaveGame);

		// ImageButtons
		btnLeftTurretTop = (ImageButton) findViewById(R.id.btnLeftTurretTop);
		btnLeftTurretMiddle = (ImageButton) findViewById(R.id.btnLeftTurretMiddle);
		btnLeftTurretBottom = (ImageButton) findViewById(R.id.btnLeftTurretBottom);
		btnRightTurretTop = (ImageButton) findViewById(R.id.btnRightTurretTop);
		btnRightTurretMiddle = (ImageButton) findViewById(R.id.btnRightTurretMiddle);
		btnRightTurretBottom = (ImageButton) findViewById(R.id.btnRightTurretBottom);

		// Text Views
		txtResources = (TextView) findViewById(R.id.txtResources);
		txtArmor = (TextView) findViewById(R.id.txtArmor);
		txtShields = (TextView) findViewById(R.id.txtShields);
		txtDamage = (TextView) findViewById(R.id.txtDamage);
		txtFireRate = (TextView) findViewById(R.id.txtFireRate);

		// Setup Listeners
		btnUpgradeArmor.setOnClickListener(this);
		btnUpgradeShields.setOnClickListener(this);
		btnUpgradeDamage.setOnClickListener(this);
		btnUpgradeRate.setOnClickListener(this);

		btnRechargeShields.setOnClickListener(this);
		btnRepairArmor.setOnClickListener(this);

		btnNextWave.setOnClickListener(this);
		btnSaveGame.setOnClickListener(this);
		
		btnLeftTurretTop.setOnClickListener(this);
		btnLeftTurretMiddle.setOnClickListener(this);
		btnLeftTurretBottom.setOnClickListener(this);
		btnRightTurretTop.setOnClickListener(this);
		btnRightTurretMiddle.setOnClickListener(this);
		btnRightTurretBottom.setOnClickListener(this);

		// Load game data
		Database db = new Database(getApplicationContext());
		// gameData must be loaded before updateDisplay and checkCosts, which both read it.
		gameData = db.loadGameData(slotID);
		
		// updateDisplay only writes text and images, and checkCosts only sets enabled states, so
		// both are needed for a complete first screen.
		updateDisplay();
		checkCosts();
	}

	/**
	 * Recomputes the same six prices that updateDisplay shows, then enables each button only when
	 * it is affordable. Each price is a float product cut down to int, so level 3 with an
	 * increment of 50 and a modifier of 1.5 gives 225. A change to any price formula must also be
	 * made in updateDisplay and in the matching action method.
	 */
	private void checkCosts()
	{
		int armorUpgrade = (int) (gameData.starbase.armorLevel * Constants.ARMOR_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		int shieldUpgrade = (int) (gameData.starbase.shieldLevel * Constants.SHIELD_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		int damageUpgrade = (int) (gameData.starbase.mainCannon.damageLevel * Constants.DAMAGE_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		int rateUpgrade = (int) (gameData.starbase.mainCannon.rateLevel * Constants.RATE_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		
		// Missing amount is the maximum for the current level minus the current value. At full
		// shields it is 0, so the cost is 0 and the check below disables recharge.
		int missingShields = DataUtil.getMaxShields(gameData.starbase.shieldLevel) - gameData.starbase.shields;
		int cost = (int) (missingShields * Constants.RECHARGE_COST * Options.DIFFICULTY_MODIFIER);
		
		int missingArmor = DataUtil.getMaxArmor(gameData.starbase.armorLevel) - gameData.starbase.armor;
		int repairCost = (int) (missingArmor * Constants.REPAIR_COST * Options.DIFFICULTY_MODIFIER);

		// Reset to all clickable
		btnUpgradeArmor.setEnabled(true);
		btnUpgradeShields.setEnabled(true);
		btnUpgradeDamage.setEnabled(true);
		btnUpgradeRate.setEnabled(true);
		btnRechargeShields.setEnabled(true);
		btnRepairArmor.setEnabled(true);
		
		// Check Resources cost
		if (armorUpgrade > gameData.starbase.resources)
			btnUpgradeArmor.setEnabled(false);
		
		if (shieldUpgrade > gameData.starbase.resources)
			btnUpgradeShields.setEnabled(false);
		
		if (damageUpgrade > gameData.starbase.resources)
			btnUpgradeDamage.setEnabled(false);
		
		// Rate 100 is the value upgradeRate sets once rateLevel reaches 19. From then on the
		// button stays disabled whatever the resources.
		if (rateUpgrade > gameData.starbase.resources || gameData.starbase.mainCannon.rate == 100)
			btnUpgradeRate.setEnabled(false);
		
		// A zero cost means nothing is missing. Disabling the button keeps the player from running
		// a purchase that would change nothing.
		if (cost > gameData.starbase.resources || cost == 0)
			btnRechargeShields.setEnabled(false);
		
		if (repairCost > gameData.starbase.resources || repairCost == 0)
			btnRepairArmor.setEnabled(false);
	}
	
	/**
	 * The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 4.0 prints as "4"
	 * and 1000/300 prints as "3.33".
	 */
	String formatRate(float d)
	{
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		return twoDForm.format(d);
	}

	/**
	 * Writes the resource, armor, shield and cannon labels and the price on each button, then
	 * picks the icon for each of the six slots by weapon type. An empty slot gets the no-turret
	 * image. Enabled states are left to checkCosts, so callers run both.
	 */
	private void updateDisplay()
	{
		int armorUpgrade = (int) (gameData.starbase.armorLevel * Constants.ARMOR_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		int shieldUpgrade = (int) (gameData.starbase.shieldLevel * Constants.SHIELD_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		int damageUpgrade = (int) (gameData.starbase.mainCannon.damageLevel * Constants.DAMAGE_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		int rateUpgrade = (int) (gameData.starbase.mainCannon.rateLevel * Constants.RATE_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		
		int missingShields = DataUtil.getMaxShields(gameData.starbase.shieldLevel) - gameData.starbase.shields;
		int cost = (int) (missingShields * Constants.RECHARGE_COST * Options.DIFFICULTY_MODIFIER);
		
		int missingArmor = DataUtil.getMaxArmor(gameData.starbase.armorLevel) - gameData.starbase.armor;
		int repairCost = (int) (missingArmor * Constants.REPAIR_COST * Options.DIFFICULTY_MODIFIER);

		txtResources.setText("Resources: " + gameData.starbase.resources);
		txtArmor.setText("Armor: " + gameData.starbase.armor + "/" + (gameData.starbase.armorLevel * Constants.ARMOR_AMOUNT_INCREMENT));
		txtShields.setText("Shields: " + gameData.starbase.shields + "/" + (gameData.starbase.shieldLevel * Constants.SHIELD_AMOUNT_INCREMENT));

		btnUpgradeArmor.setText("Upgrade Armor (" + armorUpgrade + ")");
		btnUpgradeShields.setText("Upgrade Shields (" + shieldUpgrade + ")");
		btnUpgradeRate.setText("Upgrade Fire Rate (" + rateUpgrade + ")");
		btnUpgradeDamage.setText("Upgrade Damage (" + damageUpgrade + ")");
		btnRechargeShields.setText("Recharge Shields (" + cost + ")");
		btnRepairArmor.setText("Repair Armor (" + repairCost + ")");

		// Shots per second are shown as 1000 divided by rate, so a lower rate value means faster
		// fire. The float cast keeps the fraction: rate 250 gives "4" and rate 300 gives "3.33".
		txtFireRate.setText("Fire Rate: " + formatRate((1000 / (float)gameData.starbase.mainCannon.rate)) + " shots/s");
		txtDamage.setText("Damage: " + gameData.starbase.mainCannon.damage);

		// The six blocks below map leftSlots[0..2] to the top, middle and bottom left buttons, and
		// rightSlots the same way. A type matching none of the four cases leaves the button's
		// previous image.
		if (gameData.starbase.leftSlots[0] != null)
		{
			switch (gameData.starbase.leftSlots[0].type)
			{
				case Constants.W_LASER_CANNON:
					btnLeftTurretTop.setImageResource(R.drawable.t_lasercannon);
				break;
				case Constants.W_LASER_GATLING:
					btnLeftTurretTop.setImageResource(R.drawable.t_lasergatling);
				break;
				case Constants.W_RAIL_GUN:
					btnLeftTurretTop.setImageResource(R.drawable.t_railgun);
				break;
				case Constants.W_PLASMA_CANNON:
					btnLeftTurretTop.setImageResource(R.drawable.t_plasmacannon);
				break;
			}
		}
		else
		{
			btnLeftTurretTop.setImageResource(R.drawable.t_noturret);
		}
		
		if (gameData.starbase.leftSlots[1] != null)
		{
			switch (gameData.starbase.leftSlots[1].type)
			{
				case Constants.W_LASER_CANNON:
					btnLeftTurretMiddle.setImageResource(R.drawable.t_lasercannon);
				break;
				case Constants.W_LASER_GATLING:
					btnLeftTurretMiddle.setImageResource(R.drawable.t_lasergatling);
				break;
				case Constants.W_RAIL_GUN:
					btnLeftTurretMiddle.setImageResource(R.drawable.t_railgun);
				break;
				case Constants.W_PLASMA_CANNON:
					btnLeftTurretMiddle.setImageResource(R.drawable.t_plasmacannon);
				break;
			}
		}
		else
		{
			btnLeftTurretMiddle.setImageResource(R.drawable.t_noturret);
		}
		
		if (gameData.starbase.leftSlots[2] != null)
		{
			switch (gameData.starbase.leftSlots[2].type)
			{
				case Constants.W_LASER_CANNON:
					btnLeftTurretBottom.setImageResource(R.drawable.t_lasercannon);
				break;
				case Constants.W_LASER_GATLING:
					btnLeftTurretBottom.setImageResource(R.drawable.t_lasergatling);
				break;
				case Constants.W_RAIL_GUN:
					btnLeftTurretBottom.setImageResource(R.drawable.t_railgun);
				break;
				case Constants.W_PLASMA_CANNON:
					btnLeftTurretBottom.setImageResource(R.drawable.t_plasmacannon);
				break;
			}
		}
		else
		{
			btnLeftTurretBottom.setImageResource(R.drawable.t_noturret);
		}
		
		if (gameData.starbase.rightSlots[0] != null)
		{
			switch (gameData.starbase.rightSlots[0].type)
			{
				case Constants.W_LASER_CANNON:
					btnRightTurretTop.setImageResource(R.drawable.t_lasercannon);
				break;
				case Constants.W_LASER_GATLING:
					btnRightTurretTop.setImageResource(R.drawable.t_lasergatling);
				break;
				case Constants.W_RAIL_GUN:
					btnRightTurretTop.setImageResource(R.drawable.t_railgun);
				break;
				case Constants.W_PLASMA_CANNON:
					btnRightTurretTop.setImageResource(R.drawable.t_plasmacannon);
				break;
			}
		}
		else
		{
			btnRightTurretTop.setImageResource(R.drawable.t_noturret);
		}
		
		if (gameData.starbase.rightSlots[1] != null)
		{
			switch (gameData.starbase.rightSlots[1].type)
			{
				case Constants.W_LASER_CANNON:
					btnRightTurretMiddle.setImageResource(R.drawable.t_lasercannon);
				break;
				case Constants.W_LASER_GATLING:
					btnRightTurretMiddle.setImageResource(R.drawable.t_lasergatling);
				break;
				case Constants.W_RAIL_GUN:
					btnRightTurretMiddle.setImageResource(R.drawable.t_railgun);
				break;
				case Constants.W_PLASMA_CANNON:
					btnRightTurretMiddle.setImageResource(R.drawable.t_plasmacannon);
				break;
			}
		}
		else
		{
			btnRightTurretMiddle.setImageResource(R.drawable.t_noturret);
		}
		
		if (gameData.starbase.rightSlots[2] != null)
		{
			switch (gameData.starbase.rightSlots[2].type)
			{
				case Constants.W_LASER_CANNON:
					btnRightTurretBottom.setImageResource(R.drawable.t_lasercannon);
				break;
				case Constants.W_LASER_GATLING:
					btnRightTurretBottom.setImageResource(R.drawable.t_lasergatling);
				break;
				case Constants.W_RAIL_GUN:
					btnRightTurretBottom.setImageResource(R.drawable.t_railgun);
				break;
				case Constants.W_PLASMA_CANNON:
					btnRightTurretBottom.setImageResource(R.drawable.t_plasmacannon);
				break;
			}
		}
		else
		{
			btnRightTurretBottom.setImageResource(R.drawable.t_noturret);
		}
	}

	/**
	 * The price uses the level before the increment, so buying level n+1 costs n times
	 * ARMOR_COST_INCREMENT times the modifier. Current armor also rises by one increment, along
	 * with the level. When the player can't afford it, nothing changes; checkCosts has normally
	 * disabled the button already.
	 */
	public void upgradeArmor()
	{
		int cost = (int) (gameData.starbase.armorLevel * Constants.ARMOR_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		
		if (cost <= gameData.starbase.resources)
		{
			// Increase the armor by 100
			gameData.starbase.armor += Constants.ARMOR_AMOUNT_INCREMENT;
			
			// Subtract cost
			gameData.starbase.resources -= cost;
			
			// Increase level
			gameData.starbase.armorLevel++;
		}
	}
	
	/**
	 * Works like upgradeArmor: the price comes from the current shield level, current shields rise
	 * by one increment, and then the level goes up.
	 */
	public void upgradeShields()
	{
		int cost = (int) (gameData.starbase.shieldLevel * Constants.SHIELD_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);
		
		if (cost <= gameData.starbase.resources)
		{
			// Increase the shields by 100
			gameData.starbase.shields += Constants.SHIELD_AMOUNT_INCREMENT;
			
			// Subtract cost
			gameData.starbase.resources -= cost;
			
			// Increase level
			gameData.starbase.shieldLevel++;
		}
	}
	
	/**
	 * The price is based on the cannon's damage level before the increment. Damage rises by a
	 * fixed DAMAGE_AMOUNT_INCREMENT per level.
	 */
	public void upgradeDamage()
	{
		int cost = (int) (gameData.starbase.mainCannon.damageLevel * Constants.DAMAGE_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);

		if (cost <= gameData.starbase.resources)
		{
			// Increase the damage by 10
			gameData.starbase.mainCannon.damage += Constants.DAMAGE_AMOUNT_INCREMENT;
			
			// Subtract cost
			gameData.starbase.resources -= cost;
			
			// Increase level
			gameData.starbase.mainCannon.damageLevel++;
		}
	}
	
	/**
	 * Lowers the cannon's rate value, which raises shots per second as 1000/rate. When rateLevel
	 * is 19 before the increment, rate is set straight to 100 instead of being reduced. That is
	 * the value checkCosts uses to lock the button.
	 */
	public void upgradeRate()
	{
		int cost = (int) (gameData.starbase.mainCannon.rateLevel * Constants.RATE_COST_INCREMENT * Options.DIFFICULTY_MODIFIER);

		if (cost <= gameData.starbase.resources)
		{
			// Shorten the delay between shots
			if (gameData.starbase.mainCannon.rateLevel == 19)
				gameData.starbase.mainCannon.rate = 100;
			else
				gameData.starbase.mainCannon.rate -= Constants.RATE_AMOUNT_INCREMENT;
			
			// Subtract cost
			gameData.starbase.resources -= cost;
			
			// Increase level
			gameData.starbase.mainCannon.rateLevel++;
		}
	}
	
	/**
	 * Fills shields to the maximum for the current level and charges per missing point. The check
	 * is the same as cost <= resources. At full shields the cost is 0, and the call leaves
	 * everything unchanged.
	 */
	public void rechargeShields()
	{
		int missingShields = DataUtil.getMaxShields(gameData.starbase.shieldLevel) - gameData.starbase.shields;
		int cost = (int) (missingShields * Constants.RECHARGE_COST * Options.DIFFICULTY_MODIFIER);
		
		if (gameData.starbase.resources - cost >= 0)
		{
			gameData.starbase.shields = DataUtil.getMaxShields(gameData.starbase.shieldLevel);
			gameData.starbase.resources -= cost;
		}
	}
	
	/**
	 * Works like rechargeShields, for armor. It restores the maximum from DataUtil.getMaxArmor and
	 * charges REPAIR_COST per missing point.
	 */
	public void repairArmor()
	{
		int missingArmor = DataUtil.getMaxArmor(gameData.starbase.armorLevel) - gameData.starbase.armor;
		int cost = (int) (missingArmor * Constants.REPAIR_COST * Options.DIFFICULTY_MODIFIER);
		
		if (gameData.starbase.resources - cost >= 0)
		{
			gameData.starbase.armor = DataUtil.getMaxArmor(gameData.starbase.armorLevel);
			gameData.starbase.resources -= cost;
		}
	}

	/**
	 * Handles clicks from the main screen and from both dialogs by comparing the view with field
	 * references. Purchases change gameData in memory only; nothing is written until the player
	 * saves or starts the next wave.
	 */
	public void onClick(View button)
	{
		if (button == btnNextWave)
		{
			// The progress dialog is shown on the UI thread before the save thread starts. The
			// thread writes to the database, dismisses the dialog, starts the game screen and
			// finishes this activity.
			final ProgressDialog dialog = ProgressDialog.show(this, "", "Saving Game. Please wait...", true);
			Thread t = new Thread()
			{
				public void run()
				{
					// Save the game
					Database db = new Database(getApplicationContext());
					// saveGame may have set gameData.slotID to a different slot, so the loaded
					// slot is written back before saving.
					gameData.slotID = slotID;
					db.saveGameData(gameData);
					
					dialog.dismiss();
					
					// Continue playing the game
					Intent intent = new Intent(UpgradeActivity.this, GameActivity.class);
					// Passes the slot the data was just saved into, so the next screen continues
					// this same save.
					intent.putExtra("slotID", slotID);
					startActivity(intent);
					finish();
				}
			};
			t.start();
		}
		else if (button == btnUpgradeArmor)
		{
			upgradeArmor();
		}
		else if (button == btnRepairArmor)
		{
			repairArmor();
		}
		else if (button == btnRechargeShields)
		{
			rechargeShields();
		}
		else if (button == btnUpgradeShields)
		{
			upgradeShields();
		}
		else if (button == btnUpgradeDamage)
		{
			upgradeDamage();
		}
		else if (button == btnUpgradeRate)
		{
			upgradeRate();
		}
		else if (button == btnLeftTurretTop)
		{
			// currentTurret values 1-3 are the left slots top to bottom and 4-6 are the right
			// slots. sellTurret, buyTurret, onCreateDialog and updateTurretUpgradeDisplay all use
			// this mapping. The dialog is removed first, so one closed with Back is rebuilt for
			// the chosen slot.
			currentTurret = 1;
			removeDialog(Constants.TURRET_UPGRADE_DIALOG);
			showDialog(Constants.TURRET_UPGRADE_DIALOG);
		}
		else if (button == btnLeftTurretMiddle)
		{
			currentTurret = 2;
			removeDialog(Constants.TURRET_UPGRADE_DIALOG);
			showDialog(Constants.TURRET_UPGRADE_DIALOG);
		}
		else if (button == btnLeftTurretBottom)
		{
			currentTurret = 3;
			removeDialog(Constants.TURRET_UPGRADE_DIALOG);
			showDialog(Constants.TURRET_UPGRADE_DIALOG);
	}
		else if (button == btnRightTurretTop)
		{
			currentTurret = 4;
			removeDialog(Constants.TURRET_UPGRADE_DIALOG);
			showDialog(Constants.TURRET_UPGRADE_DIALOG);
		}
		else if (button == btnRightTurretMiddle)
		{
			currentTurret = 5;
			removeDialog(Constants.TURRET_UPGRADE_DIALOG);
			showDialog(Constants.TURRET_UPGRADE_DIALOG);
		}
		else if (button == btnRightTurretBottom)
		{
			currentTurret = 6;
			removeDialog(Constants.TURRET_UPGRADE_DIALOG);
			showDialog(Constants.TURRET_UPGRADE_DIALOG);
		}
		else if (button == btnCloseTurretUpgrade)
		{
			// Removing rather than just hiding the dialog makes the next showDialog call
			// onCreateDialog again. That rebuilds the dialog for the newly chosen currentTurret.
			removeDialog(Constants.TURRET_UPGRADE_DIALOG);
		}
		else if (button == btnSell)
		{
			sellTurret();
		}
		else if (button == btnBuy)
		{
			buyTurret();
		}
		else if (button == btnLaserCannon)
		{
			// Choosing a type only redraws the dialog. buyTurret reads selectedTurret later.
			selectedTurret = Constants.W_LASER_CANNON;
			updateTurretUpgradeDisplay(selectedTurret);
		}
		else if (button == btnLaserGatling)
		{
			selectedTurret = Constants.W_LASER_GATLING;
			updateTurretUpgradeDisplay(selectedTurret);
		}
		else if (button == btnPlasmaCannon)
		{
			selectedTurret = Constants.W_PLASMA_CANNON;
			updateTurretUpgradeDisplay(selectedTurret);
		}
		else if (button == btnRailGun)
		{
			selectedTurret = Constants.W_RAIL_GUN;
			updateTurretUpgradeDisplay(selectedTurret);
		}
		else if (button == btnSaveGame)
		{
			// showDialog keeps reusing the built save dialog until saveGame removes it.
			showDialog(Constants.SAVE_GAME_DIALOG);
		}
		else if (button == btnSaveSlot1)
		{
			// Save buttons 1 to 4 map to slot IDs 2 to 5. onCreateDialog uses the same numbering
			// to fill each row.
			saveGame(2);
		}
		else if (button == btnSaveSlot2)
		{
			saveGame(3);
		}
		else if (button == btnSaveSlot3)
		{
			saveGame(4);
		}
		else if (button == btnSaveSlot4)
		{
			saveGame(5);
		}
		
		// Next Wave is left out because the activity is finishing and the save thread is using the
		// data. Every other click, dialog actions included, refreshes labels, prices and enabled
		// states.
		if (button != btnNextWave)
		{
			updateDisplay();
			checkCosts();
		}
	}

	/**
	 * Finds the weapon in currentTurret's slot, refunds half of what all its levels cost, empties
	 * the slot and redraws both the screen and the dialog. The refund uses the same per-level
	 * prices that buyTurret charges.
	 */
	private void sellTurret()
	{
		Weapon w = null;
		
		switch (currentTurret)
		{
			case 1:
				w = gameData.starbase.leftSlots[0];
			break;
			case 2:
				w = gameData.starbase.leftSlots[1];
			break;
			case 3:
				w = gameData.starbase.leftSlots[2];
			break;
			case 4:
				w = gameData.starbase.rightSlots[0];
			break;
			case 5:
				w = gameData.starbase.rightSlots[1];
			break;
			case 6:
				w = gameData.starbase.rightSlots[2];
			break;
		}
		
		// Calculate the total amount of resources
		int baseCost = 0;
		
		// Get the base cost of weapon
		switch (w.type)
		{
			case Constants.W_LASER_CANNON:
				baseCost = (int) (Constants.LASER_CANNON_COST * Options.DIFFICULTY_MODIFIER);
			break;
			case Constants.W_LASER_GATLING:
				baseCost = (int) (Constants.LASER_GATLING_COST * Options.DIFFICULTY_MODIFIER);
			break;
			case Constants.W_RAIL_GUN:
				baseCost = (int) (Constants.RAIL_GUN_COST * Options.DIFFICULTY_MODIFIER);
			break;
			case Constants.W_PLASMA_CANNON:
				baseCost = (int) (Constants.PLASMA_CANNON_COST * Options.DIFFICULTY_MODIFIER);
			break;
		}
		
		// Sum the cost of every level bought so far
		int resources = 0;
		// Level k was bought for k times the base cost, so the sum covers every purchase. With a
		// base of 100 and level 3 this gives 100+200+300 = 600. The integer halving then yields
		// 300, and an odd total drops its remainder.
		for (int index = 1; index <= w.level; index++)
		{
			resources += (baseCost * index);
		}
		
		// You get half the resources you spent on it
		resources /= 2;
		
		// Add resources to the user
		gameData.starbase.resources += resources;
		
		// Delete the weapon from the slot
		switch (currentTurret)
		{
			case 1:
				gameData.starbase.leftSlots[0] = null;
			break;
			case 2:
				gameData.starbase.leftSlots[1] = null;
			break;
			case 3:
				gameData.starbase.leftSlots[2] = null;
			break;
			case 4:
				gameData.starbase.rightSlots[0] = null;
			break;
			case 5:
				gameData.starbase.rightSlots[1] = null;
			break;
			case 6:
				gameData.starbase.rightSlots[2] = null;
			break;
		}
		
		// Update display
		updateDisplay();
		// The slot is now empty, so the dialog redraws in buy mode. selectedTurret is unchanged,
		// so the sold type stays highlighted.
		updateTurretUpgradeDisplay(this.selectedTurret);
	}

	/**
	 * Buys a new level-1 weapon of selectedTurret for an empty slot, or raises an existing weapon
	 * one level and recomputes its damage. It charges the new level times the type's cost,
	 * adjusted by difficulty, and stores the weapon back in the slot. Resources are not checked
	 * here; the method relies on updateTurretUpgradeDisplay enabling btnBuy only when the price is
	 * affordable and the level is below 10.
	 */
	private void buyTurret()
	{
		Weapon w = null;
		
		switch (currentTurret)
		{
			case 1:
				w = gameData.starbase.leftSlots[0];
			break;
			case 2:
				w = gameData.starbase.leftSlots[1];
			break;
			case 3:
				w = gameData.starbase.leftSlots[2];
			break;
			case 4:
				w = gameData.starbase.rightSlots[0];
			break;
			case 5:
				w = gameData.starbase.rightSlots[1];
			break;
			case 6:
				w = gameData.starbase.rightSlots[2];
			break;
		}
		// For an occupied slot this matches the weapon's own type, because
		// updateTurretUpgradeDisplay leaves only that type's button clickable.
		WeaponDetails details = new WeaponDetails(selectedTurret);
		
		int level = 1;
		int cost = 0;
		if (w != null)
		{
			// The new level sets both damage and price: raising a weapon from level 2 charges 3
			// times the type's cost.
			level = w.level + 1;
			w.level = level;
			w.damage = details.getDamage(w.level);
		}
		else
		{
			// Create a weapon
			w = new Weapon();
			w.damage = details.getDamage(1);
			w.level = 1;
			w.rate = details.getRate();
			w.type = selectedTurret;
		}
		
		int imageID = 0;
		
		switch (selectedTurret)
		{
			case Constants.W_LASER_CANNON:
				cost = (int) ((level * Constants.LASER_CANNON_COST) * Options.DIFFICULTY_MODIFIER);
				imageID = R.drawable.tr_lasercannon;
			break;
			case Constants.W_LASER_GATLING:
				cost = (int) ((level * Constants.LASER_GATLING_COST) *  Options.DIFFICULTY_MODIFIER);
				imageID = R.drawable.tr_lasergatling;
			break;
			case Constants.W_RAIL_GUN:
				cost = (int) ((level * Constants.RAIL_GUN_COST) * Options.DIFFICULTY_MODIFIER);
				imageID = R.drawable.tr_railgun;
			break;
			case Constants.W_PLASMA_CANNON:
				cost = (int) ((level * Constants.PLASMA_CANNON_COST) * Options.DIFFICULTY_MODIFIER);
				imageID = R.drawable.tr_plasmacannon;
			break;
		}
		
		// The image is set on every purchase. Only the new weapon's image truly changes, since an
		// upgrade keeps the same type.
		w.imageID = imageID;
		
		// Add the weapon to the turret slot
		switch (currentTurret)
		{
			case 1:
				gameData.starbase.leftSlots[0] = w;
			break;
			case 2:
				gameData.starbase.leftSlots[1] = w;
			break;
			case 3:
				gameData.starbase.leftSlots[2] = w;
			break;
			case 4:
				gameData.starbase.rightSlots[0] = w;
			break;
			case 5:
				gameData.starbase.rightSlots[1] = w;
			break;
			case 6:
				gameData.starbase.rightSlots[2] = w;
			break;
		}
		
		// Remove the cost of the item from the user
		gameData.starbase.resources -= cost;
		
		// Update the display
		updateDisplay();
		updateTurretUpgradeDisplay(this.selectedTurret);
	}

	/**
	 * Builds a dialog each time showDialog runs after removeDialog. The turret dialog is set up
	 * for currentTurret's slot. The save dialog lists current saved games beside each slot button.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
			case Constants.TURRET_UPGRADE_DIALOG:
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.turretupgrade);
				dialog.setTitle("Turret Upgrade");
				
				btnBuy = (Button) dialog.findViewById(R.id.btnBuy);
				btnSell = (Button) dialog.findViewById(R.id.btnSell);
				btnCloseTurretUpgrade = (Button) dialog.findViewById(R.id.btnCloseTurretUpgrade);
				
				// Buy and sell start disabled. updateTurretUpgradeDisplay enables them once a type
				// is shown, so an empty slot can't buy until a type is tapped.
				btnSell.setEnabled(false);
				btnBuy.setEnabled(false);
				
				btnLaserCannon = (ImageButton) dialog.findViewById(R.id.btnLaserCannon);
				btnLaserGatling = (ImageButton) dialog.findViewById(R.id.btnLaserGatling);
				btnRailGun = (ImageButton) dialog.findViewById(R.id.btnRailGun);
				btnPlasmaCannon = (ImageButton) dialog.findViewById(R.id.btnPlasmaCannon);
				
				btnCloseTurretUpgrade.setOnClickListener(this);
				btnBuy.setOnClickListener(this);
				btnSell.setOnClickListener(this);
				btnLaserCannon.setOnClickListener(this);
				btnLaserGatling.setOnClickListener(this);
				btnRailGun.setOnClickListener(this);
				btnPlasmaCannon.setOnClickListener(this);
				
				txtTurretName = (TextView) dialog.findViewById(R.id.txtTurretName);
				txtTurretLevel = (TextView) dialog.findViewById(R.id.txtTurretLevel);
				txtTurretDamage = (TextView) dialog.findViewById(R.id.txtTurretDamage);
				txtTurretRate = (TextView) dialog.findViewById(R.id.txtTurretRate);
				txtTurretCost = (TextView) dialog.findViewById(R.id.txtTurretCost);
				
				Weapon w = null;
				
				switch (currentTurret)
				{
					case 1:
						w = gameData.starbase.leftSlots[0];
					break;
					case 2:
						w = gameData.starbase.leftSlots[1];
					break;
					case 3:
						w = gameData.starbase.leftSlots[2];
					break;
					case 4:
						w = gameData.starbase.rightSlots[0];
					break;
					case 5:
						w = gameData.starbase.rightSlots[1];
					break;
					case 6:
						w = gameData.starbase.rightSlots[2];
					break;
				}
				
				// An occupied slot opens with its own type preselected. That call also locks the
				// other type buttons.
				if (w != null)
				{
					switch (w.type)
					{
						case Constants.W_LASER_CANNON:
							selectedTurret = Constants.W_LASER_CANNON;
							updateTurretUpgradeDisplay(Constants.W_LASER_CANNON);
						break;
						case Constants.W_LASER_GATLING:
							selectedTurret = Constants.W_LASER_GATLING;
							updateTurretUpgradeDisplay(Constants.W_LASER_GATLING);
						break;
						case Constants.W_RAIL_GUN:
							selectedTurret = Constants.W_RAIL_GUN;
							updateTurretUpgradeDisplay(Constants.W_RAIL_GUN);
						break;
						case Constants.W_PLASMA_CANNON:
							selectedTurret = Constants.W_PLASMA_CANNON;
							updateTurretUpgradeDisplay(Constants.W_PLASMA_CANNON);
						break;
					}
					
					btnBuy.setText(getString(R.string.upgrade));
				}
				else
				{
					// An empty slot opens with no type highlighted and blank details.
					// selectedTurret may still hold an earlier value, but buy stays disabled until
					// a type is tapped.
					btnLaserCannon.setBackgroundColor(Color.WHITE);
					btnLaserGatling.setBackgroundColor(Color.WHITE);
					btnRailGun.setBackgroundColor(Color.WHITE);
					btnPlasmaCannon.setBackgroundColor(Color.WHITE);
					
					txtTurretCost.setText("");
					txtTurretDamage.setText("");
					txtTurretLevel.setText("");
					txtTurretRate.setText("");
					txtTurretName.setText("");
					btnBuy.setText(getString(R.string.buy));
				}
			break;
			case Constants.SAVE_GAME_DIALOG:
				Database db = new Database(this);
				// Each map is read below by its "slotID", "wave" and "resources" keys.
				ArrayList<HashMap> savedGames = db.listSavedGames();
				
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.savegame);
				dialog.setTitle("Save Game");
				
				btnSaveSlot1 = (Button) dialog.findViewById(R.id.btnSaveSlot1);
				btnSaveSlot2 = (Button) dialog.findViewById(R.id.btnSaveSlot2);
				btnSaveSlot3 = (Button) dialog.findViewById(R.id.btnSaveSlot3);
				btnSaveSlot4 = (Button) dialog.findViewById(R.id.btnSaveSlot4);
				
				btnSaveSlot1.setOnClickListener(this);
				btnSaveSlot2.setOnClickListener(this);
				btnSaveSlot3.setOnClickListener(this);
				btnSaveSlot4.setOnClickListener(this);
				
				// Only slots with a saved game get their row texts set; other rows keep what the
				// layout shows.
				for (int index2= 0; index2 < savedGames.size(); index2++)
				{
					HashMap savedGame = savedGames.get(index2);
					switch (Integer.parseInt(savedGame.get("slotID").toString()))
					{
						case 2:
							TextView txtWave1 = (TextView)dialog.findViewById(R.id.txtWave1);
							txtWave1.setText("Wave " + savedGame.get("wave").toString());
							TextView txtResources1 = (TextView)dialog.findViewById(R.id.txtResources1);
							txtResources1.setText("Resources " + savedGame.get("resources").toString());
						break;
						case 3:
							TextView txtWave2 = (TextView)dialog.findViewById(R.id.txtWave2);
							txtWave2.setText("Wave " + savedGame.get("wave").toString());
							TextView txtResources2 = (TextView)dialog.findViewById(R.id.txtResources2);
							txtResources2.setText("Resources " + savedGame.get("resources").toString());
						break;
						case 4:
							TextView txtWave3 = (TextView)dialog.findViewById(R.id.txtWave3);
							txtWave3.setText("Wave " + savedGame.get("wave").toString());
							TextView txtResources3 = (TextView)dialog.findViewById(R.id.txtResources3);
							txtResources3.setText("Resources " + savedGame.get("resources").toString());
						break;
						case 5:
							TextView txtWave4 = (TextView)dialog.findViewById(R.id.txtWave4);
							txtWave4.setText("Wave " + savedGame.get("wave").toString());
							TextView txtResources4 = (TextView)dialog.findViewById(R.id.txtResources4);
							txtResources4.setText("Resources " + savedGame.get("resources").toString());
						break;
					}
				}
				
				break;
		}
		
		return dialog;
	}

	/**
	 * Redraws the turret dialog for weapon type `type` in currentTurret's slot. Type buttons are
	 * red when the slot is occupied and white when it is empty, and the chosen type is blue. The
	 * method shows the name, level, damage, fire rate and next price, and decides whether buy and
	 * sell are enabled.
	 */
	private void updateTurretUpgradeDisplay(int type)
	{
		int baseCost = 0;
		
		// Check if a weapon is already here
		Weapon w = null;
		switch (currentTurret)
		{
			case 1:
				w = gameData.starbase.leftSlots[0];
			break;
			case 2:
				w = gameData.starbase.leftSlots[1];
			break;
			case 3:
				w = gameData.starbase.leftSlots[2];
			break;
			case 4:
				w = gameData.starbase.rightSlots[0];
			break;
			case 5:
				w = gameData.starbase.rightSlots[1];
			break;
			case 6:
				w = gameData.starbase.rightSlots[2];
			break;
		}
		
		// If a weapon exists in this slot, offer an upgrade instead of a purchase
		if (w != null)
		{
			btnLaserCannon.setBackgroundColor(Color.RED);
			btnLaserGatling.setBackgroundColor(Color.RED);
			btnRailGun.setBackgroundColor(Color.RED);
			btnPlasmaCannon.setBackgroundColor(Color.RED);
			
			btnBuy.setText(getString(R.string.upgrade));
		}
		else
		{
			btnLaserCannon.setBackgroundColor(Color.WHITE);
			btnLaserGatling.setBackgroundColor(Color.WHITE);
			btnRailGun.setBackgroundColor(Color.WHITE);
			btnPlasmaCannon.setBackgroundColor(Color.WHITE);
			
			btnBuy.setText(getString(R.string.buy));
		}
		
		// Clickable flags are reset first, so a lock from an occupied slot doesn't carry over to
		// an empty one.
		btnLaserCannon.setClickable(true);
		btnLaserGatling.setClickable(true);
		btnRailGun.setClickable(true);
		btnPlasmaCannon.setClickable(true);
		
		switch (type)
		{
			case Constants.W_LASER_CANNON:
				txtTurretName.setText("Laser Cannon");
				btnLaserCannon.setBackgroundColor(Color.BLUE);
				
				// With a weapon already in the slot, only its own type stays clickable, so buy can
				// only upgrade it and never swap its type.
				if (w != null)
				{
					btnLaserCannon.setClickable(true);
					btnLaserGatling.setClickable(false);
					btnRailGun.setClickable(false);
					btnPlasmaCannon.setClickable(false);
				}
				
				baseCost = (int) (Constants.LASER_CANNON_COST * Options.DIFFICULTY_MODIFIER);
			break;
			case Constants.W_LASER_GATLING:
				txtTurretName.setText("Laser Gatling");
				btnLaserGatling.setBackgroundColor(Color.BLUE);
				
				if (w != null)
				{
					btnLaserCannon.setClickable(false);
					btnLaserGatling.setClickable(true);
					btnRailGun.setClickable(false);
					btnPlasmaCannon.setClickable(false);
				}
				
				baseCost = (int) (Constants.LASER_GATLING_COST * Options.DIFFICULTY_MODIFIER);
			break;
			case Constants.W_RAIL_GUN:
				txtTurretName.setText("Rail Gun");
				btnRailGun.setBackgroundColor(Color.BLUE);
				
				if (w != null)
				{
					btnLaserCannon.setClickable(false);
					btnLaserGatling.setClickable(false);
					btnRailGun.setClickable(true);
					btnPlasmaCannon.setClickable(false);
				}
				
				baseCost = (int) (Constants.RAIL_GUN_COST * Options.DIFFICULTY_MODIFIER);
			break;
			case Constants.W_PLASMA_CANNON:
				txtTurretName.setText("Plasma Cannon");
				btnPlasmaCannon.setBackgroundColor(Color.BLUE);
				
				if (w != null)
				{
					btnLaserCannon.setClickable(false);
					btnLaserGatling.setClickable(false);
					btnRailGun.setClickable(false);
					btnPlasmaCannon.setClickable(true);
				}
				
				baseCost = (int) (Constants.PLASMA_CANNON_COST * Options.DIFFICULTY_MODIFIER);
			break;
		}
		
		WeaponDetails details = new WeaponDetails(type);
		
		int cost = 0;
		if (w != null)
		{
			// The next level's price is the base cost times (level + 1): level 3 with a base of
			// 100 costs 400.
			cost = (baseCost * (w.level + 1));
			// Level 10 is the cap. The label shows Max Level, and the check further down keeps buy
			// disabled.
			if (w.level == 10)
			{
				txtTurretCost.setText("Max Level");
			}
			else
			{
				txtTurretCost.setText("Level " + (w.level + 1) + " Cost: " + ((w.level + 1) * baseCost));
			}
			
			// Damage is shown for the current level, not the next one. Fire rate uses the type's
			// fixed rate from WeaponDetails.
			txtTurretDamage.setText("Damage: " + details.getDamage(w.level));
			txtTurretLevel.setText("Level: " + w.level);
			
			float rate = (1000 / (float)details.getRate());
			txtTurretRate.setText("Fire Rate: " + formatRate(rate) + "/s");
			
			btnSell.setEnabled(true);
		} 
		else
		{
			cost = baseCost;
			txtTurretCost.setText("Level 1 Cost: " + baseCost);
			
			txtTurretDamage.setText("Damage: " + details.getDamage(1));
			txtTurretLevel.setText("Current Level: 0");
			
			float rate = (1000 / (float)details.getRate());
			txtTurretRate.setText("Fire Rate: " + formatRate(rate) + "/s");
			
			btnSell.setEnabled(false);
		}
		
		// Buy is enabled only when the price fits the resources and the weapon is not at level 10.
		// buyTurret relies on this, since it charges without checking.
		if (cost <= gameData.starbase.resources)
		{
			if (w != null && w.level == 10)
			{
				btnBuy.setEnabled(false);
			}
			else
			{
				btnBuy.setEnabled(true);
			}
		}
		else
		{
			btnBuy.setEnabled(false);
		}
	}
		
	/**
	 * Saves gameData into the given slot on a background thread behind a progress dialog, then
	 * removes the save dialog on the UI thread. The screen stays open afterward.
	 */
	public void saveGame(final int slotID)
	{
		final ProgressDialog dialog = ProgressDialog.show(this, "", "Saving Game. Please wait...", true);
		Thread t = new Thread()
		{
			public void run()
			{
				// Save the game
				Database db = new Database(getApplicationContext());
				// The parameter hides the field, so gameData.slotID now names the chosen slot
				// while the slotID field keeps the loaded one. The Next Wave path writes the
				// field's value back before saving.
				gameData.slotID = slotID;
				db.saveGameData(gameData);
				
				dialog.dismiss();
				
				// This discards the save dialog, on the UI thread, so the next showDialog
				// rebuilds it and reads the saved-game list again.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						removeDialog(Constants.SAVE_GAME_DIALOG);
					}
				});
			}
		};
		t.start();
	}
}
