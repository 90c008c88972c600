/*
 * Callback contract for track lists: a track's menu view was clicked, a track was chosen, or a
 * track was toggled to the given state.
 */
package unnamed;

import android.view.View;

import com.cyvevex.colorplayer.model.TrackObject;

public interface TrackActionListener {
	public void onTrackMenuClick(View v, TrackObject trackObject);

	public void onTrackSelected(TrackObject trackObject);
	
	public void onTrackToggled(TrackObject trackObject,boolean status);
}
