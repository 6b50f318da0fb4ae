/*
 * Spot lifecycle callbacks, each given the spot type and id; canShowSpot answers with a boolean,
 * and onSpotHidden is deprecated.
 */
package com.brivirel.am3;

import com.brivirel.am3.model.SpotType;

public interface SpotEventListener
{
	boolean canShowSpot(SpotType spotType, String spotId);

	void onSpotShown(SpotType spotType, String spotId);

	void onSpotOpened(SpotType spotType, String spotId);

	void onSpotClosed(SpotType spotType, String spotId);

	void onSpotDismissed(SpotType spotType, String spotId);

	@Deprecated void onSpotHidden(SpotType spotType, String spotId);

	void onSpotFinished(SpotType spotType, String spotId);
}
