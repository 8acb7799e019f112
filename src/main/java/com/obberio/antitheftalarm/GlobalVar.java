/*
 * Keeps one application-wide MediaPlayer for the alarm tone. createPlayer must run before
 * isPlaying, startPlayer or releasePlayer, because all three use the field directly.
 */
package com.obberio.antitheftalarm;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.obberio.antitheftalarm.util.AppPrefs;

public class GlobalVar extends Application {

	private MediaPlayer player;

	public MediaPlayer getPlayer() {
		return player;
	}

	public void createPlayer(Context context) {
		// Player for the saved alarm tone, alarm1 when none is saved.
		this.player = MediaPlayer.create(context, AppPrefs.getPreferences(context)
				.getInt("Tvalue", R.raw.alarm1));

	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * A released MediaPlayer cannot be started again, so createPlayer has to run before the next
	 * startPlayer.
	 */
	public void releasePlayer() {
		player.release();
	}

	public void startPlayer() {
		if (!player.isPlaying())
			player.start();
	}

}
