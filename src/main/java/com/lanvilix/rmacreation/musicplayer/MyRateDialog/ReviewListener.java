/*
 * Callback interface with one method that receives an int rating.
 */
package com.lanvilix.rmacreation.musicplayer.MyRateDialog;

public interface ReviewListener
{
	void onReview(int rating);
}
