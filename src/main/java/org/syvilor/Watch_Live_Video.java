/*
 * Plays the stream URL passed in the LIVE_URL extra in a VideoView with media controls. onCreate
 * only reads the URL, and onResume calls InitData. On the first pass InitData builds the player, a
 * loading dialog and the prepared, error and completion listeners; on later passes it seeks back
 * to the position onPause saved. When preparation finishes the dialog closes and playback starts,
 * and when playback completes CancelVideo stops it and finishes the activity.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class Watch_Live_Video extends Activity {

	private VideoView videoView = null;
	private MediaController mMediaController = null;
	private ProgressDialog mProgressDialog = null;

	/**
	 * -1 means no saved position; once onPause stores a position in milliseconds, both onPrepared
	 * and InitData seek to it.
	 */
	private int CurrentPosition = -1;
	private boolean isPaused = false;

	private String video_path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xvideo_play);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		Intent intent  = getIntent();
		video_path = intent.getStringExtra("LIVE_URL");
	}

	/** Called when the activity starts interacting with the user. */
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		InitData();
	}

	/** Called when the system is about to start resuming a previous activity. */
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}
			// Saved even when playback was already paused, so the next InitData or onPrepared can
			// resume from here.
			CurrentPosition = videoView.getCurrentPosition();
		}
	}

	/**
	 * A null videoView marks a first start or a player released by CancelVideo; otherwise the
	 * existing player is kept and only repositioned.
	 */
	private void InitData() {
		if (videoView == null) {
			mProgressDialog = ProgressDialog.show(Watch_Live_Video.this, "",
					"Example Mission - Live Event", true);
			// The back key can close the loading dialog, but a touch outside it cannot.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
				}
			});

			videoView = (VideoView) findViewById(R.id.videoView);
			videoView.setZOrderMediaOverlay(true);
			mMediaController = new MediaController(Watch_Live_Video.this);
			mMediaController.setAnchorView(videoView);
			mMediaController.setMediaPlayer(videoView);
			Uri video = Uri.parse(video_path);

			videoView.setMediaController(mMediaController);
			videoView.setVideoURI(video);
			videoView.requestFocus();
			// Runs when the stream is ready: closes the loading dialog, starts playback and, if a
			// position was saved, jumps to it.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (videoView != null && !videoView.isPlaying()) {
						videoView.start();
					}
					if (videoView != null && CurrentPosition != -1) {
						videoView.seekTo(CurrentPosition);
					}
					Log.i("Error", "onPrepared");
				}

			});
			// Returning false leaves the error to VideoView's default handling; the loading dialog
			// is closed here so it does not stay over a failed stream.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Log.e("Error", "What: " + what + " , Extra: " + extra);

					return false;
				}
			});
			Log.d("Before Video Finish", "i m in before video finish");
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					CancelVideo();
				}
			});

		} else if (videoView != null && CurrentPosition != -1) {
			videoView.seekTo(CurrentPosition);
		}
	}

	/**
	 * Nulling videoView after stopping makes any later InitData build a new player rather than
	 * reuse this one.
	 */
	private void CancelVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		this.finish();
	}
}
