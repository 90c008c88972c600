/*
 * Plays the queue that the video list stored with setVideoQueue, starting at the "index" extra.
 * Each playVideo sets the title and path; onPrepared starts playback, so next and previous play at
 * once. A missing queue or an out-of-range index closes the screen before the theme loads.
 * Playback pauses in onPause and stops in onDestroy.
 */
package com.cyvevex.colorplayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;

import unnamed.VideoObject;

/**
 * Plays the list of videos the library holds as the playing list, from the position in the
 * "index" extra. The controller's next and previous move through that list.
 */
public class VideoPlayerActivity extends DBFragmentActivity {

	private VideoView videoView;
	private ArrayList<VideoObject> videos;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		screenName = "VideoPlayerScreen";
		videos = dataManager.getVideoQueue();
		index = getIntent().getIntExtra("index", 0);
		// Returning before loadTheme leaves videoView null, which is why onPause and onDestroy
		// check it.
		if (videos == null || index < 0 || index >= videos.size()) {
			finish();
			return;
		}
		loadTheme();
	}

	@Override
	public void onThemeReady() {
		super.onThemeReady();
		setupToolbar();
		videoView = (VideoView) findViewById(R.id.video_view);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		// The first listener is next and the second is previous; at either end of the list the
		// click does nothing.
		controller.setPrevNextListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < videos.size() - 1) {
					playVideo(index + 1);
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index > 0) {
					playVideo(index - 1);
				}
			}
		});
		videoView.setMediaController(controller);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Every setVideoPath prepares again, so this starts each new video as well as the
				// first.
				videoView.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showToastById(R.string.info_play_video_error);
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and the completion listener is not called.
				return true;
			}
		});
		playVideo(index);
	}

	private void playVideo(int position) {
		// index is updated first so the next and previous bounds use the video now playing.
		index = position;
		VideoObject video = videos.get(position);
		setActionBarTitle(video.getTitle(this));
		videoView.setVideoPath(video.getPath());
	}

	@Override
	protected void onPause() {
		if (videoView != null) {
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
