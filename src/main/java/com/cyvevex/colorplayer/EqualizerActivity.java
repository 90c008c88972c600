/*
 * Sets up the equalizer screen once the theme is ready: on/off switch, preset list, one seek bar
 * per band, bass boost and virtualizer bars, and the reverb list. Preset names, band ranges and
 * preset levels are read from the player's equalizer, or from a temporary one when the player has
 * none. Presets must be built before the bands, because setupBands restores the saved preset
 * through presetSpinner and numberOfPresets. Band bars and the preset spinner drive each other: a
 * preset sets the bars from code, and a user's move on a bar switches the spinner to custom.
 */
package com.cyvevex.colorplayer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.PlayerManager;
import unnamed.PresetNameAdapter;
import unnamed.SettingsPrefs;

/**
 * Equalizer on/off, its presets and bands, bass boost, virtualizer and reverb. Every change is
 * saved in the settings MusicService applies at the next prepare, and goes at once to the
 * player's effects while a track is prepared.
 */
public class EqualizerActivity extends DBFragmentActivity {

	// The equalizer the preset names, band ranges and preset levels are read from: the player's,
	// else one made here on session 0 and released in onDestroy
	private Equalizer equalizer;
	/**
	 * Owned by this screen and non-null only when the player had no equalizer; only this one is
	 * released in onDestroy.
	 */
	private Equalizer tempEqualizer;
	/**
	 * Also the index of the "custom" entry, which is always the last item of the preset list.
	 */
	private int numberOfPresets;
	/**
	 * The band level range from getBandLevelRange. Bars run 0..maxLevel-minLevel and a level is
	 * minLevel plus progress: with -1500..1500, a bar has max 3000 and level 0 sits at progress
	 * 1500.
	 */
	private short minLevel;
	private short maxLevel;
	/**
	 * One bar per equalizer band, indexed by band number; empty when no equalizer could be had.
	 */
	private SeekBar[] bandBars;
	private Spinner presetSpinner;
	private Spinner reverbSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rest of the setup waits for onThemeReady, which uses the theme's fonts and colors.
		setContentView(R.layout.activity_equalizer);
		screenName = "EqualizerScreen";
		loadTheme();
	}

	@Override
	public void onThemeReady() {
		super.onThemeReady();
		setupToolbar();
		setActionBarTitleById(R.string.title_equalizer);
		applyBackground();
		equalizer = PlayerManager.getInstance().getEqualizer();
		// With no player equalizer, one is made on audio session 0 at priority 0 only to read
		// presets and ranges. If that throws, equalizer stays null and the screen shows no bands
		// and only the custom entry.
		if (equalizer == null) {
			try {
				tempEqualizer = new Equalizer(0, 0);
				equalizer = tempEqualizer;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int[] labelIds = { R.id.tv_preset, R.id.tv_bass_boost, R.id.tv_virtualizer, R.id.tv_reverb };
		for (int labelId : labelIds) {
			TextView label = (TextView) findViewById(labelId);
			label.setTypeface(fontBold);
			label.setTextColor(textHeadlineColor);
		}
		// setupPresets has to run before setupBands, which selects the saved preset on
		// presetSpinner and compares against numberOfPresets.
		setupSwitch();
		setupPresets();
		setupBands();
		setupEffects();
	}

	private void setupSwitch() {
		CompoundButton equalizerSwitch = (CompoundButton) findViewById(R.id.switch_equalizer);
		equalizerSwitch.setTypeface(fontBold);
		equalizerSwitch.setTextColor(textHeadlineColor);
		equalizerSwitch.setChecked(SettingsPrefs.isEqualizerOn(this));
		equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The setting is saved before the effects are touched, so it is kept even if an
				// effect throws. The one switch turns all four effects on or off, not only the
				// equalizer.
				SettingsPrefs.setEqualizerOn(EqualizerActivity.this, isChecked);
				PlayerManager player = PlayerManager.getInstance();
				try {
					if (player.getEqualizer() != null) {
						player.getEqualizer().setEnabled(isChecked);
					}
					if (player.getBassBoost() != null) {
						player.getBassBoost().setEnabled(isChecked);
					}
					if (player.getVirtualizer() != null) {
						player.getVirtualizer().setEnabled(isChecked);
					}
					if (player.getReverb() != null) {
						player.getReverb().setEnabled(isChecked);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The built-in presets, then "custom" at index numberOfPresets, which is the value MusicService
	 * reads as the saved band levels.
	 */
	private void setupPresets() {
		String[] names;
		try {
			// With 5 presets, names has 6 entries and custom sits at index 5. On any failure only
			// the custom entry is offered.
			numberOfPresets = equalizer != null ? equalizer.getNumberOfPresets() : 0;
			names = new String[numberOfPresets + 1];
			for (short i = 0; i < numberOfPresets; i++) {
				names[i] = equalizer.getPresetName(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			numberOfPresets = 0;
			names = new String[1];
		}
		names[numberOfPresets] = getString(R.string.title_custom_preset);
		presetSpinner = (Spinner) findViewById(R.id.spinner_preset);
		PresetNameAdapter adapter = new PresetNameAdapter(this, R.layout.item_preset_name, names, fontRegular);
		adapter.setOnPresetSelectListener(new PresetNameAdapter.PresetSelectListener() {
			@Override
			public void onPresetSelected(int position) {
				// The spinner is moved by hand so it shows what the adapter's listener picked; the
				// position is saved as a string.
				presetSpinner.setSelection(position);
				SettingsPrefs.setEqualizerPreset(EqualizerActivity.this, String.valueOf(position));
				if (position < numberOfPresets) {
					showPreset((short) position);
				} else {
					showCustomBands();
				}
			}
		});
		presetSpinner.setAdapter(adapter);
	}

	private int getSavedPreset() {
		String preset = SettingsPrefs.getEqualizerPreset(this);
		// An empty, non-numeric or too-large saved value, such as a preset index this device's
		// equalizer lacks, falls back to custom.
		if (!TextUtils.isEmpty(preset) && TextUtils.isDigitsOnly(preset)) {
			int index = Integer.parseInt(preset);
			if (index < numberOfPresets) {
				return index;
			}
		}
		return numberOfPresets;
	}

	private void setupBands() {
		LinearLayout bandsLayout = (LinearLayout) findViewById(R.id.layout_bands);
		short numberOfBands = 0;
		try {
			if (equalizer != null) {
				numberOfBands = equalizer.getNumberOfBands();
				short[] range = equalizer.getBandLevelRange();
				minLevel = range[0];
				maxLevel = range[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
			numberOfBands = 0;
		}
		bandBars = new SeekBar[numberOfBands];
		for (short band = 0; band < numberOfBands; band++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView frequency = new TextView(this);
			frequency.setTypeface(fontRegular);
			frequency.setTextColor(textBodyColor);
			frequency.setMinEms(5);
			SeekBar bar = new SeekBar(this);
			bar.setMax(maxLevel - minLevel);
			try {
				// getCenterFreq is in milliHertz, so dividing by 1000 gives Hz.
				frequency.setText(String.format(getString(R.string.format_band_frequency),
						equalizer.getCenterFreq(band) / 1000));
				// This starting value is overwritten below by the saved preset or saved levels.
				bar.setProgress(equalizer.getBandLevel(band) - minLevel);
			} catch (Exception e) {
				e.printStackTrace();
			}
			row.addView(frequency, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			final short bandIndex = band;
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only a user's drag counts; the setProgress calls in showPreset and
					// showSavedBands would otherwise switch the spinner to custom.
					if (fromUser) {
						onBandChanged(bandIndex, (short) (minLevel + progress));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// Weight 1 with width 0 lets the bar take the row's remaining width after the
			// frequency label.
			row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			bandsLayout.addView(row);
			bandBars[band] = bar;
		}
		// The saved choice is restored only now, after every bar exists.
		int preset = getSavedPreset();
		presetSpinner.setSelection(preset);
		if (preset < numberOfPresets) {
			showPreset((short) preset);
		} else {
			showSavedBands();
		}
	}

	// A built-in preset goes to the player and the bars show its levels
	private void showPreset(short preset) {
		try {
			Equalizer live = PlayerManager.getInstance().getEqualizer();
			if (live != null) {
				// The live equalizer changes the sound; the temporary one is set too so its
				// getBandLevel returns the preset's levels for the bars.
				live.usePreset(preset);
			}
			if (tempEqualizer != null) {
				tempEqualizer.usePreset(preset);
			}
			Equalizer source = live != null ? live : tempEqualizer;
			// With neither equalizer the bars keep their values.
			if (source != null) {
				for (short band = 0; band < bandBars.length; band++) {
					bandBars[band].setProgress(source.getBandLevel(band) - minLevel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The bars show the saved custom levels, where there are any
	private void showSavedBands() {
		// Levels are stored colon-separated, as saveBandLevels writes them. With "-300:0:200" and
		// five bands, only the first three bars move; extra entries are ignored and blank or
		// unparsable ones are skipped.
		String[] levels = SettingsPrefs.getEqualizerParams(this).split(":");
		for (int band = 0; band < bandBars.length && band < levels.length; band++) {
			if (!TextUtils.isEmpty(levels[band])) {
				try {
					bandBars[band].setProgress(Short.parseShort(levels[band]) - minLevel);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// The saved band levels (else the ones shown) become the custom setting, on the player too
	private void showCustomBands() {
		showSavedBands();
		// Each bar's level goes to the live equalizer only; without a player nothing is applied,
		// but the levels are still saved.
		for (short band = 0; band < bandBars.length; band++) {
			applyBandLevel(band, (short) (minLevel + bandBars[band].getProgress()));
		}
		saveBandLevels();
	}

	// Moving a band switches to the custom setting
	private void onBandChanged(short band, short level) {
		applyBandLevel(band, level);
		if (presetSpinner.getSelectedItemPosition() != numberOfPresets) {
			presetSpinner.setSelection(numberOfPresets);
		}
		// Saved on every move, with the full level list rewritten from all bars.
		SettingsPrefs.setEqualizerPreset(this, String.valueOf(numberOfPresets));
		saveBandLevels();
	}

	private void applyBandLevel(short band, short level) {
		Equalizer live = PlayerManager.getInstance().getEqualizer();
		if (live != null) {
			try {
				live.setBandLevel(band, level);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void saveBandLevels() {
		// With no bands nothing is written, so previously saved levels stay as they are.
		if (bandBars.length == 0) {
			return;
		}
		StringBuilder params = new StringBuilder();
		for (int band = 0; band < bandBars.length; band++) {
			if (band > 0) {
				params.append(':');
			}
			// With minLevel -1500 and progresses 1200, 1500 and 1800, this writes "-300:0:300".
			params.append(minLevel + bandBars[band].getProgress());
		}
		SettingsPrefs.setEqualizerParams(this, params.toString());
	}

	// Bass boost or virtualizer strength, saved and applied at once to the player's effect
	private void setupStrengthBar(int barId, final boolean isBassBoost) {
		SeekBar bar = (SeekBar) findViewById(barId);
		bar.setMax(100);
		bar.setProgress(isBassBoost ? SettingsPrefs.getBassBoost(this) : SettingsPrefs.getVirtualizer(this));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					try {
						if (isBassBoost) {
							SettingsPrefs.setBassBoost(EqualizerActivity.this, (short) progress);
							BassBoost bassBoost = PlayerManager.getInstance().getBassBoost();
							if (bassBoost != null) {
								// The bar's 0..100 becomes a strength of 0..1000: 45 gives 450.
								// The preference keeps the unscaled value.
								bassBoost.setStrength((short) (progress * 10));
							}
						} else {
							SettingsPrefs.setVirtualizer(EqualizerActivity.this, (short) progress);
							Virtualizer virtualizer = PlayerManager.getInstance().getVirtualizer();
							if (virtualizer != null) {
								virtualizer.setStrength((short) (progress * 10));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Bass boost and virtualizer are 0..100 (the service applies ten times that as strength);
	 * reverb is a PresetReverb preset, the position in reverb_preset_names.
	 */
	private void setupEffects() {
		setupStrengthBar(R.id.seekbar_bass_boost, true);
		setupStrengthBar(R.id.seekbar_virtualizer, false);

		reverbSpinner = (Spinner) findViewById(R.id.spinner_reverb);
		PresetNameAdapter adapter = new PresetNameAdapter(this, R.layout.item_preset_name,
				getResources().getStringArray(R.array.reverb_preset_names), fontRegular);
		adapter.setOnPresetSelectListener(new PresetNameAdapter.PresetSelectListener() {
			@Override
			public void onPresetSelected(int position) {
				reverbSpinner.setSelection(position);
				SettingsPrefs.setReverb(EqualizerActivity.this, (short) position);
				PresetReverb reverb = PlayerManager.getInstance().getReverb();
				if (reverb != null) {
					try {
						reverb.setPreset((short) position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		reverbSpinner.setAdapter(adapter);
		int reverb = SettingsPrefs.getReverb(this);
		// A saved value out of the list's range leaves the spinner on its default item.
		if (reverb >= 0 && reverb < adapter.getCount()) {
			reverbSpinner.setSelection(reverb);
		}
	}

	@Override
	protected void onDestroy() {
		// The player's own effects belong to PlayerManager and are not released here.
		if (tempEqualizer != null) {
			tempEqualizer.release();
			tempEqualizer = null;
		}
		super.onDestroy();
	}
}
