/*
 * Plays the R.raw.oink clip once it has finished loading, scaled to the device's notification
 * volume. The constructor builds a SoundPool from AudioAttributes on Lollipop and later, and with
 * the older stream-type constructor before that. It also installs a load-complete listener that
 * starts playback. load() queues the clip and stores the id that the listener plays, and release()
 * frees the pool.
 */
package com.jalvadex.pigspotter.co.za;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.jalvadex.pigspotter.com.R;

class SoundPlayer {

    private final AudioManager audioManager;
    @SuppressWarnings("deprecation")
    private SoundPool soundPool = null;
    private Activity activity;
    private int soundId = -1;

    @SuppressWarnings("deprecation")
    SoundPlayer(Activity activity) {
        this.activity = activity;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Plays the sound as soon as it has loaded, at the notification volume
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                if (audioManager != null) {
                    // Volume is the current notification level divided by that stream's maximum,
                    // so level 5 of 7 plays at about 0.71 on both channels. The clip plays at
                    // priority 1, without looping, at normal rate.
                    float volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) /
                            (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                    soundPool.play(soundId, volume, volume, 1, 0, 1);
                }
            }
        });
    }

    void load() {
        // The listener reads soundId when loading completes, so the id assigned here is the one it
        // plays.
        soundId = soundPool.load(activity, R.raw.oink, 1);
    }

    void release() {
        soundPool.release();
    }

}
