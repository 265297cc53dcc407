/*
 * Decides, on each screen or unlock broadcast, whether to start the lock-screen service. If the
 * lock screen is off in settings, it is disabled and nothing else runs. Otherwise the receiver
 * asks for audio focus on the voice-call stream and lets the focus callback decide. A full loss, a
 * duckable loss or a gain starts the service. A transient loss waits 100 ms, then disables the
 * lock screen if the phone is ringing or in a call. The audioManager field is shared between
 * onReceive and that callback.
 */
package com.weather.channel.weatherwourldapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.service.LockScreenService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Set on each onReceive that passes the settings check, and set back to null by
     * startLockScreenService after its own focus request, so that second request happens at most
     * once per set.
     */
    private AudioManager audioManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnabled(context)) {
            //disable LockScreenService
            WeatherFormatter.disableLockScreen(context);
            return;
        }
        String action = intent.getAction();
        DebugLog.loge("action: " + action);

        // Kept in a field because the focus callbacks read it later; startLockScreenService clears
        // it after use.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        //アラーム、通話中の場合は実行しない
        requestAudioFocus(context.getApplicationContext(), action);
    }

    /**
     * Starts LockScreenService only when at least one saved address exists, using
     * startForegroundService from Android O on, where background starts are restricted. It then
     * requests voice-call focus again with no listener and drops the field. A null context returns
     * at once, and any failure is only logged.
     */
    private void startLockScreenService(Context context, String action) {
        if (context == null) {
            return;
        }
        try {
            DebugLog.loge("");
            Intent service = new Intent(context, LockScreenService.class);
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(service);
                } else {
                    context.startForegroundService(service);
                }
            }
            if (audioManager != null) {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                audioManager=null;
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    //アラーム、着信時はアプリを起動させない
    public void requestAudioFocus(Context context, String action) {
        // The listener captures this broadcast's context and action for the later callback; the
        // result code of the request is not read, so all further work happens only if the system
        // calls the listener.
        AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> LockScreenReceiver.this.onAudioFocusChange(context, action, focusChange);
        // アラーム中、通話中以外の場合は画面を起動して自動電源出力
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Each focus change maps to one reaction; values with no branch here, such as the transient
     * gain kinds, are ignored.
     */
    private void onAudioFocusChange(Context context, String action, int focusChange) {
        // 検知されたFocus 変更でのインテント操作
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            //Call
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(() -> {
                handleAudioModeChange(context);
            }, 100, TimeUnit.MILLISECONDS);
            // The delayed task still runs; the thread ends after it.
            executor.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            // 着信など比較的短時間に音声出力が止まる場合の処理
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startLockScreenService(context, action);
        }
    }

    /**
     * Reads the mode from the context's audio manager, as startLockScreenService may have cleared
     * the field by the time the delayed task runs; ringing or in-call disables the lock screen, any
     * other mode does nothing.
     */
    private void handleAudioModeChange(Context context) {
        final int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
        DebugLog.loge("onAudioFocusChange defer mode = " + mode);
        switch (mode) {
            case AudioManager.MODE_IN_CALL:
            case AudioManager.MODE_RINGTONE:
                WeatherFormatter.disableLockScreen(context);
                break;
            default:
                break;
        }
    }
}
