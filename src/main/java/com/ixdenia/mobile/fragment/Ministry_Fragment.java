/*
 * Plays one episode on a SurfaceView through one static MediaPlayer shared by every instance of
 * this fragment, and lists the show's episodes and tags below it. Every play, pause, seek and stop
 * goes through a MediaSessionCompat: the buttons, the picture-in-picture actions and the lifecycle
 * methods call the controller's transport controls, and MediaSessionCallback then drives the
 * player. onCreate chooses clip, full or clip-only from the episode's file URLs, and
 * surfaceCreated loads that file; onPrepared starts it. When it ends, onCompletion either swaps a
 * clip for the full file, or fetches the next episode and runs a ten-second countdown that
 * replaces this page with a new instance. A Cast session listener, live only while resumed, hands
 * local playback to a receiver through buildMediaInfo and loadRemoteMedia, and Firebase and
 * Facebook events are logged on view, resume and autoplay.
 */
package com.ixdenia.mobile.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_Trending_Tags;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.mobile.adapter.Ministry_Details_Adapter;
import com.ixdenia.mobile.cast.MediaItem;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Click listener for every control button. It reads its show and episode from the arguments that
 * newInstance sets, so it needs those arguments before onCreateView runs.
 */
public class Ministry_Fragment extends Fragment implements View.OnClickListener {

    //Views
    public View rootView, header;
    /**
     * Element 0 of the show list from the arguments, set in onCreate; the analytics keys, the
     * toolbar title and the donate link all read it.
     */
    private Model_ShowIndividual show_details_model;
    /**
     * Element 0 of the episode list from the arguments. Its full and clip file URLs decide
     * episodeType and which file is loaded and cast.
     */
    private Model_EpisodeIndividual episode_details_model;
    /**
     * Kept whole so the countdown can pass the same show list to the next page, and so the adapter
     * and onSaveInstanceState receive it.
     */
    private ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
    private ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();
    /**
     * Holds the tags result. It is cleared and refilled each time the tags request returns.
     */
    private ArrayList<Model_Trending_Tags> trending_tags_array_list = new ArrayList<>();
    /**
     * The values given to AppAsync for the tags request: a URL with a %s slot, then the show id as
     * a string.
     */
    private ArrayList<String> endpoint_data = new ArrayList<>();
    /**
     * Reused for each stream-hit request. It is cleared first, then filled with URL, episode id
     * and "full" or "clip".
     */
    private ArrayList<String> endpoint_data_analytics = new ArrayList<>();
    private RecyclerView mRecycleView;
    private Ministry_Details_Adapter mAdapter;
    /**
     * clipPlayed tells onCompletion to load the full file next.
     */
    private Boolean clipPlayed = false;
    private MediaRouteButton cast_button;

    //Media Items
    private static MediaPlayer mediaPlayer;
    private SurfaceView mSurfaceView;
    private FrameLayout controlsLayer;
    private LinearLayout videoSeekContainer, videoTitleBarContainer, clipContainer;
    private ImageButton clipRibbon;
    private TextView videoCurrentTime, videoFinalTime, clipDuration;
    private SeekBar videoSeekBar;
    /**
     * controlsShowing flips only when a fade animation ends. isTimecodeDragging is true while a
     * finger is on the seek bar, so the per-second refresh leaves the bar alone during a drag.
     */
    private boolean controlsShowing, isTimecodeDragging;
    private Button skipClip;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebooklogger;

    //Miscellaneous
    private static final int REQUEST_INVITE = 0;
    public static int LOGIN_RESULT_CODE = 1;
    private LSDatastore lsDatastore;
    private DBHandler dbHandler;
    /**
     * Both bundles are reused for every event and cleared before each one, so no key from the
     * previous event is carried into the next.
     */
    private Bundle facebookBundle = new Bundle();
    private Bundle analyticsBundle = new Bundle();

    //Media Session
    private static final String TAG = "VideoPlayerFragment";
    /**
     * Action and extra key of the picture-in-picture broadcasts. mReceiver filters on this action
     * and reads the control type from this extra.
     */
    private static final String ACTION_MEDIA_CONTROL = "media_control";
    private static final String EXTRA_CONTROL_TYPE = "control_type";
    /**
     * Used both as the extra value and as the PendingIntent request code in mediaControlAction.
     * The two intents differ only in their extras, so distinct request codes keep them from
     * matching one shared PendingIntent.
     */
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    /**
     * Registered on entering picture-in-picture and unregistered on leaving it, so it is non-null
     * only while the window is small.
     */
    private BroadcastReceiver mReceiver;
    /**
     * The session and its controller both belong to this fragment. A call on
     * mControllerTransportControls reaches mSessionCallback, and each state set on the session
     * reaches mControllerCallback.
     */
    private MediaSessionCompat mSession;
    private MediaSessionCallback mSessionCallback;
    private PlaybackStateCompat.Builder mPBuilder;
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mControllerTransportControls;
    private Handler mSeekbarUpdateHandler = new Handler();
    /**
     * One of "clipOnly", "clip" or "full", chosen in onCreate and restored in onActivityCreated.
     * surfaceCreated picks the file by it, and the skip button and onCompletion change it.
     */
    private String episodeType;
    /**
     * Playback position in milliseconds. pauseMediaPlayer saves it and the trickplay timer samples
     * it. startMediaPlayer resumes there when it is non-zero and seeks the receiver to it in the
     * remote case.
     */
    private Integer mCurrentVideoPosition = 0;

