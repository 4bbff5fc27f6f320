/*
 * Plays one six-pack video, whose file name comes from the fragment arguments, with its own play,
 * seek and progress controls. onCreateView builds the orientation layout params, points the
 * VideoView at the video through the caching proxy, hides the activity's bottom navigation and
 * shows a loading dialog. Once the player is prepared, setupViews wires the controls and the
 * dialog is dismissed; a one-second timer then keeps the time label and seek bar in step with
 * playback. onDestroy stops the timer and brings the navigation back.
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

public class SixpackPostsFragment extends Fragment {
    /**
     * Created and shown in onCreateView, and dismissed in onPrepared once the video is ready.
     */
    public static AlertDialog spotsDialog;
    private View rootView;
    private VideoView videoView;
    private Timer timer;

    private RelativeLayout.LayoutParams landscapeLayoutParams;
    private RelativeLayout.LayoutParams portraitLayoutParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sixpack_posts, container, false);

        // Both param sets are built up front, because onConfigurationChanged applies them later
        // without creating them.
        setupLayoutParams();
        setupVideo();

        //hide bottom navigation
        TutorialActivity.bottomNavigationView.animate().translationY(TutorialActivity.bottomNavigationView.getHeight());


        //for spotsDialog use library
        spotsDialog = new SpotsDialog.Builder()
                .setContext(getActivity())
                .setMessage("در حال دریافت اطلاعات ...")
                .build();
        spotsDialog.show();

        return rootView;
    }


    /**
     * Turns the remote address into one served by the proxy from App.getProxy, and the VideoView
     * plays that returned address instead of the remote one.
     */
    public String cachingUrl(String url) {
        return App.getProxy(getActivity()).getProxyUrl(url, true);
    }


    private void setupVideo() {
        Bundle bundle = this.getArguments();
        videoView = rootView.findViewById(R.id.videoView_sixkPackFragment);
        // Without arguments no video is set, so onPrepared is never reached and the controls are
        // never wired.
        if (bundle != null) {
            String strVideoUrl = bundle.getString("sixpack_video_url");
            Uri srcUri = Uri.parse(cachingUrl("https://coach-app.example/fitness/" + strVideoUrl));
            videoView.setVideoURI(srcUri);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Controls are wired only here because the seek bar maximum and the duration label
                // need getDuration, which is meaningful only after preparation.
                setupViews();
                spotsDialog.dismiss();
            }
        });
    }

    private void setupViews() {
        final ImageView iv_play = rootView.findViewById(R.id.play_sixkPackFragment);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    iv_play.setImageDrawable(ResourcesCompat.
                            getDrawable(getResources(), R.mipmap.ic_play, null));
                } else {
                    videoView.start();
                    iv_play.setImageDrawable(ResourcesCompat.
                            getDrawable(getResources(), R.mipmap.ic_pause, null));
                }
            }
        });

        ImageView iv_forward = rootView.findViewById(R.id.forward_sixkPackFragment);
        iv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps 3000 ms forward from the current position; the rewind button below moves
                // the same amount back.
                videoView.seekTo(videoView.getCurrentPosition() + 3000);
            }
        });

        ImageView iv_rewind = rootView.findViewById(R.id.rewind_sixkPackFragment);
        iv_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.seekTo(videoView.getCurrentPosition() - 3000);
            }
        });

        TextView tv_videoDuration = rootView.findViewById(R.id.tv_sixkPackFragment_video_duration);
        tv_videoDuration.setText(durationFormat(videoView.getDuration()));

        final TextView tv_current_videoDuration = rootView.findViewById(R.id.tv_sixkPackFragment_video_current_duration);
        // This label starts at the full duration and is overwritten by the timer's first tick,
        // which runs at once.
        tv_current_videoDuration.setText(durationFormat(videoView.getDuration()));

        final SeekBar seekBar = rootView.findViewById(R.id.seekbar_sixkPackFragment);
        seekBar.setMax(videoView.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the timer's setProgress also fires this
                // callback, and without the check every tick would seek.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The timer runs on its own background thread, first immediately and then every 1000 ms,
        // so view updates are posted to the UI thread; isAdded guards against a detached fragment,
        // where getActivity would return null.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_current_videoDuration.setText(durationFormat(videoView.getCurrentPosition()));
                            seekBar.setProgress(videoView.getCurrentPosition());
                            // Scales the buffered percentage into milliseconds to match the seek
                            // bar range: 40 percent of a 90000 ms video gives 36000.
                            seekBar.setSecondaryProgress(videoView.getBufferPercentage() * videoView.getDuration() / 100);
                        }
                    });
                }
            }
        }, 0, 1000);

    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds, dropping the remainder: 125000 ms
     * is 125 s, so "02:05". Minutes are not folded into hours, so 3725000 ms gives "62:05".
     */
    private String durationFormat(long duration) {
        int durationSecond = (int) (duration / 1000);
        int minute = durationSecond / 60;
        int second = durationSecond % 60;
        String resultMinutes = String.format(Locale.ENGLISH, "%02d", minute);
        String resultSecond = String.format(Locale.ENGLISH, "%02d", second);
        return resultMinutes + ":" + resultSecond;
    }

    @Override
    public void onDestroy() {
        // The timer exists only once the video has been prepared, hence the null check.
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        //revival bottom navigation
        TutorialActivity.bottomNavigationView.animate().translationY(0);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FrameLayout videoLayout = rootView.findViewById(R.id.frame_root_sixkPackFragment);

        // Portrait keeps the frame above the media-control layout; any other orientation makes it
        // fill the parent and brings it to the front, so it covers its sibling views.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoLayout.setLayoutParams(portraitLayoutParams);
        } else {
            videoLayout.setLayoutParams(landscapeLayoutParams);
            videoLayout.bringToFront();
        }
    }

    private void setupLayoutParams() {
        View view = rootView.findViewById(R.id.layout_media_sixPackFragment);

        landscapeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        portraitLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        portraitLayoutParams.addRule(RelativeLayout.ABOVE, view.getId());
    }

}
