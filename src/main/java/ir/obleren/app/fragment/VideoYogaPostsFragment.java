/*
 * Plays one yoga video with play/pause, three-second skips, a millisecond seek bar and elapsed and
 * total time, keeping the tutorial screen's bottom navigation hidden while open. onCreateView
 * builds both orientation layouts, points the VideoView at the address built from the arguments,
 * slides the navigation away and shows a loading dialog. When the player reports it is prepared,
 * setupViews attaches the control listeners and a once-a-second refresher, and the dialog is
 * dismissed. onDestroy stops the refresher and restores the navigation, while
 * onConfigurationChanged switches the video frame between the stored portrait and landscape
 * layouts.
 */
package ir.obleren.app.fragment;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import dmax.dialog.SpotsDialog;

import ir.obleren.R;
import ir.obleren.app.App;
import ir.obleren.app.activities.TutorialActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoYogaPostsFragment extends Fragment {

    /**
     * Assigned in setupVideo and shared by the control listeners and the refresher task.
     */
    private VideoView videoView;
    private View rootView;
    /**
     * Replaced on each prepare and stopped in onDestroy; the null checks cover a fragment that
     * never reached preparation.
     */
    private Timer timer;
    /**
     * Built once by setupLayoutParams before any orientation change can use them.
     */
    private RelativeLayout.LayoutParams portraitLayoutParams, landscapeLayoutParams;
    private AlertDialog spotsDialog;

    public VideoYogaPostsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_yoga_posts, container, false);
        setupLayoutParams();
        setupVideo();
        // Moves the shared bottom navigation down by its height to hide it; onDestroy restores
        // translation zero.
        TutorialActivity.bottomNavigationView.animate().translationY(TutorialActivity.bottomNavigationView.getHeight());
        spotsDialog = new SpotsDialog.Builder().setContext(getActivity()).setMessage("در حال دریافت اطلاعات ...").build();
        // Closed by the prepared listener, which can only run after onCreateView returns, so the
        // field is set by then.
        spotsDialog.show();

        return rootView;
    }

    /**
     * Hands the address to the proxy object from App, and playback uses the address it returns.
     */
    public String cachingUrl(String url) {
        return App.getProxy(getActivity()).getProxyUrl(url, true);
    }

    private void setupVideo() {
        Bundle bundle = getArguments();
        TextView title = rootView.findViewById(R.id.tv_adapter_tutorial_video_yoga_title);
        // Title and file name are read from the keys yoga_title and yoga_video_url, and the file
        // name is joined to a fixed base address.
        if (bundle != null) {
            String _title = bundle.getString("yoga_title");
            String media = bundle.getString("yoga_video_url");
            title.setText(_title);

            videoView = rootView.findViewById(R.id.videoView_yogaFragment);
            videoView.setVideoURI(Uri.parse(cachingUrl("https://videos.example/fitness/" + media)));

        }
        // Controls are wired only here because the duration used for the seek bar maximum and
        // total time is known only after preparation.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setupViews();
                spotsDialog.dismiss();
            }
        });

    }

    private void setupViews() {

        final ImageView iv_play = rootView.findViewById(R.id.play_yogaFragment);

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is switched to the action the next tap will perform.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    iv_play.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_play, null));
                } else {
                    videoView.start();
                    iv_play.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_pause, null));
                }
            }
        });

        ImageView iv_forward = rootView.findViewById(R.id.forward_yogaFragment);
        iv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves 3000 ms forward, e.g. from 10000 ms to 13000 ms.
                videoView.seekTo(videoView.getCurrentPosition() + (3 * 1000));
            }
        });
        ImageView iv_rewind = rootView.findViewById(R.id.rewind_yogaFragment);
        iv_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves 3000 ms back, e.g. from 13000 ms to 10000 ms.
                videoView.seekTo(videoView.getCurrentPosition() - (3 * 1000));
            }
        });

        TextView tv_duration__video = rootView.findViewById(R.id.tv_yogaFragment_video_duration);
        tv_duration__video.setText(durationFormat(videoView.getDuration()));
        final TextView tv_current_videoDuration = rootView.findViewById(R.id.tv_yogaFragment_video_current_duration);
        // Shows the total length until the first tick, which runs at once, writes the current
        // position.
        tv_current_videoDuration.setText(durationFormat(videoView.getDuration()));
        final SeekBar seekBar = rootView.findViewById(R.id.seekbar_yogaFragment);
        // Maximum in milliseconds, matching the values passed to seekTo and setProgress.
        seekBar.setMax(videoView.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seek the video when the user drags the bar
                if (fromUser) {
                    // Programmatic setProgress calls from the refresher arrive with fromUser false
                    // and so cause no seek.
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Ticks once a second with no initial delay to refresh the position text, progress and
        // buffered mark. A timer from an earlier prepare is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's thread, so views are updated through runOnUiThread,
                // and nothing is posted while the fragment is detached.
                if(isAdded())
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_current_videoDuration.setText(durationFormat(videoView.getCurrentPosition()));
                        seekBar.setProgress(videoView.getCurrentPosition());
                        // Converts buffer percent to milliseconds on the bar, e.g. 25 percent of
                        // 200000 ms marks 50000.
                        seekBar.setSecondaryProgress(videoView.getBufferPercentage() * videoView.getDuration() / 100);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Truncates to whole seconds and formats as two-digit minutes and seconds, e.g. 61999 ms gives
     * 61 s, which gives 01:01.
     */
    private String durationFormat(long duration) {
        String format_duration = "";
        int _duration = (int) (duration / 1000);
        int minutes = _duration / 60;
        int second = _duration % 60;
        format_duration += String.format(Locale.ENGLISH, "%02d", minutes);
        format_duration += ":";
        format_duration += String.format(Locale.ENGLISH, "%02d", second);
        return format_duration;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Purge drops cancelled tasks and cancel ends the timer thread so no tick runs after
            // destruction.
            timer.purge();
            timer.cancel();
        }
        TutorialActivity.bottomNavigationView.animate().translationY(0);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout frameRoot = rootView.findViewById(R.id.frame_root_gymFragment);
        // Portrait places the frame above the media controls and clears full-screen mode;
        // otherwise the frame fills its parent, is raised to the front and the window goes full
        // screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            frameRoot.setLayoutParams(portraitLayoutParams);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            frameRoot.setLayoutParams(landscapeLayoutParams);
            frameRoot.bringToFront();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setupLayoutParams() {
        View viewBelow = rootView.findViewById(R.id.layout_media_yogaFragment);
        landscapeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        portraitLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The ABOVE rule exists only for portrait, so the landscape frame can cover the media
        // controls.
        portraitLayoutParams.addRule(RelativeLayout.ABOVE, viewBelow.getId());
    }

}
