/*
 * Plays one of two bundled sounds once, chosen by the key_sound extra of each start request. The
 * MediaPlayer is freed when playback ends or the service is destroyed.
 */
package com.rallerex.vyprvpn.apr.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.rallerex.vyprvpn.apr.R;

public class SoundService extends Service {
    public MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra reads as 0, which plays nothing; 1 selects argon and 2 selects cobalt.
        int sound = intent.getIntExtra("key_sound", 0);

        if (sound == 0) {
            return START_NOT_STICKY;
        } else {
            int soundIntRes;
            switch (sound) {
                case 1:
                    soundIntRes = R.raw.argon;
                    break;
                case 2:
                    soundIntRes = R.raw.cobalt;
                    break;
                default:
                    soundIntRes = -1;
            }
            // Each start releases the previous player, then creates a new one and replaces the field.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, soundIntRes);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Clears the field only if it still points at this player, so a newer player
                    // started meanwhile is kept.
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                }
            });
            mediaPlayer.start();
            // START_NOT_STICKY means the system does not recreate the service after it is killed.
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
