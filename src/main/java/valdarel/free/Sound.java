/*
 * Plays short sound effects through a lazily built SoundPool and one looping background track
 * through a MediaPlayer, all held in static state shared by every caller. Constructing an instance
 * releases whatever was loaded and stores the Context and AudioManager that later loading and
 * volume reads depend on, so it has to happen before any effect or track can play. Each effect
 * method goes through play, which checks the pause flag and GameSettings, builds the pool on first
 * use and scales the volume. Each track method goes through playMusic, which keeps one player
 * alive and restarts it only when the requested resource changes. release drops both, and the next
 * effect rebuilds the pool.
 */
package valdarel.free;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public final class Sound {

	/**
	 * These constants serve only as keys into _soundMap, so their values need only be distinct;
	 * the gaps in the numbering change nothing.
	 */
	private static final int CARD = 0;
	private static final int CLICK = 1;
	private static final int COIN = 2;
	private static final int DESTROY = 3;

	private static final int HORN_GOOD = 6;
	private static final int HORN_INFO = 7;

	private static final int HORN_WARNING = 11;
	private static final int NINJA = 12;
	private static final int SHUFFLE = 13;
	private static final int SLASH = 14;

	private static final int WHALESONG = 15;
	private static final int TRASH = 16;
	private static final int WOUND = 17;
	private static final int TIC = 18;
	private static final int POP = 19;

	private static final int DISCONNECT = 20;
	private static final int ACHIEVEMENT = 21;
	private static final int CHAT = 22;

	private static AudioManager _audio;
	private static SoundPool _soundPool;
	/**
	 * Maps each effect constant to the sample ID returned by SoundPool.load; it is emptied
	 * whenever the pool is released, so IDs from an old pool are not looked up.
	 */
	private static final HashMap<Integer, Integer> _soundMap = new HashMap<Integer, Integer>();
	private static Context _context;

	/**
	 * Set by pauseSound and cleared by unpauseSound; while true, play skips every effect.
	 */
	private static boolean _pauseSound = false;
	private static boolean _loaded = false;
	private static MediaPlayer _musicPlayer;
	/**
	 * Resource ID of the track in _musicPlayer, or Integer.MIN_VALUE when none is playing;
	 * playMusic compares against it, so asking again for the current track leaves it running.
	 */
	private static int _playingMusic = Integer.MIN_VALUE;

	public Sound(Context context) {
		try {
			// Releasing first discards any pool and player that were built from an earlier
			// Context.
			release();
			_context = context;
			_audio = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private final static void loadSound() {

		try {
			// The flag keeps the pool from being rebuilt on each effect; release clears it, so the
			// next play reloads every sample.
			if (!_loaded) {
				// Frees only the effects; the music player keeps playing.
				if (_soundPool != null)
					_soundPool.release();
				_soundMap.clear();

				// Initializes the sound pool, and uses it to cache all of the sound effects 
				_soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
				_loaded = true;

				_soundMap.put(CARD, _soundPool.load(_context, R.raw.card, 1));
				_soundMap.put(CLICK, _soundPool.load(_context, R.raw.click, 1));
				_soundMap.put(COIN, _soundPool.load(_context, R.raw.coin, 1));
				_soundMap.put(DESTROY, _soundPool.load(_context, R.raw.destroy, 1));
				_soundMap.put(HORN_GOOD, _soundPool.load(_context, R.raw.horn_good_1, 1));
				_soundMap.put(HORN_INFO, _soundPool.load(_context, R.raw.horn_info_1, 1));
				_soundMap.put(HORN_WARNING, _soundPool.load(_context, R.raw.horn_warning_2, 1));
				_soundMap.put(NINJA, _soundPool.load(_context, R.raw.ninja, 1));
				_soundMap.put(SHUFFLE, _soundPool.load(_context, R.raw.shuffle, 1));
				_soundMap.put(SLASH, _soundPool.load(_context, R.raw.slash, 1));

				_soundMap.put(WHALESONG, _soundPool.load(_context, R.raw.whalesong, 1));
				_soundMap.put(TRASH, _soundPool.load(_context, R.raw.trash, 1));
				_soundMap.put(WOUND, _soundPool.load(_context, R.raw.wound, 1));
				_soundMap.put(TIC, _soundPool.load(_context, R.raw.tic, 1));
				_soundMap.put(POP, _soundPool.load(_context, R.raw.pop, 1));
				
				_soundMap.put(DISCONNECT, _soundPool.load(_context, R.raw.disconnect, 1));
				_soundMap.put(ACHIEVEMENT, _soundPool.load(_context, R.raw.achievement, 1));
				_soundMap.put(CHAT, _soundPool.load(_context, R.raw.chat, 1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final static void pauseSound() {
		try {
			_pauseSound = true;
			if (_musicPlayer != null)
				_musicPlayer.pause();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final static void unpauseSound() {
		try {
			_pauseSound = false;
			if (_musicPlayer != null)
				_musicPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final static void startTitleMusic() {
		playMusic(R.raw.music_title);
	}

	public final static void startSceneMusic() {
		playMusic(R.raw.music_scene);
	}

	public final static void startBossMusic() {
		playMusic(R.raw.music_boss);
	}

	public final static void startMapMusic() {
		playMusic(R.raw.music_map);
	}

	public final static void stopMusic() {
		try {
			// Clearing the ID before releasing means the next playMusic call finds no match and
			// creates a fresh player.
			_playingMusic = Integer.MIN_VALUE;

			if (_musicPlayer != null) {
				_musicPlayer.reset();
				_musicPlayer.release();
				_musicPlayer = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void release() {

		try {
			// Clearing the flag makes loadSound rebuild the pool and sample map on the next
			// effect.
			_loaded = false;
			if (_soundPool != null)
				_soundPool.release();
			_soundPool = null;
			_soundMap.clear();

			stopMusic();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private final static float getVolume() {

		try {
			// For example, a device stream at 10 of 15 gives 0.667; with GameSettings.Volume 1
			// this halves to 0.333, while other nonzero settings keep the full ratio. On an
			// exception the method returns 0, which plays silently.
			float v = _audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxV = _audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = v / maxV;

			if (GameSettings.Volume == 1)
				volume /= 2f;

			return volume;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	private final static void playMusic(int resId) {

		try {

			// Any of these settings stops the track and forgets its ID, so after the setting is
			// turned back on, a start method plays the track from a new player.
			if (GameSettings.Volume == 0 || !GameSettings.Music || GameSettings.LowMemoryMode) {
				stopMusic();
			} else if (_playingMusic != resId) {
				stopMusic();
				_playingMusic = resId;
				_musicPlayer = MediaPlayer.create(_context, resId);
				_musicPlayer.setLooping(true);
				// Music plays at a quarter of the effect volume, so a 0.667 ratio becomes 0.167.
				float volume = getVolume() / 4f;
				_musicPlayer.setVolume(volume, volume);
				_musicPlayer.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private final static void play(int sound) {

		try {

			// This check comes before loadSound, so in low memory mode or at zero volume the pool
			// is never built.
			if (_pauseSound || GameSettings.Volume == 0 || GameSettings.LowMemoryMode)
				return;

			loadSound();

			float volume = getVolume();

			// Play sound
			_soundPool.play(_soundMap.get(sound), volume, volume, 1, 0, 1.0f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final static void card() {
		play(CARD);
	}

	public final static void click() {
		play(CLICK);
	}

	public final static void coin() {
		play(COIN);
	}

	public final static void destroy() {
		play(DESTROY);
	}

	public final static void hornGood() {
		play(HORN_GOOD);
	}

	public final static void hornInfo() {
		play(HORN_INFO);
	}

	public final static void hornWarning() {
		play(HORN_WARNING);
	}

	public final static void ninja() {
		play(NINJA);
	}

	public final static void shuffle() {
		play(SHUFFLE);
	}

	public final static void slash() {
		play(SLASH);
	}

	public final static void whalesong() {
		play(WHALESONG);
	}

	public final static void trash() {
		play(TRASH);
	}

	public final static void wound() {
		play(WOUND);
	}

	public final static void tic() {
		play(TIC);
	}

	public final static void pop() {
		play(POP);
	}

	public final static void disconnect() {
		play(DISCONNECT);
	}

	public final static void achievement() {
		play(ACHIEVEMENT);
	}

	public final static void chat() {
		play(CHAT);
	}
}