    // Refreshes the seek bar, clip countdown and total duration once per second while playing
    private Runnable mUpdateSeekbar = new Runnable() {

        @Override
        public void run() {
            // Writes the seek bar and elapsed time only while the player is playing and no drag is
            // under way.
            updateCurrentSeekTime_Full();
            // updateClipDuration formats with getString, which needs an attached context, so the
            // clip countdown is skipped once the fragment has left its activity.
            if (getContext() != null && mediaPlayer != null) {
                updateClipDuration();
            }

            if (mediaPlayer != null) {
                // Splits the duration into whole minutes and leftover seconds. For 754,000 ms that
                // gives 12 minutes, then 754 − 720 = 34 seconds, shown as "12:34". Minutes are not
                // capped at 59, so 3,725,000 ms shows as "62:05".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration());
                long seconds = (TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration())));

                // Reposts itself every second while a player exists. pauseMediaPlayer, the skip
                // button, the end of a clip and onDestroyView remove it.
                mSeekbarUpdateHandler.postDelayed(this, 1000);
                videoFinalTime.setText(String.format(Locale.US,"%02d:%02d", minutes, seconds));
            }

        }
    };

    //UpNext
    private CountDownTimer upNext_timer;
    private ImageButton upNext_close_container;
    private ImageView upNext_hostImage;
    private TextView upNext_ministry_title, upNext_episode_title, upNext_hostname, upNext_time_remaining, upNext_donate;
    private Button donate;
    private RelativeLayout upNext_container;
    private ArrayList<String> upNext_episode_endpoint = new ArrayList<>();
    private ArrayList<Model_EpisodeIndividual> upNext_episode_individual_arraylist = new ArrayList<>();

    //Cast Items
    private MediaItem mSelectedMedia;
    private Timer mSeekbarTimer;
    private Timer mControllersTimer;
    private final Handler mHandler = new Handler();
    private CastContext mCastContext;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastSession mCastSession;
    private PlaybackState mPlaybackState;
    private PlaybackLocation mLocation;

    /**
     * Where playback goes. onPrepared sets LOCAL, and a cast session that connects while nothing
     * plays sets REMOTE. It is null before the first file is prepared and again while the full
     * file prepares after a clip; startMediaPlayer does nothing while it is null.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE;
    }

    /**
     * The fragment's own play state, used for the cast handover and by togglePlayback. It is kept
     * apart from the PlaybackStateCompat published on the session, which drives the play button.
     */
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE;
    }

    /**
     * Builds the cast listener without registering it; onResume adds it and onPause removes it. A
     * session that starts or resumes counts as connected. One that ends or fails to start or
     * resume counts as disconnected. The starting, ending, resuming and suspended events change
     * nothing.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            private void onApplicationConnected(CastSession castSession) {
                // Kept so loadRemoteMedia and togglePlayback can reach the receiver's media
                // client.
                mCastSession = castSession;
                // mSelectedMedia is set only by a local start in startMediaPlayer. Before the
                // first play nothing is handed over, and only the play button is refreshed.
                if (null != mSelectedMedia) {

                    // Only local playback that is running gets handed to the receiver; otherwise
                    // the state drops to IDLE and the location becomes REMOTE, and the next play
                    // tap loads it.
                    if (mPlaybackState == PlaybackState.PLAYING) {
                        mControllerTransportControls.pause();
                        // The seek bar's max is the duration in milliseconds, so its progress is a
                        // position in milliseconds. A progress of 90,000 starts the receiver at
                        // 1:30 and plays at once.
                        loadRemoteMedia(videoSeekBar.getProgress(), true);
                        return;
                    } else {
                        mPlaybackState = PlaybackState.IDLE;
                        updatePlaybackLocation(PlaybackLocation.REMOTE);
                    }

                }
                updatePlayButton(mPlaybackState);
            }

            private void onApplicationDisconnected() {
                // updatePlaybackLocation runs while mPlaybackState still holds its old value. A
                // page that was PLAYING therefore starts the hide timer before the state drops to
                // IDLE.
                updatePlaybackLocation(PlaybackLocation.LOCAL);
                mPlaybackState = PlaybackState.IDLE;
                mLocation = PlaybackLocation.LOCAL;
                updatePlayButton(mPlaybackState);
            }
        };
    }

    /**
     * A cancelled Timer cannot take new tasks, which is why restartTrickplayTimer builds a fresh
     * one after this.
     */
    private void stopTrickplayTimer() {
        if (mSeekbarTimer != null) {
            mSeekbarTimer.cancel();
        }
    }

    private void restartTrickplayTimer() {
        stopTrickplayTimer();
        mSeekbarTimer = new Timer();
        // First run after 100 ms, then one run every 1000 ms on the Timer's own thread. Each run
        // hands its read of the player to mHandler.
        mSeekbarTimer.scheduleAtFixedRate(new UpdateSeekbarTask(), 100, 1000);
    }

    private void stopControllersTimer() {
        if (mControllersTimer != null) {
            mControllersTimer.cancel();
        }
    }

    /**
     * Cancels any pending hide, then schedules a new one five seconds ahead. Nothing is scheduled
     * while playback is remote.
     */
    private void startControllersTimer() {
        if (mControllersTimer != null) {
            mControllersTimer.cancel();
        }
        if (mLocation == PlaybackLocation.REMOTE) {
            return;
        }
        mControllersTimer = new Timer();
        mControllersTimer.schedule(new HideControllersTask(), 5000);
    }

    /**
     * Records the location and keeps the five-second hide timer only for local playback that is
     * playing or buffering. Any other combination cancels it.
     */
    private void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
        if (location == PlaybackLocation.LOCAL) {

            if (mPlaybackState == PlaybackState.PLAYING || mPlaybackState == PlaybackState.BUFFERING) {
                startControllersTimer();
            } else {
                stopControllersTimer();
            }
        } else {
            stopControllersTimer();
        }
    }

    private class HideControllersTask extends TimerTask {

        @Override
        public void run() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
    }

    /**
     * Each second it copies the local player's position into mCurrentVideoPosition, so a later
     * start or remote seek begins from a recent point. Nothing is copied while remote or when no
     * player exists.
     */
    private class UpdateSeekbarTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The Timer thread only posts. The player is read inside this posted runnable,
                    // on mHandler's thread.
                    if (mLocation == PlaybackLocation.LOCAL) {
                        if (mediaPlayer != null) {
                            mCurrentVideoPosition = mediaPlayer.getCurrentPosition();
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the current episode on the cast receiver at the given position in milliseconds,
     * starting playback there when autoPlay is true. With no session, or a session with no remote
     * media client, it returns and loads nothing.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.load(
          buildMediaInfo(),
          new MediaLoadOptions.Builder()
            .setAutoplay(autoPlay)
            .setPlayPosition(position)
            .build());
    }

    /**
     * Describes mSelectedMedia to the receiver as a buffered MP4 movie with title, subtitle, one
     * image and the duration taken from the local player. mSelectedMedia must be set first, which
     * happens when local playback starts.
     */
    private MediaInfo buildMediaInfo() {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, mSelectedMedia.title);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, mSelectedMedia.subtitle);
        movieMetadata.addImage(new WebImage(Uri.parse(mSelectedMedia.imageUrl)));
        return new MediaInfo.Builder(mSelectedMedia.url)
          .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
          .setContentType("video/mp4")
          .setMetadata(movieMetadata)
          .setStreamDuration(mSelectedMedia.duration)
          .build();
    }

    /**
     * The framework recreates fragments through this empty constructor, so all input travels in
     * the arguments bundle and not in constructor parameters.
     */
    public Ministry_Fragment(){}
    /**
     * Both lists go into the arguments as Serializable values, so their elements must be
     * serializable when the state is saved. The fragment uses element 0 of each, so neither list
     * may be empty.
     */
    public static Ministry_Fragment newInstance(ArrayList<Model_ShowIndividual> showArray, ArrayList<Model_EpisodeIndividual> episodeArray) {
        Ministry_Fragment fragment = new Ministry_Fragment();
        Bundle args = new Bundle();
        args.putSerializable("Show_Array", showArray);
        args.putSerializable("Episode_Array", episodeArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets vector drawables load from resources on older API levels, for the icons inflated
        // below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        rootView = inflater.inflate(R.layout.ministry_fragment, container, false);

        //Miscellaneous
        lsDatastore = new LSDatastore(getActivity());
        dbHandler = new DBHandler(getActivity());
        // Only a logged-in user posts the show-activity timestamp. The request takes the show id
        // and the stored token.
        if (lsDatastore.isLoggedIn()) {
            ArrayList<String> analytics_endpoint = new ArrayList<>();
            analytics_endpoint.add("https://api.media-host.example/users/show-activity-timestamp");
            analytics_endpoint.add(show_details_model.showId.toString());
            analytics_endpoint.add(lsDatastore.getToken());
            AppAsync analyticsPost = new AppAsync(getActivity(), analytics_endpoint);
            analyticsPost.execute();

        }

        //Media Components
        clipContainer = rootView.findViewById(R.id.clip_controls_container);
        clipDuration = rootView.findViewById(R.id.clip_time_remaining);
        skipClip = rootView.findViewById(R.id.skip_clip);
        clipRibbon = rootView.findViewById(R.id.clip_ribbon);
        skipClip.setOnClickListener(this);
        mSurfaceView = rootView.findViewById(R.id.video_view);
        // Sizes the video to 16:9 of the screen width. For widthPixels 1080 and density 3,
        // dpHeight is 360, times 9/16 is 202.5, times 3 is 607.5, plus 0.5 is 608.0, which rounds
        // to 608 px.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.widthPixels / density;
        int height = Math.round((dpHeight * 9 / 16) * density + 0.5f);
        mSurfaceView.getLayoutParams().height = height;
        mSurfaceView.requestLayout();
        controlsLayer = rootView.findViewById(R.id.video_controls_layer);
        ImageButton minimizeVideo = rootView.findViewById(R.id.minimize_video);
        videoSeekContainer = rootView.findViewById(R.id.video_seek_container);
        videoCurrentTime = rootView.findViewById(R.id.current_duration);
        videoFinalTime = rootView.findViewById(R.id.total_duration);
        videoSeekBar = rootView.findViewById(R.id.seekbar_progress);
        ImageButton videoOptions = rootView.findViewById(R.id.video_options);
        ImageButton rewind = rootView.findViewById(R.id.rewind);
        // The field is declared after onCreateView, and mControllerCallback uses it to show the
        // play or pause icon.
        play_pause_button = rootView.findViewById(R.id.play_pause);
        ImageButton fastforward = rootView.findViewById(R.id.fforward);
        ImageButton fullscreen = rootView.findViewById(R.id.fullscreen);
        cast_button = rootView.findViewById(R.id.media_route_button);
        videoTitleBarContainer = rootView.findViewById(R.id.video_title_bar_container);
        TextView videoTitle = rootView.findViewById(R.id.video_title);
        videoTitle.setText(episode_details_model.title);
        mSurfaceView.setKeepScreenOn(true);
        minimizeVideo.setOnClickListener(this);
        videoOptions.setOnClickListener(this);
        play_pause_button.setOnClickListener(this);
        fastforward.setOnClickListener(this);
        rewind.setOnClickListener(this);
        fullscreen.setOnClickListener(this);

        //UpNext Container
        upNext_container = rootView.findViewById(R.id.up_next_layer);
        // The up-next overlay gets the same height as the video so it covers the video exactly.
        upNext_container.getLayoutParams().height = height;
        upNext_container.requestLayout();
        upNext_close_container = rootView.findViewById(R.id.close_overlay);
        upNext_ministry_title = rootView.findViewById(R.id.next_ministrytitle_label);
        upNext_episode_title = rootView.findViewById(R.id.next_episode_label);
        upNext_hostname = rootView.findViewById(R.id.next_hostname_label);
        upNext_hostImage = rootView.findViewById(R.id.next_ministryImage);
        upNext_time_remaining = rootView.findViewById(R.id.next_remainingtime_label);
        upNext_donate = rootView.findViewById(R.id.up_next_donate_text);
        donate = rootView.findViewById(R.id.donate_button);
        // The donate string takes the show's title in its format slot.
        upNext_donate.setText(String.format(getActivity().getResources().getString(R.string.donate_text), episode_details_model.show.title));
        donate.setOnClickListener(this);
        upNext_close_container.setOnClickListener(this);

        //Start Media Session
        mSession = new MediaSessionCompat(getActivity(), TAG);
        mSessionCallback = new MediaSessionCallback(getActivity());
        mSession.setCallback(mSessionCallback);
        // The session takes media buttons and transport controls, so headset buttons and system
        // controls reach mSessionCallback.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mPBuilder = new PlaybackStateCompat.Builder();
        // A controller on this fragment's own session. Every button handler and lifecycle method
        // below works through it and not directly on the player.
        mController = new MediaControllerCompat(getActivity(), mSession);
        mControllerTransportControls = mController.getTransportControls();

        //Recycle View
        mRecycleView = rootView.findViewById(R.id.ministryViewFrag);
        endpoint_data.add("https://api.media-host.example/shows/%s/tags");
        endpoint_data.add(String.valueOf(show_details_model.showId));
        AppAsync showTags_async = new AppAsync(getActivity(), endpoint_data);
        showTags_async.execute();
        showTags_async.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList data) {
                trending_tags_array_list.clear();
                trending_tags_array_list.addAll(data);
                mAdapter = new Ministry_Details_Adapter(getActivity(), episode_details_array_list, show_details_array_list, trending_tags_array_list);
                mRecycleView.setAdapter(mAdapter);
                mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
        });

        // Sizes the video and sets the bars for the orientation the view is created in.
        getOrientation();

        //Cast Context
        setupCastListener();
        // Connects the cast button to the route picker. Reading the current session lets a session
        // that was already connected before this page opened count from the start; changes after
        // that arrive only while the listener is registered.
        CastButtonFactory.setUpMediaRouteButton(getActivity(), cast_button);
        mCastContext = CastContext.getSharedInstance(getActivity());
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();

        return rootView;
    }

    private ImageButton play_pause_button;

    /**
     * Reads the lists from the arguments, logs a show view and a session to both analytics
     * services, then sets episodeType. Without arguments none of this runs and the models stay
     * null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            show_details_array_list = (ArrayList<Model_ShowIndividual>) getArguments().getSerializable("Show_Array");
            show_details_model = show_details_array_list.get(0);
            episode_details_array_list = (ArrayList<Model_EpisodeIndividual>) getArguments().getSerializable("Episode_Array");
            episode_details_model = episode_details_array_list.get(0);

            facebooklogger = AppEventsLogger.newLogger(getActivity());
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Each event's keys join the show's slug and id. A slug "abc" with id 42 gives
            // "abc-42" for the view and "abc-42-session" for the session event.
            analyticsBundle.clear();
            analyticsBundle.putInt("show_view", 1);
            analyticsBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
            mFirebaseAnalytics.logEvent("Show_View", analyticsBundle);
            analyticsBundle.clear();
            analyticsBundle.putInt(show_details_model.slug + "-" + show_details_model.showId + "-session", 1);
            mFirebaseAnalytics.logEvent("Sessions", analyticsBundle);
            facebookBundle.clear();
            facebookBundle.putInt("show_view", 1);
            facebookBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
            facebooklogger.logEvent("Show View", facebookBundle);
            facebookBundle.clear();
            facebookBundle.putInt(show_details_model.slug + "-" + show_details_model.showId + "-session", 1);
            facebooklogger.logEvent("Sessions", facebookBundle);

            // Full null with a clip gives "clipOnly". Both files give "clip", which plays the clip
            // and then the full file. Only the full file gives "full". With neither file,
            // episodeType stays null.
            if (episode_details_model.full.encodedFileUrl == null && episode_details_model.clip.encodedFileUrl != null) {
                episodeType = "clipOnly";
            }
            if (episode_details_model.full.encodedFileUrl != null && episode_details_model.clip.encodedFileUrl != null) {
                episodeType = "clip";
            }
            if (episode_details_model.full.encodedFileUrl != null && episode_details_model.clip.encodedFileUrl == null) {
                episodeType = "full";
            }
        }
    }

    /**
     * On recreation, overrides the models and episodeType with the values onSaveInstanceState
     * stored. A page whose clip had already given way to the full file therefore comes back as
     * "full".
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Integer playbackState = 0;
        if (savedInstanceState != null) {
            System.out.println("InstanceState: Fragment Saved InstanceState ActivityCreated");
            ArrayList<Model_ShowIndividual> SI_Array = (ArrayList<Model_ShowIndividual>) savedInstanceState.getSerializable("OutState_ShowArray");
            if (SI_Array != null) {
                show_details_model = SI_Array.get(0);
            }
            ArrayList<Model_EpisodeIndividual> EI_Array = (ArrayList<Model_EpisodeIndividual>) savedInstanceState.getSerializable("OutState_EpisodeArray");
            if (EI_Array != null) {
                episode_details_model = EI_Array.get(0);
            }
            // This key and the one written in onSaveInstanceState must match exactly, spelling
            // included, or getString returns null.
            episodeType = savedInstanceState.getString("OutState_Current_EpisodeTye");
            playbackState = savedInstanceState.getInt("OutState_PlaybackState");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("InstanceState: Fragment Saved InstanceState");
        outState.putSerializable("OutState_ShowArray", show_details_array_list);
        outState.putSerializable("OutState_EpisodeArray", episode_details_array_list);
        outState.putSerializable("OutState_Current_EpisodeTye", episodeType);
        // This stores the PlaybackStateCompat state code, not a position. A page restored onto the
        // back stack has had no view, so no controller, and stores none.
        if (mController != null) {
            outState.putInt("OutState_PlaybackState", mController.getPlaybackState().getState());
        }
    }

    /**
     * Handles every control button by its view id. The play, seek and skip buttons act through the
     * session controller or the shared player; the others open dialogs, other screens or
     * picture-in-picture.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minimize_video:
                // Picture-in-picture needs API 26. Older devices ignore the button. The ratio is
                // the surface's own size, for example 1080/608, about 1.78.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Rational rational = new Rational(mSurfaceView.getWidth(), mSurfaceView.getHeight());
                    mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
                    mPictureInPictureParamsBuilder.setActions(Arrays.asList(mediaControlAction(R.drawable.ic_play, "Play", CONTROL_TYPE_PLAY), mediaControlAction(R.drawable.ic_pause, "Pause", CONTROL_TYPE_PAUSE)));
                    mPictureInPictureParamsBuilder.setAspectRatio(rational).build();
                    getActivity().enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
                }
                break;
            case R.id.video_options:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.option).setItems(R.array.video_share_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of the options array sends an app invite linking to the
                        // episode's share URL. Index 1 opens a plain-text share chooser.
                        switch (which) {
                            case 0:
                                Intent inviteIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                                  .setMessage(String.format(getString(R.string.show_invitation_message), episode_details_model.show.hostName, episode_details_model.show.title))
                                  .setDeepLink(Uri.parse(episode_details_model.shareUrl))
                                  .setCustomImage(Uri.parse(episode_details_model.imageUrl))
                                  .setCallToActionText("Open")
                                  .build();
                                startActivityForResult(inviteIntent, REQUEST_INVITE);
                                break;
                            case 1:
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(android.content.Intent.EXTRA_SUBJECT, "LightSource: " + episode_details_model.title);
                                // Html.fromHtml turns the invitation text, share URL and store
                                // note into styled text for the share body.
                                share.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(String.format(getString(R.string.show_invitation_message), episode_details_model.show.hostName, episode_details_model.show.title) + "<p><b></b></p>" + episode_details_model.shareUrl + "<p><b>Download the app from the Google PlayStore:</b></p>" + "<a>http://play.google.com/store/apps/details?id=</a>" + getActivity().getApplicationContext().getPackageName()));
                                startActivity(Intent.createChooser(share, "Share via"));
                                break;
                        }
                    }
                });
                builder.create().show();
                break;
            case R.id.play_pause:
                // The button follows the published session state. STATE_NONE is what onStart
                // publishes, since its builder never sets a state, so the first tap plays.
                // Buffering and other states are ignored.
                int playbackState = mController.getPlaybackState().getState();
                switch (playbackState) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        mControllerTransportControls.pause();
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_NONE:
                        mControllerTransportControls.play();
                        break;
                }
                break;
            case R.id.fforward:
                // Seeking is offered only once something is playing or paused. Each press moves 10
                // seconds through the session callback.
                if (mController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING || mController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                    mControllerTransportControls.fastForward();
                }
                break;
            case R.id.rewind:
                if (mController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING || mController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                    mControllerTransportControls.rewind();
                }
                break;
            case R.id.media_route_button:
                System.out.println("Cast Clicked");
                break;
            case R.id.fullscreen:
                // Toggles by the current orientation. Going landscape hides the bottom bar, forces
                // landscape and sizes video and overlay to the display height. Going portrait
                // restores the bar and the 16:9 height from the width.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((MainActivity) getActivity()).bottomBarVisibility(View.GONE);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    System.out.println("ConfigLS: Landscape");
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((MainActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int displayHeight = displayMetrics.heightPixels;
                    mSurfaceView.getLayoutParams().height = displayHeight;
                    mSurfaceView.requestLayout();
                    upNext_container.getLayoutParams().height = displayHeight;
                    upNext_container.requestLayout();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((MainActivity) getActivity()).bottomBarVisibility(View.VISIBLE);
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    float density  = getResources().getDisplayMetrics().density;
                    float dpHeight = outMetrics.widthPixels / density;
                    int height = Math.round((dpHeight * 9 / 16) * density + 0.5f);
                    mSurfaceView.getLayoutParams().height = height;
                    mSurfaceView.requestLayout();
                    upNext_container.getLayoutParams().height = height;
                    upNext_container.requestLayout();
                }
                break;
            case R.id.close_overlay:
                // Dismissing the overlay cancels the countdown, so the next episode does not load,
                // and brings the controls back.
                controlsLayer.setVisibility(View.VISIBLE);
                upNext_container.setVisibility(View.GONE);
                upNext_timer.cancel();
                break;
            case R.id.skip_clip:
                // With no player yet, the page is left as "full", so a surface created later loads
                // the full file. With a player, it returns to "clip" until onCompletion switches
                // it.
                episodeType = "full";
                if (mediaPlayer != null) {
                    // The refresh reads position and duration, so it is stopped before the player
                    // is torn down.
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.start();
                    // With clipPlayed true, the completion that follows takes the branch that
                    // loads the full file. Because onError returns false, MediaPlayer calls
                    // onCompletion after an error.
                    clipPlayed = true;
                    episodeType = "clip";
                }
                break;
            case R.id.donate_button:
                // Leaving for the donate page hides the overlay and cancels the countdown, so the
                // next episode does not replace this page in the background.
                upNext_container.setVisibility(View.GONE);
                upNext_timer.cancel();
                Intent startDonate = new Intent(getActivity(), WebViewActivity.class);
                startDonate.putExtra("URL", show_details_model.donateUrl);
                getActivity().startActivity(startDonate);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Publishes a first state that offers play and play-pause. The controller callback is
        // registered from here until onStop, so the play button tracks the state only while the
        // page is started.
        mPBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        mSession.setPlaybackState(mPBuilder.build());
        mSession.setPlaybackState(mPBuilder.build());
        mController.registerCallback(mControllerCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter stays null until the tags request returns, so the first resume has no rows to
        // refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        analyticsBundle.clear();
        // Each resume logs one screen view to both services, keyed by slug and id plus
        // "-screenView".
        analyticsBundle.putInt(show_details_model.slug + "-" + show_details_model.showId + "-screenView", 1);
        mFirebaseAnalytics.logEvent("ScreenViews", analyticsBundle);
        facebookBundle.clear();
        facebookBundle.putInt("screen_view", 1);
        facebookBundle.putInt(show_details_model.slug + "-" + show_details_model.showId + "-screenView", 1);
        facebooklogger.logEvent("Screen Views", facebookBundle);
        Log.d("InstanceState", "Frag Resumed");
        ((MainActivity)getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity)getActivity()).setToolbarTitle(show_details_model.title);
        // The cast session listener hears session changes only while the page is resumed.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    @Override
    public void onPause() {
        Log.d("InstanceState", "Frag Paused");

        // Local playback does not continue while the fragment is paused, unless it goes on in
        // picture-in-picture.
        if (mController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInPictureInPictureMode())) {
            Log.d("LSMediaPlayer", "Fragment Paused: PlaybackState Playing - Media Player will Pause");
            mControllerTransportControls.pause();
        }
        // Matches the add in onResume. A cast session that starts while the page is paused is seen
        // only through the next onResume or by onCreateView reading the current session.
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("InstanceState", "Frag Stopped");
        // Unregistered before stop is sent, so the stopped state that follows does not reach a
        // button on a page that is no longer shown.
        mController.unregisterCallback(mControllerCallback);

        // A stop through the session reaches MediaSessionCallback.onStop, which releases the
        // shared player. When the surface is created again, a new player loads the file from the
        // start.
        if (mController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED || mController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            Log.d("LSMediaPlayer", "Fragment Stopped: Playback State Paused - Do Nothing ");
            mControllerTransportControls.stop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("LSMediaPlayer", "OnDestroyView");
        // The refresh reads views and the player, so it is removed before either goes away.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        // The session drops the pause and stop that onPause and onStop sent once it is released,
        // and after an episode has ended they send nothing, so the player is released here.
        mSessionCallback.pauseMediaPlayer();
        mSessionCallback.releaseResources();
        mSession.release();
        // The up-next countdown ends with this page's view; its onFinish would otherwise run on a
        // page the user has left.
        if (upNext_timer != null) {
            upNext_timer.cancel();
        }
        // startCountdown's onFinish checks this field for null, so once the view is gone it sends
        // no stop.
        mControllerTransportControls = null;
        super.onDestroyView();
    }

    /**
     * A picture-in-picture action whose broadcast reaches mReceiver with the control type.
     */
    private RemoteAction mediaControlAction(int icon, String title, int controlType) {
        Intent control = new Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType);
        // FLAG_IMMUTABLE keeps the intent's extras fixed once it is handed to the system.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), controlType, control, PendingIntent.FLAG_IMMUTABLE);
        return new RemoteAction(Icon.createWithResource(getActivity(), icon), title, title, pendingIntent);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Entering picture-in-picture hides the on-screen controls and starts listening for the
        // window's play and pause actions. Leaving it stops listening and shows the controls again
        // when a player exists.
        if (isInPictureInPictureMode) {
            // Initialize the receiver if in PiP mode.
            controlsLayer.setVisibility(View.GONE);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                        return;
                    }
                    // This is where we are called back from Picture-in-Picture action items.
                    final int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
                    switch (controlType) {
                        case CONTROL_TYPE_PLAY:
                            mControllerTransportControls.play();
                            break;
                        case CONTROL_TYPE_PAUSE:
                            mControllerTransportControls.pause();
                            break;
                    }
                }
            };
            getActivity().registerReceiver(mReceiver, new IntentFilter(ACTION_MEDIA_CONTROL));
        } else {
            // Out of PiP mode: release the BroadcastReceiver and show the controls again.
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
            if(mediaPlayer != null) {
                controlsLayer.setVisibility(View.VISIBLE);
                mediaPlayer.isPlaying();
            }
        }
    }

    /**
     * One object that handles session commands, surface lifecycle, player events, touches on the
     * video and audio focus. It is the only code that drives the player. Its constructor hooks it
     * to the surface, so surfaceCreated fires once the surface exists and loads the episode.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, View.OnTouchListener, AudioManager.OnAudioFocusChangeListener {

        private Context mContext;
        private AudioManager mAudioManager;
        /**
         * Pauses playback when audio is about to become noisy, for example when headphones are
         * unplugged. startMediaPlayer registers it and pauseMediaPlayer unregisters it.
         */
        private AudioBecomingNoisy mAudioBecomingNoisy;
        private IntentFilter mNoisyIntentFilter;

        private MediaSessionCallback(Context context) {
            mContext = context;
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            mAudioBecomingNoisy = new AudioBecomingNoisy();
            mNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mSurfaceView.getHolder().addCallback(this);
            mSurfaceView.setOnTouchListener(this);
            controlsLayer.setOnTouchListener(this);
        }

        /**
         * Each session command goes to the matching player helper. Stop releases the player
         * entirely, and seek does nothing beyond the base class.
         */
        @Override
        public void onPlay() {
            super.onPlay();
            startMediaPlayer();
        }

        @Override
        public void onPause() {
            super.onPause();
            pauseMediaPlayer();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
            fastForwardMediaPlayer();
        }

        @Override
        public void onRewind() {
            super.onRewind();
            rewindMediaPlayer();
        }

        @Override
        public void onStop() {
            super.onStop();
            releaseResources();
        }
        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }

        private class AudioBecomingNoisy extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMediaPlayer();
            }
        }

        /**
         * Marks the session inactive, gives up audio focus, then stops, resets, releases and
         * clears the shared player, so the next surfaceCreated builds a fresh one. A second call
         * finds the field null and only marks the session inactive.
         */
        private void releaseResources() {
            mSession.setActive(false);
            if (mediaPlayer != null) {
                mAudioManager.abandonAudioFocus(this);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * Steps the fragment's own PlaybackState machine and drives the local player or the
         * receiver to match. PAUSED resumes locally or finishes the hosting activity when remote.
         * PLAYING pauses. IDLE restarts from zero locally or loads the receiver when connected.
         * BUFFERING changes nothing.
         */
        private void togglePlayback() {
            stopControllersTimer();
            switch (mPlaybackState) {
                case PAUSED:
                    switch (mLocation) {
                        case LOCAL:
                            mediaPlayer.start();
                            mPlaybackState = PlaybackState.PLAYING;
                            startControllersTimer();
                            restartTrickplayTimer();
                            updatePlaybackLocation(PlaybackLocation.LOCAL);
                            break;
                        case REMOTE:
                            getActivity().finish();
                            break;
                        default:
                            break;
                    }
                    break;
                case PLAYING:
                    mPlaybackState = PlaybackState.PAUSED;
                    mediaPlayer.pause();
                    break;
                case IDLE:
                    switch (mLocation) {
                        case LOCAL:
                            // From IDLE, local playback always starts over from the beginning and
                            // not from mCurrentVideoPosition.
                            mediaPlayer.seekTo(0);
                            mediaPlayer.start();
                            mPlaybackState = PlaybackState.PLAYING;
                            restartTrickplayTimer();
                            updatePlaybackLocation(PlaybackLocation.LOCAL);
                            break;
                        case REMOTE:
                            if (mCastSession != null && mCastSession.isConnected()) {
                                // The seek bar's progress in milliseconds becomes the receiver's
                                // start position, playing at once.
                                loadRemoteMedia(videoSeekBar.getProgress(), true);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case BUFFERING:

                    break;
            }
            updatePlayButton(mPlaybackState);
        }

        /**
         * Does nothing until the shared player exists and onPrepared has set mLocation to LOCAL,
         * so play tapped while a file prepares waits for it.
         */
        private void startMediaPlayer() {
            //Start
            if (mediaPlayer != null && mLocation != null) {
                startControllersTimer();
                switch (mLocation) {
                    case LOCAL:
                        // The noisy receiver is registered on every local start so that unplugging
                        // headphones pauses.
                        mContext.registerReceiver(mAudioBecomingNoisy, mNoisyIntentFilter);
                        // Nothing plays unless focus is granted. On refusal the published state
                        // and mPlaybackState stay as they were, and only a log line is written.
                        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            hideControlLayer();
                            mSession.setActive(true);
                            // Publishes PLAYING with the current position and pause, stop and seek
                            // actions. The controller callback then shows the pause icon.
                            mPBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_FAST_FORWARD);
                            mPBuilder.setState(PlaybackStateCompat.STATE_PLAYING, mediaPlayer.getCurrentPosition(), 1f, SystemClock.elapsedRealtime());
                            mSession.setPlaybackState(mPBuilder.build());
                            // The file that plays is what a cast session that connects now loads.
                            mPlaybackState = PlaybackState.PLAYING;
                            // Cast media is the full file only when episodeType is "full". For
                            // "clip" and "clipOnly" the receiver gets the clip URL.
                            mSelectedMedia = new MediaItem("full".equals(episodeType) ? episode_details_model.full.encodedFileUrl : episode_details_model.clip.encodedFileUrl, mediaPlayer.getDuration(), episode_details_model.title, show_details_model.title, episode_details_model.imageUrl);

                            // Resumes from the position saved at the last pause. For example, a
                            // pause at 65,000 ms restarts at 1:05. Zero starts from wherever the
                            // player is.
                            if (mCurrentVideoPosition != 0) {
                                mediaPlayer.seekTo(mCurrentVideoPosition);
                                mediaPlayer.start();
                            }
                            else {
                                mediaPlayer.start();
                            }
                            // Starts the per-second refresh at once; it keeps reposting itself
                            // until removed.
                            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
                        } else {
                            Log.d("LSMediaPlayer", "Audio Request Not Granted");
                        }
                        break;
                    case REMOTE:
                        // A session picked while paused left IDLE: this loads the episode there.
                        togglePlayback();
                        mPlaybackState = PlaybackState.BUFFERING;
                        updatePlayButton(mPlaybackState);
                        // After the load, the receiver is moved to the last saved local position
                        // in milliseconds.
                        mCastSession.getRemoteMediaClient().seek(mCurrentVideoPosition);
                        break;
                    default:
                        break;
                }
                // Restarts the once-a-second position sampling for either location.
                restartTrickplayTimer();
            }
        }

        /**
         * Acts only on a player that is playing, so calls from audio focus loss, a noisy
         * broadcast, onPause and onDestroyView after an earlier pause change nothing. It publishes
         * PAUSED, saves the position for the next start, stops the refresh and gives up audio
         * focus. The try absorbs the exception thrown when the receiver is not registered.
         */
        private void pauseMediaPlayer() {
            if (mediaPlayer != null &&  mediaPlayer.isPlaying()) {
                mPBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_FAST_FORWARD);
                mPBuilder.setState(PlaybackStateCompat.STATE_PAUSED, mediaPlayer.getCurrentPosition(), 1f, SystemClock.elapsedRealtime());
                mSession.setPlaybackState(mPBuilder.build());
                mediaPlayer.pause();
                mPlaybackState = PlaybackState.PAUSED;
                mCurrentVideoPosition = mediaPlayer.getCurrentPosition();
                mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                mAudioManager.abandonAudioFocus(this);
                if(mAudioBecomingNoisy != null){
                    try { mContext.unregisterReceiver(mAudioBecomingNoisy);
                        mAudioBecomingNoisy = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Seeks 10,000 ms ahead of the current position. Rewind below seeks the same amount back.
         */
        private void fastForwardMediaPlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
            }
        }

        private void rewindMediaPlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
            }
        }

        /**
         * Builds the shared player only when none exists, then points it at this surface. The file
         * chosen by episodeType is then loaded and prepared; playback waits for onPrepared.
         * setDataSource on a player that already holds a source throws IllegalStateException,
         * which the catch below absorbs.
         */
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDisplay(surfaceHolder);
            try {
                switch (episodeType) {
                    // Full episode: logs AutoPlay as "Full Episode", prepares the full file, posts
                    // a "full" stream hit and shows the seek bar with no clip ribbon or clip
                    // countdown.
                    case "full":
                        analyticsBundle.clear();
                        analyticsBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
                        analyticsBundle.putString(show_details_model.slug + "-" + show_details_model.showId, "Full Episode");
                        mFirebaseAnalytics.logEvent("AutoPlay", analyticsBundle);
                        facebookBundle.clear();
                        facebookBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
                        facebookBundle.putString(show_details_model.slug + "-" + show_details_model.showId, "Full Episode");
                        facebooklogger.logEvent("AutoPlay", facebookBundle);

                        mediaPlayer.setDataSource(episode_details_model.full.encodedFileUrl);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(this);
                        mediaPlayer.setOnBufferingUpdateListener(this);
                        mediaPlayer.setOnInfoListener(this);
                        mediaPlayer.setOnCompletionListener(this);
                        mediaPlayer.setOnErrorListener(this);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        endpoint_data_analytics.clear();
                        endpoint_data_analytics.add("https://api.media-host.example/analytics/stream-hit");
                        endpoint_data_analytics.add(String.valueOf(episode_details_model.episodeId));
                        endpoint_data_analytics.add("full");
                        AppAsync fullViewHit_async = new AppAsync(getActivity(), endpoint_data_analytics);
                        fullViewHit_async.execute();

                        clipRibbon.setVisibility(View.GONE);
                        clipContainer.setVisibility(View.GONE);
                        videoSeekContainer.setVisibility(View.VISIBLE);
                        break;
                    // Clip before a full episode: clipPlayed makes onCompletion load the full file
                    // afterwards. The seek bar is hidden and the skip button shown while the clip
                    // runs.
                    case "clip":
                        analyticsBundle.clear();
                        analyticsBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
                        analyticsBundle.putString(show_details_model.slug + "-" + show_details_model.showId, "Clip");
                        mFirebaseAnalytics.logEvent("AutoPlay", analyticsBundle);
                        facebookBundle.clear();
                        facebookBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
                        facebookBundle.putString(show_details_model.slug + "-" + show_details_model.showId, "Clip");
                        facebooklogger.logEvent("AutoPlay", facebookBundle);

                        mediaPlayer.setDataSource(episode_details_model.clip.encodedFileUrl);
                        // prepareAsync returns at once, as for the full episode; playback begins
                        // in onPrepared, whose listener is set first.
                        mediaPlayer.setOnPreparedListener(this);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnCompletionListener(this);
                        mediaPlayer.setOnBufferingUpdateListener(this);
                        mediaPlayer.setOnInfoListener(this);
                        mediaPlayer.setOnErrorListener(this);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        clipPlayed = true;
                        endpoint_data_analytics.clear();
                        endpoint_data_analytics.add("https://api.media-host.example/analytics/stream-hit");
                        endpoint_data_analytics.add(String.valueOf(episode_details_model.episodeId));
                        endpoint_data_analytics.add("clip");
                        AppAsync clipView_async = new AppAsync(getActivity(), endpoint_data_analytics);
                        clipView_async.execute();
                        videoSeekContainer.setVisibility(View.GONE);
                        skipClip.setVisibility(View.VISIBLE);
                        break;
                    // Clip only: clipPlayed is set as for a clip, but onCompletion finds no full
                    // file and turns to the up-next fetch. The seek bar stays visible and the clip
                    // countdown is hidden.
                    case "clipOnly":
                        analyticsBundle.clear();
                        analyticsBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
                        analyticsBundle.putString(show_details_model.slug + "-" + show_details_model.showId, "Clip");
                        mFirebaseAnalytics.logEvent("AutoPlay", analyticsBundle);
                        facebookBundle.clear();
                        facebookBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
                        facebookBundle.putString(show_details_model.slug + "-" + show_details_model.showId, "Clip");
                        facebooklogger.logEvent("AutoPlay", facebookBundle);

                        mediaPlayer.setDataSource(episode_details_model.clip.encodedFileUrl);
                        mediaPlayer.setOnPreparedListener(this);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnCompletionListener(this);
                        mediaPlayer.setOnBufferingUpdateListener(this);
                        mediaPlayer.setOnInfoListener(this);
                        mediaPlayer.setOnErrorListener(this);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        clipPlayed = true;
                        endpoint_data_analytics.clear();
                        endpoint_data_analytics.add("https://api.media-host.example/analytics/stream-hit");
                        endpoint_data_analytics.add(String.valueOf(episode_details_model.episodeId));
                        endpoint_data_analytics.add("clip");
                        AppAsync clipOnlyView_async = new AppAsync(getActivity(), endpoint_data_analytics);
                        clipOnlyView_async.execute();
                        clipContainer.setVisibility(View.GONE);
                        videoSeekContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The bar's max is the duration in milliseconds, so a dragged progress is passed
            // straight to seekTo. Progress set by the refresh has fromUser false and does not
            // seek.
            videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                    if (fromUser && mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                        updateDraggedVideoStatusText();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                    //When the user touches the timecode bar
                    isTimecodeDragging = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                    //When the user stops touching the timecode bar
                    isTimecodeDragging = false;
                }
            });
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            System.out.println("BufferingUpdate " + percent);
        }

        /**
         * Returning false leaves the error unhandled, and MediaPlayer then calls onCompletion.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        /**
         * Setting LOCAL here is what lets startMediaPlayer act, so each prepared file, including
         * the full file after a clip, starts by itself.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            mLocation = PlaybackLocation.LOCAL;
            startMediaPlayer();
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }

        /**
         * Each touch toggles the controls. controlsShowing changes only when a fade finishes, so a
         * second tap during an 800 ms fade-in starts another fade-in. Returning false leaves the
         * event unconsumed.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!controlsShowing) {
                showControlLayer();
            }
            else {
                hideControlLayer();
            }
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Publishes STOPPED, with play and pause offered, and rewinds to the start before
            // deciding what comes next.
            mPBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE);
            mPBuilder.setState(PlaybackStateCompat.STATE_STOPPED, mp.getCurrentPosition(), 1f, SystemClock.elapsedRealtime());
            mSession.setPlaybackState(mPBuilder.build());
            mp.seekTo(0);

            // A clip with a full file behind it, from "clip" or a skip, switches to the full file.
            // A clip-only episode has no full file and goes to up next, like an ended full
            // episode.
            if (clipPlayed) {
                if (episode_details_model.full.encodedFileUrl != null) {
                    try {

                        // After a skip, start() on the player onClick reset has put it in the
                        // Error state, so it is reset here too, as after a clip that ran to its end.
                        mp.reset();
                        mp.setDataSource(episode_details_model.full.encodedFileUrl);
                        // Until onPrepared, as for the first file, play waits and nothing asks
                        // the preparing player for its position or duration.
                        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                        mLocation = null;
                        mp.prepareAsync();
                        mp.setOnPreparedListener(this);
                        mp.setOnBufferingUpdateListener(this);
                        mp.setOnInfoListener(this);
                        mp.setOnCompletionListener(this);
                        mp.setOnErrorListener(this);
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        endpoint_data_analytics.clear();
                        endpoint_data_analytics.add("https://api.media-host.example/analytics/stream-hit");
                        endpoint_data_analytics.add(String.valueOf(episode_details_model.episodeId));
                        endpoint_data_analytics.add("full");
                        AppAsync fullViewHit_async = new AppAsync(getActivity(), endpoint_data_analytics);
                        fullViewHit_async.execute();
                        clipRibbon.setVisibility(View.GONE);
                        clipContainer.setVisibility(View.GONE);
                        videoSeekContainer.setVisibility(View.VISIBLE);
                        // From here the page counts as a full episode, so a later completion goes
                        // to up next and a rotation shows the full-episode layout.
                        clipPlayed = false;
                        episodeType = "full";
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    //Start Up Next Logic
                    upNext_episode_endpoint.add("https://api.media-host.example/v2/episodes/%s");
                    upNext_episode_endpoint.add(episode_details_model.nextEpisodeId.toString());

                    AppAsync upNext_async = new AppAsync(getActivity(), upNext_episode_endpoint);
                    upNext_async.execute();
                    upNext_async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList data) {
                            // A reply that arrives after the user has left the page starts no
                            // countdown there.
                            if (getView() == null) {
                                return;
                            }
                            upNext_episode_individual_arraylist.addAll(data);
                            controlsLayer.setVisibility(View.GONE);
                            upNext_container.setVisibility(View.VISIBLE);
                            upNext_episode_title.setText(upNext_episode_individual_arraylist.get(0).title);
                            upNext_ministry_title.setText(episode_details_model.show.title);
                            upNext_hostname.setText(episode_details_model.show.hostName);
                            // The overlay shows the current episode's image with the next
                            // episode's title.
                            Picasso.with(getActivity()).load(episode_details_model.imageUrl).into(upNext_hostImage);
                            startCountdown(upNext_episode_individual_arraylist);

                        }
                    });
                }
            }
            else {
                //Start Up Next Logic
                upNext_episode_endpoint.add("https://api.media-host.example/v2/episodes/%s");
                upNext_episode_endpoint.add(episode_details_model.nextEpisodeId.toString());

                AppAsync upNext_async = new AppAsync(getActivity(), upNext_episode_endpoint);
                upNext_async.execute();
                upNext_async.setListener(new AppAsync.AppAsyncTaskListener() {
                    @Override
                    public void onPostExecuteConcluded(String result, ArrayList data) {
                        if (getView() == null) {
                            return;
                        }
                        upNext_episode_individual_arraylist.addAll(data);
                        controlsLayer.setVisibility(View.GONE);
                        upNext_container.setVisibility(View.VISIBLE);
                        upNext_episode_title.setText(upNext_episode_individual_arraylist.get(0).title);
                        upNext_ministry_title.setText(episode_details_model.show.title);
                        upNext_hostname.setText(episode_details_model.show.hostName);
                        Picasso.with(getActivity()).load(episode_details_model.imageUrl).into(upNext_hostImage);
                        // After a full episode ends in landscape, the screen goes back to sensor
                        // portrait so the overlay shows in the portrait layout.
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }

                        startCountdown(upNext_episode_individual_arraylist);

                    }
                });
            }
        }

        /**
         * Gaining focus calls startMediaPlayer again, which asks for focus once more. Permanent
         * and transient loss both pause. Ducking and other changes are ignored.
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    startMediaPlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pauseMediaPlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pauseMediaPlayer();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Counts ten seconds in one-second ticks, then opens the next episode as a new page. The list
     * given here must hold the next episode at element 0, since the new page's onCreate reads it.
     */
    private void startCountdown(final ArrayList<Model_EpisodeIndividual> episodeList) {
        upNext_timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining whole seconds: a tick at 9,980 ms shows 9. CountDownTimer's first tick
                // comes at once, close to 10,000, and shows 10.
                upNext_time_remaining.setText(String.format(getString(R.string.up_next_remaining), String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                if (mControllerTransportControls != null) {
                    // The session delivers this stop later, and drops it once onDestroyView has
                    // released it; onDestroyView releases the shared static player itself before
                    // the replacement fragment's surfaceCreated looks for one.
                    mControllerTransportControls.stop();
                    onDestroy();
                }
                upNext_time_remaining.setText(getString(R.string.starting));
                // Detaches any page tagged "Ministry Fragment" before the replace, then adds the
                // new page under the same tag and back-stack name, so the next countdown finds it
                // the same way.
                Fragment existingFrag = getActivity().getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                if (existingFrag != null && !existingFrag.isDetached()){
                    getActivity().getSupportFragmentManager().beginTransaction().detach(existingFrag).commit();
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, Ministry_Fragment.newInstance(show_details_array_list, episodeList), "Ministry Fragment").addToBackStack("Ministry Fragment").commit();
            }
        }.start();
    }

    /**
     * Reads position and duration from the player after a drag and passes them on to refresh the
     * elapsed time.
     */
    private void updateDraggedVideoStatusText() {
        int duration = mediaPlayer.getDuration();
        updateVideoStatusText(mediaPlayer.getCurrentPosition(), duration);
    }

    /**
     * A progress of -1 blanks the elapsed time. Any other value leaves the reading to
     * updateCurrentSeekTime_Full, which asks the player itself.
     */
    private void updateVideoStatusText(int progress, int max) {
        if (progress == -1) {
            videoCurrentTime.setText("");
        } else {
            updateCurrentSeekTime_Full();
        }
    }

    /**
     * Remaining clip time is duration minus position. For example, 45,000 − 12,500 = 32,500 ms
     * gives 0 minutes and 32 seconds, shown as "00:32" in the clip countdown string. It runs on
     * every refresh; the clip container's visibility decides whether it is seen.
     */
    private void updateClipDuration() {
        Integer clipCurrentPosition = mediaPlayer.getCurrentPosition();
        Integer clipTotalDuration = mediaPlayer.getDuration();
        Integer clipDurationRemaining = clipTotalDuration - clipCurrentPosition;

        long minutes = TimeUnit.MILLISECONDS.toMinutes(clipDurationRemaining);
        long seconds = (TimeUnit.MILLISECONDS.toSeconds(clipDurationRemaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(clipDurationRemaining)));
        String formattedClipTimeRemaining = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        clipDuration.setText(String.format(getString(R.string.clip_duration_remaining), formattedClipTimeRemaining));
    }

    /**
     * Sets the bar's max to the duration and its progress to the position, both in milliseconds,
     * so a drag maps straight to a seek. The elapsed time is the position read as a date and
     * formatted in UTC, so no time-zone offset shifts it. For example, 754,000 ms shows "12:34".
     */
    private void updateCurrentSeekTime_Full() {
        if (!isTimecodeDragging && mediaPlayer != null && mediaPlayer.isPlaying()) {
            int duration = mediaPlayer.getDuration();
            int currentPosition = mediaPlayer.getCurrentPosition();
            videoSeekBar.setMax(duration);
            videoSeekBar.setProgress(currentPosition);
            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            videoCurrentTime.setText(dateFormat.format(new Date(currentPosition)));
        }
    }

    /**
     * Starts from fully transparent before showing, so the controls fade in over 800 ms instead of
     * appearing at once.
     */
    private void showControlLayer() {
        controlsLayer.setAlpha(0.0f);
        controlsLayer.setVisibility(View.VISIBLE);
        controlsLayer.animate().alpha(1.0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                controlsShowing = true;
            }
        });
    }

    /**
     * Fades out over two seconds, then removes the layer from layout. startMediaPlayer calls this
     * when playback begins.
     */
    private void hideControlLayer() {
        controlsLayer.animate().alpha(0.0f).setDuration(2000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                controlsShowing = false;
                controlsLayer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets up the bars and the video height for the orientation the view starts in. Landscape
     * hides both bars and gives the video the full display height. Portrait shows the bottom bar
     * and keeps the 16:9 height set in onCreateView.
     */
    private void getOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                ((MainActivity) getActivity()).bottomBarVisibility(View.GONE);
                ((MainActivity) getActivity()).hideToolbar(View.GONE);
                if(((MainActivity) getActivity()).bottomBarBehavior().floatValue() == 196) {
                    ((MainActivity) getActivity()).hideToolbar(View.INVISIBLE);
                }
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((MainActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int displayHeight = displayMetrics.heightPixels;
                mSurfaceView.getLayoutParams().height = displayHeight;
                mSurfaceView.requestLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ((MainActivity) getActivity()).bottomBarVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).hideToolbar(View.GONE);
                break;
        }
    }

    /**
     * Runs on rotation when the activity handles the change itself. A full episode hides the clip
     * countdown; any other type hides the controls layer. The video and overlay are then sized as
     * in getOrientation, with portrait height taken from 9/16 of the width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (episodeType.equals("full")) {
            clipContainer.setVisibility(View.GONE);
        }
        else {
            controlsLayer.setVisibility(View.GONE);
        }

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                 ((MainActivity) getActivity()).bottomBarVisibility(View.GONE);
                 ((MainActivity) getActivity()).hideToolbar(View.GONE);
                if(((MainActivity) getActivity()).bottomBarBehavior().floatValue() == 196) {
                    ((MainActivity) getActivity()).hideToolbar(View.INVISIBLE);
                }
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((MainActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int displayHeight = displayMetrics.heightPixels;
                mSurfaceView.getLayoutParams().height = displayHeight;
                mSurfaceView.requestLayout();
                upNext_container.getLayoutParams().height = displayHeight;
                upNext_container.requestLayout();

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ((MainActivity) getActivity()).bottomBarVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                float density  = getResources().getDisplayMetrics().density;
                float dpHeight = outMetrics.widthPixels / density;
                int height = Math.round((dpHeight * 9 / 16) * density + 0.5f);
                mSurfaceView.getLayoutParams().height = height;
                mSurfaceView.requestLayout();
                upNext_container.getLayoutParams().height = height;
                upNext_container.requestLayout();
                break;
        }
    }

    /**
     * Mirrors the published session state onto the play button. It is selected while playing and
     * cleared when paused or stopped; other states leave it as it is.
     */
    private MediaControllerCompat.Callback mControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            System.out.println("InstanceState Playback State Called");
            int playbackState = state.getState();
            switch (playbackState) {
                case PlaybackStateCompat.STATE_PLAYING:
                    System.out.println("InstanceState Playback State - Playing");
                    play_pause_button.setSelected(true);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    System.out.println("InstanceState Playback State - Paused");
                    play_pause_button.setSelected(false);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    System.out.println("InstanceState Playback State - Stopped");
                    play_pause_button.setSelected(false);
                    break;

            }
        }
    };

    private void updatePlayButton(PlaybackState state) {
        if (mCastSession != null && !mCastSession.isConnected()) {
            mCastSession.isConnecting();
        }
    }

}
