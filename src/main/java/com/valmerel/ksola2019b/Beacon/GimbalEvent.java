/*
 * One beacon sighting as stored by GimbalDAO: AppService puts the promotion id in title, along
 * with whether the app was in the background.
 */
package com.valmerel.ksola2019b.Beacon;

public class GimbalEvent {

	private String title;
	private boolean background;

	public GimbalEvent(String title, boolean background) {
		this.title = title;
		this.background = background;
	}

	public String getTitle() {
		return title;
	}

	public boolean isBackground() {
		return background;
	}
}
