/*
 * Callbacks a screen implements to follow the player, one method per broadcast kind;
 * onPlayerAction carries the new play flag and onProgress the position in milliseconds.
 */
package unnamed;

/**
 * Receives the player broadcasts of MusicService, as DBFragmentActivity.registerPlayerReceiver
 * dispatches them.
 */
public interface PlaybackListener {

	// PLAY, PAUSE and a track change
	void onPlayerAction(boolean isPlaying);

	// UPDATE_POS, in ms
	void onProgress(int position);

	// STOP
	void onComplete();

	void onError();

	// LOADING
	void onPlayerStartLoading();

	// DIMISS_LOADING
	void onPlayerStopLoading();

	// UPDATE_STATUS: shuffle or repeat changed
	void onPlayModeChanged();
}
