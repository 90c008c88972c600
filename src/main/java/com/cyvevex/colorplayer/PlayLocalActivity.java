/*
 * Plays one audio item that another app hands over through a view intent, on a player screen with
 * a title, elapsed and total time, a slider and a play/pause button. onCreate checks the intent,
 * builds the views and calls startPlayer. startPlayer creates a MediaPlayer and prepares it in the
 * background. onPrepared then starts playback and begins a one-second progress loop on the
 * handler. The mediaPlayer field is shared by every callback and is null after completion, an
 * error or destroy; pressing play then builds a fresh player from the same dataUri.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.theme.view.SliderView;

import unnamed.Logger;
import unnamed.UrlEncoder;

public class PlayLocalActivity extends DBFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, DBFragmentActivity.ConnectivityListener
{
	public static final String		TAG			= PlayLocalActivity.class.getSimpleName();
	private RelativeLayout			playLayout;
	private TextView				durationText;
	private TextView				songTitleText, currentTimeText;
	private SliderView				sliderView;
	private Button					playButton;
	/**
	 * Circle in the accent color, sized to the play-button dimension, drawn behind the play
	 * layout.
	 */
	private ShapeDrawable			ovalBackground;
	private MediaPlayer				mediaPlayer;
	private String					dataUri;
	/**
	 * Created with the no-argument constructor while the activity is built, so posted progress
	 * updates run on the main thread and may touch views.
	 */
	private Handler					handler		= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_local_track);
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(backIcon);
		setupBackground();
		Intent i = getIntent();
		if (i != null)
		{
			String mAction = i.getAction();
			String mimeType = i.getType();
			if (mAction.equals(Intent.ACTION_VIEW))
			{
				// Only audio MIME types are played; anything else closes the screen before any
				// view is set up.
				if (mimeType == null || !mimeType.startsWith("audio/"))
				{
					finish();
					return;
				}
				dataUri = i.getDataString();
				Logger.debug(TAG, "===========>mUriData=" + dataUri);
				if (TextUtils.isEmpty(dataUri))
				{
					finish();
					return;
				}
			}

			currentTimeText = (TextView) findViewById(R.id.tv_current_time);
			currentTimeText.setTypeface(fontLight);
			currentTimeText.setText("00:00");
			currentTimeText.setTextColor(textHeadlineColor);
			playLayout = (RelativeLayout) findViewById(R.id.layout_play);
			int sizePlay = getResources().getDimensionPixelOffset(R.dimen.height_button_play);
			ovalBackground = new ShapeDrawable(new OvalShape());
			ovalBackground.setIntrinsicHeight(sizePlay);
			ovalBackground.setIntrinsicWidth(sizePlay);
			ovalBackground.setBounds(new Rect(0, 0, sizePlay, sizePlay));
			ovalBackground.getPaint().setColor(accentColor);
			playLayout.setBackgroundDrawable(ovalBackground);
			durationText = (TextView) findViewById(R.id.tv_duration);
			durationText.setTypeface(fontLight);
			durationText.setText("00:00");
			durationText.setTextColor(textHeadlineColor);
			songTitleText = (TextView) findViewById(R.id.tv_songs);
			songTitleText.setTypeface(fontBold);
			songTitleText.setTextColor(textHeadlineColor);

			playButton = (Button) findViewById(R.id.btn_play);
			playButton.setOnClickListener(this);
			sliderView = (SliderView) findViewById(R.id.seekBar1);
			sliderView.setProgressColor(accentColor);
			sliderView.setBackgroundColor(textBodyColor);
			sliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener()
			{
				@Override
				public void onValueChanged(int value)
				{
					// After onCompletion the player is null, so slider moves do nothing until play
					// starts a new player.
					if (mediaPlayer != null)
					{
						// Slider values are percentages of the track, e.g. value 25 on a 200000 ms
						// track seeks to 200000 * 25 / 100 = 50000 ms.
						int seekTo = (int) (mediaPlayer.getDuration() * value / 100f);
						mediaPlayer.seekTo(seekTo);
					}
				}
			});
			screenName = "PlayerViaBrowserScreen";
			// The title comes from dataUri alone, so it shows before the player finishes
			// preparing.
			showSongTitle();
			loadBannerAd();
			startPlayer();
			registerConnectivityListener(this);
		}
		else
		{
			finish();
		}
	}

	private void showSongTitle()
	{
		// A numeric last segment is looked up as a media id; other segments are decoded and shown
		// as they are. An empty result, an empty dataUri or any exception all show the
		// unknown-title string.
		if (TextUtils.isEmpty(dataUri))
		{
			songTitleText.setText(R.string.title_unknown);
		}
		else
		{
			try
			{
				String segment = UrlEncoder.getLastPathSegment(dataUri);
				if (!TextUtils.isEmpty(segment))
				{
					// a numeric segment is a media store id
					if (TextUtils.isDigitsOnly(segment))
					{
						String title = getTitleByMediaId(segment);
						if (!TextUtils.isEmpty(title))
						{
							songTitleText.setText(title);
						}
						else
						{
							songTitleText.setText(R.string.title_unknown);
						}
					}
					else
					{
						String title = UrlEncoder.decode(segment);
						songTitleText.setText(title);
					}
				}
				else
				{
					songTitleText.setText(R.string.title_unknown);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				songTitleText.setText(R.string.title_unknown);
			}
		}
	}

	private void startPlayer()
	{
		// The stop action goes out before the new MediaPlayer is created.
		sendServiceAction(".action.STOP");
		try
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			if (dataUri.startsWith("content://"))
			{
				mediaPlayer.setDataSource(PlayLocalActivity.this, Uri.parse(dataUri));
			}
			else
			{
				mediaPlayer.setDataSource(dataUri);
			}
			// prepareAsync() returns at once and onPrepared starts playback once the source is
			// ready; a failure to prepare reaches onError. Any failure while building the player
			// shows an error and closes the screen.
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showToastById(R.string.info_play_song_error);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back is fully handled here by closing the screen, so super.onKeyDown only sees other
		// keys.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeScreen();
			result = true;
		}
		if (!result)
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Home closes the screen, and the event still passes to super afterwards.
		case android.R.id.home:
			closeScreen();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void closeScreen()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releasing after super.onDestroy also removes pending progress callbacks, so none runs
		// against a released player.
		releasePlayer();
		ovalBackground = null;
	}

	private void releasePlayer()
	{
		// Clears every pending progress runnable first, so the one-second loop cannot read from a
		// player that is about to be released.
		handler.removeCallbacksAndMessages(null);
		try
		{
			if (mediaPlayer != null)
			{
				// stop() can throw IllegalStateException in some player states, such as after an
				// error. The player is then released in the catch below.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_play:
			// A null player means the last one completed or failed, so play builds a new one and
			// restarts the track from the beginning.
			if (mediaPlayer != null)
			{
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					playButton.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
				}
				else
				{
					// The icon shows what the button will do next: pause while the track plays,
					// play while it is paused.
					playButton.setBackgroundResource(R.drawable.ic_pause_white_36dp);
					mediaPlayer.start();
				}
			}
			else
			{
				startPlayer();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		playButton.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
		releasePlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		showToastById(R.string.info_play_song_error);
		releasePlayer();
		// Returning false means MediaPlayer also calls onCompletion, which resets the play icon
		// and runs releasePlayer again. Its null check makes that second call harmless.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Uses the field rather than mp, which holds the same player because startPlayer
		// registered this listener on it.
		mediaPlayer.start();
		playButton.setBackgroundResource(R.drawable.ic_pause_white_36dp);
		updateDurationText();
		startProgressUpdates();
	}

	// ////////////////////////////////////////////////////////DURATION SONG///
	private void updateDurationText()
	{
		// Milliseconds become whole seconds and are shown as zero-padded mm:ss, e.g. 185000 ms
		// gives 185 s, which is 3 minutes and 5 seconds, shown as "03:05".
		long duration = mediaPlayer.getDuration() / 1000;
		String sMinute = String.valueOf((int) (duration / 60));
		String sSeconds = String.valueOf((int) (duration % 60));
		if (sMinute.length() < 2)
		{
			sMinute = "0" + sMinute;
		}
		if (sSeconds.length() < 2)
		{
			sSeconds = "0" + sSeconds;
		}
		durationText.setText(sMinute + ":" + sSeconds);
		currentTimeText.setText("00:00");
	}

	private void startProgressUpdates()
	{
		// Each run schedules the next one a second later. The loop stops once the position reaches
		// the duration or the player is null.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (mediaPlayer != null)
				{
					int currentPosition = mediaPlayer.getCurrentPosition();
					if (currentPosition < mediaPlayer.getDuration())
					{
						onProgress(currentPosition);
						startProgressUpdates();
					}
				}
			}
		}, 1000);
	}

	private void onProgress(int currentPosition)
	{
		// A zero position leaves the "00:00" text and the slider as they are.
		if (currentPosition > 0)
		{
			long duration = currentPosition / 1000;
			String sMinute = String.valueOf((int) (duration / 60));
			String sSeconds = String.valueOf((int) (duration % 60));
			if (sMinute.length() < 2)
			{
				sMinute = "0" + sMinute;
			}
			if (sSeconds.length() < 2)
			{
				sSeconds = "0" + sSeconds;
			}
			currentTimeText.setText(sMinute + ":" + sSeconds);
			// The position becomes a slider percentage, e.g. 30000 ms of a 120000 ms track gives
			// 0.25 * 100 = 25.
			int progressProcess = (int) (((float) currentPosition / (float) mediaPlayer.getDuration()) * 100f);
			sliderView.setValue(progressProcess);
		}
	}

	@Override
	public void onConnectivityChanged(boolean enable)
	{
		// Only a regained connection triggers a new banner load; losing the connection leaves the
		// current banner alone.
		if (enable)
		{
			loadBannerAd();
		}
	}
}
