/*
 * Binds ModeButtonClick to "MovementModeActive" and shows the armed state with the home page's
 * motion icon.
 */
package com.obberio.antitheftalarm.view;

/**
 * Arms or disarms motion mode.
 */
public class MotionButtonClick extends ModeButtonClick {

	public MotionButtonClick(HomePage homePage) {
		super(homePage, "MovementModeActive");
	}

	@Override
	void showArmed() {
		homePage.motionButton.setBackgroundResource(homePage.getMotionIcon());
	}
}
