/*
 * Binds ModeButtonClick to the "ChargerModeActive" key and, once armed, swaps the charger button's
 * background to the home page's charger icon.
 */
package com.obberio.antitheftalarm.view;

/**
 * Arms or disarms charger mode.
 */
public class ChargerButtonClick extends ModeButtonClick {

	public ChargerButtonClick(HomePage homePage) {
		super(homePage, "ChargerModeActive");
	}

	@Override
	void showArmed() {
		homePage.chargerButton.setBackgroundResource(homePage.getChargerIcon());
	}
}
