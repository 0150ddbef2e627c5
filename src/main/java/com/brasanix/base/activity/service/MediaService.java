package com.brasanix.base.activity.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brasanix.base.activity.utils.AudioCache;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.util.MCLogUtil;

/**
 * Started service that plays one SoundModel at a time and reports its state to the UI by
 * broadcast. Status codes used here: 1 requested, 2 playing, 3 paused, 4 completed, 5 error, 8
 * downloading.
 */
public class MediaService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	public final static String INTENT_TAG = "com_brasanix_media_service";

	public final static String SERVICE_STATUS = "service_status";
	public final static String SERVICE_MODEL = "service_model";
	public final static String SERVICE_TAG = "service_tag";
	public final static String NEED_NET_DOWN = "need_net_down";
	public final static String SERVICE_TYPE = "service_type";
	public final static String CURRENT_MODEL_POSTION = "current_postion";
	
	private MediaPlayer mPlayer = null;
	private SoundModel currSoundModel;
	private SoundModel lastSoundModel;
	private MonitorThread monitorThread;
	private AudioBroadCastReceiver audioBroadCastReceiver;
	private String currTAG;
	private String lastTAG;
	private boolean isPlaying = false;
	private boolean needNetDown = false;

	/**
	 * Guards isPlaying and model updates that the monitor thread reads.
	 */
	private final Object _lock = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initData();
	}

	private void initData() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(new MobliePhoneStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);
		audioBroadCastReceiver = new AudioBroadCastReceiver();
		monitorThread = new MonitorThread();
		monitorThread.start();
	}

	private void initMediaPlayer() {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnPreparedListener(this);
			}

			// Reset lets a player left from an earlier model accept a new data source.
			mPlayer.reset();
			if (needNetDown) {
				// needNetDown plays the locally cached copy once AudioCache has downloaded it.
				mPlayer.setDataSource(AudioCache.getPath(currSoundModel.getSoundPath()));
			} else {
				mPlayer.setDataSource(currSoundModel.getSoundPath());
			}
			synchronized (_lock) {
				currSoundModel.setPlayProgress(0);
				isPlaying = true;
			}
			
			mPlayer.prepare();
			// Resumes from the position saved by pauseMediaPlayer; completion and error reset this
			// position to 0.
			mPlayer.seekTo(currSoundModel.getCurrentPosition());
			mPlayer.start();
		} catch (Exception e) {
			errorMediaPlayer();
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// Status 6 pauses the current model; any other value, including the default 7, is a
			// play or toggle request that must carry a model.
			int status = intent.getIntExtra(SERVICE_STATUS, 7);
			if (status == 6) {
				if (currSoundModel != null) {
					pauseMediaPlayer(currSoundModel, currTAG);
				}
			} else {
				lastSoundModel = currSoundModel;
				lastTAG = currTAG;
				currSoundModel = (SoundModel) intent
						.getSerializableExtra(SERVICE_MODEL);
				currTAG = intent.getStringExtra(SERVICE_TAG);
				// Defaults to true, so callers must pass false explicitly to stream the path
				// directly.
				needNetDown = intent.getBooleanExtra(NEED_NET_DOWN, true);
				if(currSoundModel.getPalyStatus() == 0){
					currSoundModel.setPalyStatus(1);
				}

				MCLogUtil.i("MediaService",
						"onStart status=" + currSoundModel.getPalyStatus() + ", position="
								+ currSoundModel.getCurrentPosition());
				// a model that is already playing gets paused, anything else starts
				if (currSoundModel.getPalyStatus() == 2) {
					pauseMediaPlayer(currSoundModel, currTAG);
				} else {
					startMediaPalyer();
				}
			}

		}
	}

	private void startMediaPalyer() {
		// Stops the previous model first so only one sound plays and its UI is told it paused.
		if (mPlayer != null && lastSoundModel != null) {
			pauseMediaPlayer(lastSoundModel, lastTAG);
		}
		if(currSoundModel.getPalyStatus() == 1){
			sendBoardCast(currSoundModel, currTAG);
		}
        if (needNetDown) {
        	currSoundModel.setPalyStatus(8);
        	sendBoardCast(currSoundModel, currTAG);
        	
			// Playback starts from the download callback, so the player is created only after the
			// file has been cached.
			final SoundModel loadingModel = currSoundModel;
			AudioCache.getInstance(this).loadAsync(
					currSoundModel.getSoundPath(), new AudioCache.AudioDownCallback() {

						@Override
						public void onAudioLoaded(String audioPath,
								String fileName) {
							if (loadingModel == currSoundModel && loadingModel.getPalyStatus() == 8) {
								initMediaPlayer();
							}
						}
					});
		} else {
			initMediaPlayer();
		}
	}

	private void osReplayMediaPlayer() {
		if (mPlayer != null) {
			try {
				synchronized (_lock) {
					isPlaying = true;
				}
				mPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				errorMediaPlayer();
			}
		}
	}

	private void osPauseMediaPlayer() {
		if (mPlayer != null) {
			try {
				synchronized (_lock) {
					isPlaying = false;
				}
				mPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
				errorMediaPlayer();
			}
		}
	}

	private void stopMediaPalyer() {
		if (mPlayer != null) {
			try {
			    synchronized (_lock) {
			        isPlaying = false;
                }
				sendBoardCast(currSoundModel, currTAG);
				mPlayer.release();
				mPlayer = null;
			} catch (Exception e) {
			}
		}
	}

	private void pauseMediaPlayer(SoundModel soundModel, String tag) {
		MCLogUtil.i("MediaService", "pauseMediaPlayer");
		if (mPlayer != null) {
			try {
				synchronized (_lock) {
					soundModel.setPalyStatus(3);
					// The position is read before stop and release, because both invalidate the
					// player.
					soundModel.setCurrentPosition(mPlayer.getCurrentPosition());
					isPlaying = false;
				}
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
				sendBoardCast(soundModel, tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (soundModel.getPalyStatus() == 8) {
			// Still downloading: the download callback sees the pause and does not start it.
			synchronized (_lock) {
				soundModel.setPalyStatus(3);
			}
			sendBoardCast(soundModel, tag);
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized (_lock) {
			currSoundModel.setCurrentPosition(0);
			currSoundModel.setPalyStatus(4);
			isPlaying = false;
		}
		stopMediaPalyer();
		MCLogUtil.i("MediaService", "onCompletion");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		errorMediaPlayer();
		return true;
	}

	private void errorMediaPlayer() {
		synchronized (_lock) {
		    isPlaying = false;
			currSoundModel.setCurrentPosition(0);
			currSoundModel.setPalyStatus(5);
        }
		stopMediaPalyer();
		MCLogUtil.i("MediaService", "onError");
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		MCLogUtil.i("MediaService", "onPrepared");
		// Skipped when a pause released the player while prepare was in progress.
		if(mPlayer != null){
			synchronized (_lock) {
				currSoundModel.setPalyStatus(2);
			}
			sendBoardCast(currSoundModel, currTAG);
		}
	}

	private class MobliePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Playback pauses while a call rings or is active and restarts when the line goes
			// idle, even if nothing was playing before the call.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
			{
				osReplayMediaPlayer();
			}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
			{
				osPauseMediaPlayer();
			}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			{
				osPauseMediaPlayer();
			}
				break;
			}
		}
	}

	private void sendBoardCast(SoundModel model, String tag) {
		Intent intent = new Intent(INTENT_TAG + getPackageName());
		intent.putExtra(SERVICE_MODEL, model);
		intent.putExtra(SERVICE_TAG, tag);
		sendBroadcast(intent);
	}

	/**
	 * Progress counts 500 ms ticks, so a value of 10 means about five seconds played. The loop
	 * never exits and keeps running for the life of the process.
	 */
	private class MonitorThread extends Thread {
		@Override
		public void run() {
			// while playing, advance the progress and report it every half second
			while (true) {
				synchronized (_lock) {
				if (isPlaying 
						&& mPlayer != null 
						&& currSoundModel != null 
						&& currSoundModel.getPalyStatus() == 2) {
					currSoundModel.setPlayProgress(currSoundModel
							.getPlayProgress() + 1);
					
					MCLogUtil.i("MediaService", "getPlayProgress = "
							+ currSoundModel.getPlayProgress());

					// getDuration is in milliseconds; 90500 ms is stored as 90 seconds.
					currSoundModel.setSoundTime(mPlayer.getDuration() / 1000);
					sendBoardCast(currSoundModel, currTAG);
				}
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class AudioBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}
}
