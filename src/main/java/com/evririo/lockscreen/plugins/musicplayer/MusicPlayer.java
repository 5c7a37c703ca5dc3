/*
 * Singleton that plays a Playlist through a bound service around ExoPlayer and mirrors the
 * player's state into a MediaSessionCompat, a MediaNotifier and weakly held listeners.
 * init(context) must run first: it starts and binds MusicPlayerService and creates the media
 * session on the UI handler. Until the binding connects, playerService is null and most controls
 * return early. Commands from the UI, focus changes and media buttons lead to prepareCurrentTrack,
 * which resolves the current track, loading the playlist in the background if it is empty, then
 * prepares it in the service 300 ms later. ExoPlayer callbacks then set playingState, run the
 * progress timer, watch for stalled buffering and publish the state.
 */
package com.evririo.lockscreen.plugins.musicplayer;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.Playlist;
import com.evririo.lockscreen.utils.Logger;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicPlayer implements AudioManager.OnAudioFocusChangeListener, MusicPlayerDao.ChangeListener, ExoPlayer.Listener {

    public enum PlayingState {Playing, Paused, Stopped}

    public enum ShuffleState {Off, On}

    public enum RepeatState {Off, Once, All}

    public interface PlaybackStateListener {
        void onPlaybackStateChanged();
    }

    public interface ProgressListener {
        void onProgressTick();
    }

    public interface PlaylistListener {
        void onPlaylistStarted();
    }

    public interface TrackCallback {
        void onTrackReady(Track track);
    }

    /**
     * Loads the playlist off the UI thread only if it is not loaded yet. onPostExecute runs on the
     * UI thread, sets currentTrack, runs the queued callbacks, then clears loadingPlaylist so that
     * a later empty-playlist request can start another load.
     */
    private class PlaylistLoadTask extends AsyncTask<Void, Object, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!playlist.isLoaded(context)) {
                playlist.load();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            currentTrack = playlist.getCurrent();
            // resolve all the pending requests
            if (pendingCallbacks != null) {
                // Callbacks are taken from index 0, so they run in the order withCurrentTrack
                // queued them.
                while (!pendingCallbacks.isEmpty()) {
                    pendingCallbacks.remove(0).onTrackReady(currentTrack);
                }
            }
            synchronized (loadLock) {
                loadingPlaylist = false;
            }
        }
    }

    /**
     *  if playlist is loading
     */
    private boolean loadingPlaylist = false;

    /**
     * lock for syncing loadingPlaylist
     */
    private final Object loadLock = new Object();

    /**
     * pending requests for currentTrack while it is loading in background thread
     */
    private List<TrackCallback> pendingCallbacks;

    private static MusicPlayer instance;
    private static final String TAG = MusicPlayer.class.getSimpleName();
    private Context context;
    private Track currentTrack;
    private final Handler handler;
    private PlaylistListener playlistListener;
    private ProgressTimer progressTimer;
    private ProgressListener progressListener;
    /**
     * Set by releaseOnFocusLoss. The next notifyStateChanged hides the notification and clears the
     * flag, so it affects one update only.
     */
    private boolean suppressStateUpdate = false;
    /**
     * True while focus is lost transiently with ducking allowed; applyDuck reads it to choose the
     * volume.
     */
    private boolean ducked;
    private ComponentName mediaButtonComponent;

    private MediaSessionCompat mMediaSession;
    private AudioManager mAudioManager;

    /**
     * Current state of the music player. {@link PlaybackStateCompat}'s state will be managed with it state.
     *
     *  Note: {@link IMusicPlayerService} service might be initialized or not
     */
    private PlayingState playingState;
    private ShuffleState shuffleState;
    private RepeatState repeatState;
    private IMusicPlayerService playerService;

    private Playlist playlist;

    MediaNotifier notifier;

    /**
     * Time of the latest prepareCurrentTrack call; the delayed prepare compares against it to skip
     * superseded requests.
     */
    private long lastTrackStartMillis;

    // Held weakly, so a discarded view that listens can be collected.
    private List<WeakReference<PlaybackStateListener>> stateListeners;

    /**
     * Pending check that stops playback if the player is still buffering after a delay
     */
    private Runnable bufferingWatch;

    /**
     * True from when a buffering watch is armed until cancelBufferingWatch runs; while true, no
     * second watch is armed.
     */
    private AtomicBoolean buffering = new AtomicBoolean(false);

    public boolean isInitialized() {
        // True only between onServiceConnected and onServiceDisconnected.
        return playerService != null;
    }

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /**
     * Registers with the DAO so that library changes reach onMediaChanged. The handler is the
     * shared UI-thread handler, so every delayed post here runs on the UI thread.
     */
    private MusicPlayer() {
        this.stateListeners = new ArrayList<WeakReference<PlaybackStateListener>>();
        handler = ExecutorsController.INSTANCE.UI_THREAD;
        playingState = PlayingState.Stopped;
        shuffleState = ShuffleState.Off;
        repeatState = RepeatState.Off;
        progressTimer = new ProgressTimer();
        playlist = new Playlist();
        MusicPlayerDao.getInstance().addChangeListener(this);
        notifier = new MediaNotifier(this);
    }

    public synchronized void init(final Context context) {
        this.context = context;
        Intent intent = new Intent(context, MusicPlayerService.class);
        context.startService(intent);
        context.bindService(intent, mConnection, 0x0001);
        // Must follow the context assignment, because initMediaSession reads context for the
        // AudioManager and the session.
        initMediaSession();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // A binder of any other type is logged and ignored, leaving playerService null.
            if (!(binder instanceof MusicPlayerService.PlayerBinder)) {
                Logger.wtf(TAG, "onServiceConnected - invalid binder: binder=" + binder);
                return;
            }
            final IMusicPlayerService service = ((MusicPlayerService.PlayerBinder) binder).getService();
            // The service is initialized and given this listener before it is published to
            // playerService, so controls that see it non-null get a prepared service.
            service.init();
            service.setPlayerListener(MusicPlayer.this);
            playerService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playerService = null;
        }
    };

    public synchronized void togglePlayPause() {
        if (currentTrack == null || playerService == null) {
            return;
        }

        // Playing pauses and gives up focus; Paused resumes if focus is granted; Stopped asks for
        // focus and play, then re-prepares the current track with autoPlay true.
        if (playingState == PlayingState.Playing) {
            pause();
            abandonFocus(); // yield
        } else if (playingState == PlayingState.Paused) {
            playWithFocus(); // attempt to resume
        } else {
            playWithFocus(); // attempt to resume
            prepareCurrentTrack(true);
        }
    }

    public synchronized void play() {
        // The state test returns only when Playing, so both Paused and Stopped reach the service.
        if (currentTrack == null || playerService == null || (playingState != PlayingState.Paused && playingState == PlayingState.Playing)) {
            return;
        }
        playerService.play();
    }

    public synchronized void pause() {
        if (currentTrack == null || playerService == null || playingState != PlayingState.Playing) {
            return;
        }
        playerService.pause();
    }

    public void seekTo(long ms) {
        if (currentTrack == null || playerService == null) {
            return;
        }
        playerService.seekTo(ms);
    }

    public synchronized void next() {
        if (currentTrack == null) {
            return;
        }

        // All wraps to the first track after the last. Off just advances. Once moves neither way,
        // so the same track is prepared again.
        if (repeatState == RepeatState.All) {
            if (!playlist.moveToNext()) {
                playlist.moveToFirst();
            }
        } else if (repeatState == RepeatState.Off) {
            playlist.moveToNext();
        }
        // todo: repeat one

        prepareCurrentTrack(false);
    }

    public synchronized void previous() {
        if (currentTrack == null) {
            return;
        }

        // At the first track, where moving back fails, the current track restarts from 0 instead.
        if (playlist.moveToPrevious()) {
            prepareCurrentTrack(false);
        } else {
            seekTo(0);
        }
    }

    public synchronized void setRepeatState(RepeatState state) {
        this.repeatState = state;
    }

    public synchronized void toggleShuffle() {
        if (currentTrack == null) {
            return;
        }

        // The player's shuffleState and the playlist's shuffle are flipped together so they stay
        // in step.
        if (shuffleState == ShuffleState.Off) {
            shuffleState = ShuffleState.On;
            playlist.enableShuffle();
        } else {
            shuffleState = ShuffleState.Off;
            playlist.disableShuffle();
        }
    }

    public void releaseOnFocusLoss() {
        stop();
        notifier.hide();
        // stop() does not notify, so this flag makes the next state notification hide the
        // notification rather than show it again.
        suppressStateUpdate = true;
    }

    private void prepareCurrentTrack(final boolean autoPlay) {
        cancelBufferingWatch();
        lastTrackStartMillis = System.currentTimeMillis();
        // Runs the callback at once if the playlist has items, otherwise after the background
        // load. With no track or no service it stops; otherwise it resets the service and prepares
        // 300 ms later.
        withCurrentTrack(new TrackCallback() {

            @Override
            public void onTrackReady(Track track) {
                if (currentTrack == null || playerService == null) {
                    stop();
                } else {
                    playerService.reset();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Debounces rapid changes. With calls at t=0 and t=100 ms, the first
                            // runnable fires at 300 (300-100 = 200, not over 250) and does
                            // nothing. The second fires at 400 (300 > 250) and prepares, so only
                            // the last requested track is loaded.
                            if (System.currentTimeMillis() - lastTrackStartMillis > 250) {
                                MusicPlayerDao.getInstance().markTrackPlayed(currentTrack);
                                playerService.prepare(currentTrack.getData());
                                // If already Playing, the new track keeps playing; without
                                // autoPlay it is held paused. With autoPlay and no Playing state,
                                // neither branch runs.
                                if (playingState == PlayingState.Playing) {
                                    playWithFocus();
                                }else if(!autoPlay){
                                    playerService.pause();
                                }
                            }
                        }
                    }, 300);
                }
            }
        });
    }

    @Override
    public void onMediaChanged() {
        // Called by the DAO when media changes. The track is re-prepared, without autoplay, only
        // when the refreshed playlist's current item differs from currentTrack.
        playlist.refresh();

        // re-prepare if the playlist's current item is no longer the current track
        if (currentTrack == null || currentTrack.equals(playlist.getCurrent()) ){
            return;
        }

        prepareCurrentTrack(false);
    }

    public synchronized void playWithFocus() {
        if (requestFocus()) {
            play();
        }
    }

    public void playTracks(List<Track> tracks, int initialIndex) {
        playTracksWithShuffle(tracks, initialIndex, false);
    }

    public void playTracksWithShuffle(List<Track> tracks, int initialIndex, boolean shuffle) {
        // A null or empty list leaves the playlist and the playback state untouched.
        if (tracks == null || tracks.isEmpty()) {
            return;
        }

        playlist.setTracks(tracks, initialIndex, shuffle);
        if (shuffle) {
            shuffleState = ShuffleState.On;
        } else {
            shuffleState = ShuffleState.Off;
        }
        // The track is made current first, so that play() has a track to start.
        prepareCurrentTrack(true);
        playWithFocus();
        // Called without a null check, so setPlaylistListener must have been called first.
        playlistListener.onPlaylistStarted();
    }

    public void setPlaylistListener(PlaylistListener listener) {
        this.playlistListener = listener;
    }

    /**
     * Delivers current item to onTrackReady(Track)
     */
    public void withCurrentTrack(TrackCallback callback) {
        // With a non-empty playlist the callback runs synchronously on the caller's thread.
        // Otherwise it is queued and runs later on the UI thread from PlaylistLoadTask.
        if (playlist != null && playlist.size() > 0) {
            currentTrack = playlist.getCurrent();
            callback.onTrackReady(currentTrack);
        } else {
            synchronized (loadLock) {
                if (pendingCallbacks == null){
                    pendingCallbacks = new ArrayList<TrackCallback>();
                }
                pendingCallbacks.add(callback);

                // A load already in progress will drain this callback too, so no second task is
                // started.
                if (loadingPlaylist){
                    return;
                }
            }
            synchronized (loadLock) {
                // Set before execute, so callers arriving during the load only queue their
                // callbacks.
                loadingPlaylist = true;
            }
            new PlaylistLoadTask().execute();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int exoPlayerState) {
        PlayingState prevState = this.playingState;

        // deduct new playingState from current exoplayer state
        if (isPlayingState(playWhenReady, exoPlayerState)) {
            this.playingState = PlayingState.Playing;
            progressTimer.start();
            cancelBufferingWatch();
        } else if (isPausedState(playWhenReady, exoPlayerState)) {
            this.playingState = PlayingState.Paused;
            progressTimer.pause();
            cancelBufferingWatch();
        } else if (isEndedState(exoPlayerState)) {
            progressTimer.pause();
            // hasNext is true unless this is the last track with repeat Off; next() then advances
            // or wraps and prepares the track.
            if (hasNext()) {
                next();
            } else {
                if (playerService != null) {
                    playerService.reset();
                }
                this.playingState = PlayingState.Stopped;
            }
        } else if (!buffering.get() && isBufferingState(exoPlayerState)) {
            cancelBufferingWatch();
            buffering.set(true);
            // Fires 2000 ms later; if nothing has cleared buffering by then (entering Playing or
            // Paused, or a new prepare), playback is stopped.
            bufferingWatch = new Runnable() {
                @Override
                public void run() {
                    if (buffering.get()) {
                        stop();
                        Logger.i(TAG, "--> A toast message can be sent to the user to contact support for new media files");
                    }
                    cancelBufferingWatch();
                }
            };
            handler.postDelayed(bufferingWatch, 2000);
        }

        // The actions offered follow playingState: Playing offers pause, Paused offers play,
        // Stopped offers only play. mMediaSession is created by init and again after stop.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        switch (playingState){
            case Playing:
                stateBuilder.setActions(
                        PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
                stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1f);
                mMediaSession.setPlaybackState(stateBuilder.build());
                break;
            case Paused:
                stateBuilder.setActions(
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
                stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1f);
                mMediaSession.setPlaybackState(stateBuilder.build());
                break;
            case Stopped:
                stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY);
                stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0L, 1f);
                break;
        }
        // This call is the only one that publishes the Stopped state; for Playing and Paused it
        // repeats the state already set in the switch.
        mMediaSession.setPlaybackState(stateBuilder.build());

        // notify the changes
        notifyStateChanged(prevState);
    }

    private void cancelBufferingWatch() {
        // Clearing the flag lets the next PREPARING state arm a fresh watch.
        buffering.set(false);
        if (bufferingWatch != null){
            handler.removeCallbacks(bufferingWatch);
        }
    }

    private void notifyStateChanged(PlayingState prevState) {

        // if there's a track to play, update the notification
        if (currentTrack == null || suppressStateUpdate) {
            // Hiding also clears suppressStateUpdate, so one suppressed update is used per
            // releaseOnFocusLoss.
            notifier.hide();
            suppressStateUpdate = false;
        } else {
            // Passes true when playback comes out of Stopped or Paused. Null and collected entries in
            // stateListeners are skipped.
            notifier.update(prevState == PlayingState.Stopped || prevState == PlayingState.Paused);
        }

        // invoke state listeners
        for (WeakReference<PlaybackStateListener> listenerRef : stateListeners) {
            // Collected references give null and are skipped; entries are only ever added to this
            // list, never removed.
            PlaybackStateListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPlaybackStateChanged();
            }
        }
    }

    /**
     * The media session is released here and a new one is made for the next playback. Listeners
     * are not notified from here.
     */
    private void stop() {
        Logger.d(TAG, "stop()");
        if (playerService != null) {
            playerService.reset();
        }
        // Only an existing session is replaced. The new one is created by a post to the UI
        // handler, so mMediaSession is null until that post runs.
        if (mMediaSession != null){
            mMediaSession.release();
            mMediaSession = null;
            initMediaSession();
        }
        // onPlayerError follows stop with notifyStateChanged so that listeners still learn of the
        // change.
        abandonFocus();
        this.playingState = PlayingState.Stopped;
    }

    public boolean hasNext() {
        // On the last track with repeat Off this is false; with Once or All it is true even on the
        // last track.
        return !playlist.isLast() || repeatState != RepeatState.Off;
    }

    private boolean isEndedState(int state) {
        return state == ExoPlayer.STATE_ENDED;
    }

    private boolean isPausedState(boolean playWhenReady, int state) {
        return !playWhenReady && state == ExoPlayer.STATE_READY;
    }

    private boolean isPlayingState(boolean playWhenReady, int state) {
        return playWhenReady && state == ExoPlayer.STATE_READY;
    }

    private boolean isBufferingState(int state) {
        return state == ExoPlayer.STATE_PREPARING;
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        // The state before the error is captured so that notifyStateChanged compares against it
        // after stop has set Stopped.
        PlayingState prevState = this.playingState;
        progressTimer.pause();
        cancelBufferingWatch();
        stop();
        notifyStateChanged(prevState);
    }

    public void addStateListener(PlaybackStateListener listener) {
        // Held only weakly, so the caller must keep its own strong reference or the listener stops
        // receiving events once it is collected.
        stateListeners.add(new WeakReference<PlaybackStateListener>(listener));
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public ShuffleState getShuffleState() {
        return shuffleState;
    }

    public int getProgressSeconds() {
        if (playerService != null) {
            // Integer division truncates, so 1999 ms reports 1 second; 0 is returned while
            // unbound.
            return (int) (playerService.getProgressMillis() / 1000);
        }
        return 0;
    }

    public PlayingState getPlayingState() {
        return playingState;
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    public Context getContext() {
        return context;
    }

    public MediaNotifier getNotifier() {
        return notifier;
    }

    public RepeatState getRepeatState() {
        return repeatState;
    }

    /**
     * Runs progress ticks while playing. A cancelled java.util.Timer cannot schedule again, so
     * pause discards it and start builds a new one.
     */
    private class ProgressTimer {
        private Timer timer;

        public ProgressTimer() {
            init();
        }

        public void start() {
            if (timer == null) {
                init();
            }

            // First tick after 500 ms, then every 500 ms, on the Timer's own thread rather than
            // the UI thread. progressListener must be set before playback starts.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progressListener.onProgressTick();
                }
            }, 500, 500);
        }

        private void init() {
            timer = new Timer();
        }

        public void pause() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    public void deleteCurrentTrack() {
        // currentTrack is read when this method is called, not when the background task runs.
        final Track transferTrack = currentTrack;
        // The delete runs off the UI thread; playback of the track is not stopped here.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // This track will be deleted
                MusicPlayerDao.getInstance().deleteSong(transferTrack);
            }
        });
    }

    public boolean requestFocus() {
        // True only when focus is granted. mAudioManager is set in initMediaSession, so init must
        // have run first.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
    }

    /**
     * Called when the audio focus state has changed.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {
        // GAIN restores full volume if ducked, then resumes playback. A transient loss pauses, so
        // a later GAIN can resume. A permanent loss stops playback and hides the notification.
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            if (ducked) {
                ducked = false;
                applyDuck();
            }
            playWithFocus();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            ducked = true;
            applyDuck();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            pause();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            releaseOnFocusLoss();
            break;
        default:
            break;
        }
    }

    public void applyDuck() {
        // Ducking lowers the volume to 0.2 rather than silencing it. playerService must be bound.
        playerService.sendMessage(1, ducked ? 0.2f : 1.0f);
    }

    private void initMediaSession() {
        // The audio manager and component are set synchronously, while the session itself is
        // created later on the UI thread.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonComponent = new ComponentName(context, MusicPlayerBroadcastReceiver.class);

        // Made on the UI thread whether or not an activity is open, so the state callbacks have it.
        handler.post(new Runnable() {
                // Counts headset-hook presses for this session; each new session starts again from
                // 0.
                int clickCount = 0;

                @Override
                public void run() {
                    mMediaSession = new MediaSessionCompat(context, "MusicPlayerMediaSession", mediaButtonComponent, null);
                    mMediaSession.setCallback(new MediaSessionCompat.Callback() {
                        @Override
                        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                            Logger.d(TAG, "onMediaButtonEvent called: " + mediaButtonIntent.toString());
                            KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                            // a single press toggles play/pause, a double press skips to the next track
                            boolean handled = false;
                            // The first ACTION_DOWN sets the count to 1 and schedules a check 250
                            // ms later. If a second press comes first, the count reaches 2, next()
                            // runs and the count resets, so the delayed check sees 0 and does
                            // nothing. A lone press toggles play and pause.
                            if (KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode()) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    clickCount++;
                                    final Handler handler = new Handler();
                                    final Runnable r = new Runnable()
                                    {
                                        public void run()
                                        {
                                            if(clickCount == 1) {
                                                clickCount = 0;
                                                Logger.d(TAG, "onPause called (media button pressed)");
                                                togglePlayPause();
                                            }
                                        }
                                    };

                                    if(clickCount == 1) {
                                        handler.postDelayed(r, 250);
                                    } else if(clickCount == 2) {
                                        Logger.d(TAG, "onPause called (media button pressed) double click");
                                        next();
                                        clickCount = 0;
                                    }
                                }
                                // Every headset-hook event, including ACTION_UP, is consumed here;
                                // other keys go to the default handling, which dispatches to the
                                // callbacks below.
                                handled = true;
                            }
                            return handled ? true : super.onMediaButtonEvent(mediaButtonIntent);
                        }

                        @Override
                        public void onPause() {
                            Logger.d(TAG, "onPause called (media button pressed)");
                            togglePlayPause();
                        }

                        @Override
                        public void onPlay() {
                            Logger.d(TAG, "onPlay called (media button pressed)");
                            togglePlayPause();
                        }

                        @Override
                        public void onStop() {
                            Logger.d(TAG, "onStop called (media button pressed)");
                            stop();
                        }

                        @Override
                        public void onSkipToNext() {
                            Logger.d(TAG, "onSkipToNext called (media button pressed)");
                            next();
                        }

                        @Override
                        public void onSkipToPrevious() {
                            Logger.d(TAG, "onSkipToPrevious called (media button pressed)");
                            previous();
                        }
                    });

                    // Both flags are set so that transport controls and media buttons reach the
                    // callback above.
                    mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

                    mMediaSession.setActive(true);
                    Intent mediaButtonIntent = new Intent(context, MusicPlayerBroadcastReceiver.class);
                    mediaButtonIntent.setAction(Intent.ACTION_MEDIA_BUTTON);

                    // Request code 0, immutable; the broadcast goes to
                    // MusicPlayerBroadcastReceiver with ACTION_MEDIA_BUTTON.
                    PendingIntent mbrIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
                    mMediaSession.setMediaButtonReceiver(mbrIntent);

                }
            });
    }
}
