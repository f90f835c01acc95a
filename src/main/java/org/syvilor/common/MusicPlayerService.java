/*
 * Holds one MediaPlayer at a time over the shared queue in Constant.SONG and SONG_TITLE:
 * setAudioFilePos releases any old player, builds and prepares a new one synchronously, starts it
 * and tells the listener the index. Screens reach the instance through the static
 * getMusicPlayerService, which is set only by a start with the action "ACTION_FROM_ACTIVITY" and
 * cleared on destroy. mPrepared guards each call into the player, and while a track plays the
 * service stays in the foreground with a notification that opens Playlist_Detail.
 */
package org.syvilor.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import org.syvilor.Playlist_Detail;
import org.syvilor.R;

/**
 * Plays the queue in Constant.SONG. While a track plays, a notification leads back to
 * Playlist_Detail; the next track follows when one completes.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener {

	private static final int NOTIFICATION_ID = 1;
	/**
	 * Static so any screen in the process can reach the running service without binding.
	 */
	private static MusicPlayerService mMusicPlayerService = null;

	private MediaPlayer mMediaPlayer = null;
	/**
	 * False from release until prepare succeeds; after a failed prepare it stays false, so
	 * isPlaying, seek, position and duration leave the player alone.
	 */
	private boolean mPrepared = false;
	/**
	 * Index into Constant.SONG; it is updated even when the new track then fails to prepare.
	 */
	private int mAudioFilePos = 0;
	private MusicPlayer_Listener mMusicPlayer_Listener = null;

	/* The running instance, or null */
	public static MusicPlayerService getMusicPlayerService() {
		return mMusicPlayerService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "ACTION_FROM_ACTIVITY".equals(intent.getAction())) {
			mMusicPlayerService = this;
		}
		// START_STICKY lets the system recreate the service with a null intent, which is why the
		// action check tests for null; such a restart does not set the static instance.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		release();
		stopForeground(true);
		if (mMusicPlayerService == this) {
			mMusicPlayerService = null;
		}
		super.onDestroy();
	}

	public void setMusicPlayer_Listener(MusicPlayer_Listener pListener) {
		mMusicPlayer_Listener = pListener;
	}

	/* Plays the track at this index of the queue */
	public void setAudioFilePos(int pPos) {
		// An index outside the queue is ignored and the listener is not told: Next on the last
		// track or Previous at 0 does nothing.
		if (pPos < 0 || pPos >= Constant.SONG.size()) {
			return;
		}
		mAudioFilePos = pPos;
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setDataSource(Constant.SONG.get(pPos));
			// prepared here, so callers see the new track playing as soon as this returns
			mMediaPlayer.prepare();
			mPrepared = true;
			play();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener hears the index even when setDataSource or prepare threw.
		if (mMusicPlayer_Listener != null) {
			mMusicPlayer_Listener.getPlayingSongIndex(pPos);
		}
	}

	public int getAudioFilePos() {
		return mAudioFilePos;
	}

	public void Next() {
		setAudioFilePos(mAudioFilePos + 1);
	}

	public void Previous() {
		setAudioFilePos(mAudioFilePos - 1);
	}

	public void play() {
		if (mMediaPlayer == null) {
			// With no player yet, play builds one for the current index; setAudioFilePos then
			// calls play again, which takes the start branch. An empty queue returns early, so no
			// loop arises.
			setAudioFilePos(mAudioFilePos);
		} else if (mPrepared) {
			mMediaPlayer.start();
			showNotification();
		}
	}

	/* Pauses playback; true also takes the notification down */
	public void pause(boolean pRemoveNotification) {
		// isPlaying checks mPrepared first, so a pause with no ready track does nothing to the
		// player.
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
		if (pRemoveNotification) {
			stopForeground(true);
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void seek(long pMs) {
		if (mPrepared) {
			mMediaPlayer.seekTo((int) pMs);
		}
	}

	/* Position in ms, -1 while no track is ready */
	public long position() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : -1;
	}

	/* Duration in ms, -1 while no track is ready */
	public long duration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With a queue of 3, finishing index 2 gives 3 < 3 false, so the notification goes and
		// nothing more plays.
		if (mAudioFilePos + 1 < Constant.SONG.size()) {
			Next();
		} else {
			stopForeground(true);
		}
	}

	private void release() {
		// Cleared first so no guarded call reaches a released player.
		mPrepared = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void showNotification() {
		Intent intent = new Intent(this, Playlist_Detail.class);
		intent.setAction("ACTIONS_FROM_NOTIFICATION");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same request code and intent each time make this one PendingIntent, updated in
		// place.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_play)
				.setContentTitle(Constant.SONG_TITLE.size() > mAudioFilePos ? Constant.SONG_TITLE.get(mAudioFilePos) : "")
				.setContentText("Now playing")
				.setContentIntent(pendingIntent)
				.build();
		// One fixed id, so each new track replaces the notification instead of adding another.
		startForeground(NOTIFICATION_ID, notification);
	}
}
