/*
 * Keeps the process-wide playback state: the play queue, the current position and track, an
 * optional track queued to play next, the MediaPlayer and four audio effects. setPlaylist and
 * selectTrackById set the position. getNextTrack and getPreviousTrack move it according to the
 * shuffle and repeat settings read from SettingsPrefs. addTrackNext places a track at index 1 and
 * records it as nextTrack, and getNextTrack consumes that before any other rule. Callers share the
 * one instance from getInstance until destroy clears it.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import com.cyvevex.colorplayer.model.TrackObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class PlayerManager {
	public static final String TAG = PlayerManager.class.getSimpleName();
	private static PlayerManager instance;

	/**
	 * Creates the instance on first use. After destroy, the next call builds a fresh manager with
	 * default state.
	 */
	public static PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	/**
	 * -1 means no position; setPlaylist uses it for an empty list.
	 */
	private int currentIndex = -1;
	private ArrayList<TrackObject> tracks;
	private MediaPlayer mediaPlayer;
	private TrackObject currentTrack;
	private TrackObject nextTrack;
	private Equalizer equalizer;
	private BassBoost bassBoost;
	private Virtualizer virtualizer;
	private PresetReverb reverb;
	private Random random = new Random();

	private boolean loading;

	private PlayerManager() {

	}

	/**
	 * Neither the media player nor the effects are released here; releaseEffects handles the
	 * effects.
	 */
	public void destroy() {
		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
		random = null;
		instance = null;
	}

	/**
	 * All releases share one try, so an exception from one release skips the ones after it in this
	 * call.
	 */
	public void releaseEffects() {
		try {
			if (equalizer != null) {
				equalizer.release();
				equalizer = null;
			}
			if (bassBoost != null) {
				bassBoost.release();
				bassBoost = null;
			}
			if (virtualizer != null) {
				virtualizer.release();
				virtualizer = null;
			}
			if (reverb != null) {
				reverb.release();
				reverb = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing currentTrack makes a later setPlaylist start at index 0 instead of restoring a
	 * previous track.
	 */
	public void clearPlaylist() {
		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
		loading = false;
		currentIndex = -1;
		currentTrack = null;
	}

	/**
	 * The held list is cleared first, so pass a list other than the one getTracks returns. If the
	 * current track's id is in the new list, its position is kept; for example, id 42 at position
	 * 3 gives currentIndex 3. If the id is absent, the index becomes 0. An empty list gives -1,
	 * and a null list leaves currentIndex as it was.
	 */
	public void setPlaylist(ArrayList<TrackObject> newTracks) {
		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
		loading = false;
		if (newTracks != null) {
			if (newTracks.size() > 0) {
				boolean notfound = true;
				if (currentTrack != null) {
					for (TrackObject v : newTracks) {
						if (currentTrack.getId() == v.getId()) {
							currentIndex = newTracks.indexOf(v);
							notfound = false;
							break;
						}
					}
				}
				if (notfound) {
					currentIndex = 0;
				}
			} else {
				currentIndex = -1;
			}
		}
		tracks = newTracks;
	}

	/**
	 * Linear search under the list's lock that returns the first entry with a matching id. It
	 * returns null when there is no list, the list is empty or no id matches.
	 */
	public TrackObject getTrackById(long id) {
		try {
			if (tracks != null && tracks.size() > 0) {
				synchronized (tracks) {
					for (TrackObject v : tracks) {
						if (v.getId() == id) {
							return v;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Checks absolute positions 0 and 1 only, not the positions around currentIndex.
	 */
	public boolean isQueuedNext(long id) {
		TrackObject track = getTrackById(id);
		if (track == null) {
			return false;
		}
		int index = tracks.indexOf(track);
		if (index == 1 || index == 0) {
			return true;
		}
		return false;
	}

	public boolean selectTrack(TrackObject track) {
		return selectTrackById(track.getId());
	}

	/**
	 * An unknown id selects the first track and returns false.
	 */
	public boolean selectTrackById(long trackId) {
		// With no list or an empty list, nothing changes and false is returned.
		if (tracks != null && tracks.size() > 0) {
			currentTrack = getTrackById(trackId);
			boolean found = currentTrack != null;
			if (currentTrack == null) {
				currentTrack = tracks.get(0);
			}
			currentIndex = tracks.indexOf(currentTrack);
			if (currentIndex < 0) {
				currentIndex = 0;
				return false;
			}
			return found;
		}
		return false;
	}

	/**
	 * Removes only the first entry with a matching id. currentIndex is not adjusted, so removing
	 * an entry before it shifts which track the index points at.
	 */
	public boolean removeTrack(TrackObject track) {
		if (tracks != null && tracks.size() > 0 && track != null) {
			synchronized (tracks) {
				Iterator<TrackObject> iterator = tracks.iterator();
				while (iterator.hasNext()) {
					TrackObject v = iterator.next();
					if (v.getId() == track.getId()) {
						iterator.remove();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the held list itself, so changes to it change the queue.
	 */
	public ArrayList<TrackObject> getTracks() {
		return tracks;
	}

	public TrackObject getCurrentTrack() {
		return currentTrack;
	}

	// return null if stop
	public TrackObject getNextTrack(Context context, boolean fromOnComplete) {
		if (tracks != null) {
			// A queued next track overrides both shuffle and repeat, and it is cleared once used.
			// If it is no longer in the list, it stays set and normal stepping applies.
			if (nextTrack != null) {
				int index = tracks.indexOf(nextTrack);
				if (index >= 0) {
					nextTrack = null;
					currentIndex = index;
					currentTrack = tracks.get(currentIndex);
					return currentTrack;
				}
			}
			int size = tracks.size();
			Logger.debug(TAG, "==========>currentIndex=" + currentIndex);
			if (size > 0 && currentIndex >= 0 && currentIndex <= size) {
				int repeatMode = SettingsPrefs.getRepeatMode(context);
				// repeat mode 1 keeps the current track
				if (repeatMode == 1 && fromOnComplete
						&& currentTrack != null) {
					return currentTrack;
				}
				if (SettingsPrefs.isShuffle(context)) {
					// Shuffle picks any index uniformly, including the current one.
					currentIndex = random.nextInt(size);
					currentTrack = tracks.get(currentIndex);
					return currentTrack;
				} else {
					// With size 3 and index 2, the index becomes 3 and wraps to 0. Repeat mode 2
					// then returns track 0. Any other mode leaves the position on track 0 but
					// returns null, which signals stop.
					currentIndex++;
					if (currentIndex >= size) {
						currentIndex = 0;
						currentTrack = tracks.get(currentIndex);
						// repeat mode 2 wraps around to the first track
						if (repeatMode == 2) {
							return currentTrack;
						}
					} else {
						currentTrack = tracks.get(currentIndex);
						return currentTrack;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Mirrors getNextTrack without the queued-track check or the repeat-mode-1 rule. With size 4
	 * and index 0, the index becomes -1 and wraps to 3, and that track is returned only in repeat
	 * mode 2.
	 */
	public TrackObject getPreviousTrack(Context context) {
		if (tracks != null) {
			int size = tracks.size();
			if (size > 0 && currentIndex >= 0 && currentIndex <= size) {
				int repeatMode = SettingsPrefs.getRepeatMode(context);
				if (SettingsPrefs.isShuffle(context)) {
					currentIndex = random.nextInt(size);
					currentTrack = tracks.get(currentIndex);
					return currentTrack;
				} else {
					currentIndex--;
					if (currentIndex < 0) {
						currentIndex = size - 1;
						currentTrack = tracks.get(currentIndex);
						if (repeatMode == 2) {
							return currentTrack;
						}
					} else {
						currentTrack = tracks.get(currentIndex);
						return currentTrack;
					}
				}
			}
		}
		return null;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public boolean isPlaying() {
		try {
			if (isMediaPlayerReady()) {
				return mediaPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Counts the player as ready only when its audio session id is non-zero. A missing player or
	 * an exception from the player counts as not ready.
	 */
	public boolean isMediaPlayerReady() {
		try {
			if ((mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public Equalizer getEqualizer() {
		return equalizer;
	}

	public void setEqualizer(Equalizer equalizer) {
		this.equalizer = equalizer;
	}

	/**
	 * With no list, a new one is built around the given object itself through setPlaylist.
	 * Otherwise a clone is appended, but only if no entry has the same id. A duplicate id, or a
	 * clone that comes back null, returns false.
	 */
	public boolean addTrack(TrackObject musicObject) {
		if (musicObject != null) {
			if (tracks == null) {
				ArrayList<TrackObject> tracks = new ArrayList<TrackObject>();
				tracks.add(musicObject);
				setPlaylist(tracks);
				return true;
			} else {
				TrackObject track = getTrackById(musicObject.getId());
				if (track == null) {
					track = musicObject.cloneMusicObject();
					if (track != null) {
						tracks.add(track);
						return true;
					}
				}
			}

		}
		return false;
	}

	/**
	 * Uses fixed index 1, not currentIndex + 1. With two or more tracks, a new clone is inserted
	 * at 1 and marked as nextTrack; a shorter list only appends it, unmarked. An existing track
	 * beyond index 1 is moved there, so [A,B,C,D] with D gives [A,D,B,C] and marks D. An existing
	 * track at index 0 or 1 returns false.
	 */
	public boolean addTrackNext(TrackObject musicObject) {
		if (musicObject != null) {
			if (tracks == null) {
				ArrayList<TrackObject> tracks = new ArrayList<TrackObject>();
				tracks.add(musicObject);
				setPlaylist(tracks);
				return true;
			} else {
				TrackObject track = getTrackById(musicObject.getId());
				if (track == null) {
					track = musicObject.cloneMusicObject();
					if (track != null) {
						synchronized (tracks) {
							if (tracks.size() >= 2) {
								nextTrack = track;
								tracks.add(1, track);
							} else {
								tracks.add(track);
							}
						}
						return true;
					}
				} else {
					int index = tracks.indexOf(track);
					if (index > 1) {
						synchronized (tracks) {
							nextTrack = track;
							tracks.remove(index);
							tracks.add(1, track);
						}
						return true;
					}
				}
			}

		}
		return false;
	}

	public BassBoost getBassBoost() {
		return bassBoost;
	}

	public void setBassBoost(BassBoost bassBoost) {
		this.bassBoost = bassBoost;
	}

	public Virtualizer getVirtualizer() {
		return virtualizer;
	}

	public void setVirtualizer(Virtualizer virtualizer) {
		this.virtualizer = virtualizer;
	}

	public PresetReverb getReverb() {
		return reverb;
	}

	public void setReverb(PresetReverb reverb) {
		this.reverb = reverb;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

}
