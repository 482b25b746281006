/*
 * Plays vibrations through the system Vibrator, choosing the call by SDK level. On API 26 and
 * later it plays a waveform with amplitudes when the device supports amplitude control, and a
 * waveform without them otherwise. Below API 26 it uses the legacy pattern call. Each start that
 * reaches the vibrator first cancels the previous vibration if its estimated end has not passed.
 * The preset methods map named feedback to fixed patterns, or to start with a length and strength.
 */
package com.ralnovio.cydabex;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.cydabex.LXBaseService;

public class LXVibrateService extends LXBaseService
{
    private static LXVibrateService _singleton = null;
    private Vibrator _vibrator;
    /**
     * Wall-clock time in milliseconds of the last start; it is 0 before any start, so the first
     * call never cancels.
     */
    private long _startTick;

    public static LXVibrateService getSingleton()
    {
        if (null == _singleton)
            _singleton = LXSystemUtil.getSingleton().makeServiceObject(LXVibrateService.class);
        return _singleton;
    }

    public LXVibrateService(Context context)
    {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            _vibrator = _context.getSystemService(Vibrator.class);
        }
        else
        {
            _vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        _startTick = 0;
    }

    private boolean procStart(int length, int strength, int repeat)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && _vibrator.hasAmplitudeControl())
        {
            return procStart(new long[]{length}, new int[]{strength}, repeat);
        }
        else
        {
            // Without amplitude control the timings are an on/off pattern whose first entry is an
            // off time. A leading 0 ms starts at once, so start(40, 120) vibrates for 40 ms.
            return procStart(new long[]{0, length}, new int[]{0, strength}, repeat);
        }
    }

    private boolean procStart(long[] timings, int[] amplitudes, int repeat)
    {
        if (null == _vibrator) return false;
        if (!_vibrator.hasVibrator()) return false;
        long tick = 0;

        // The estimate adds every timing and every amplitude. For vibrate_success that is 120 +
        // 290 = 410, so a call within 410 ms of its start cancels it first.
        for (long val : timings)
            tick += val;

        for (int val : amplitudes)
            tick += val;

        if (_startTick + tick > System.currentTimeMillis())
            _vibrator.cancel();

        _startTick = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (_vibrator.hasAmplitudeControl())
                _vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, repeat));
            else
                _vibrator.vibrate(VibrationEffect.createWaveform(timings, repeat));
        }
        else
        {
            _vibrator.vibrate(timings, repeat);
        }

        return true;
    }

    public boolean start(int length)
    {
        return start(length, VibrationEffect.DEFAULT_AMPLITUDE, -1);
    }

    public boolean start(int length, int strength)
    {
        return start(length, strength, -1);
    }

    /**
     * repeat is the index in the timings where the pattern restarts, or -1 to play once, as the
     * Vibrator API defines it.
     */
    public boolean start(int length, int strength, int repeat)
    {
        return procStart(length, strength, repeat);
    }

    // 성공
    public void vibrate_success()
    {
        // Entries alternate off and on: no delay, 20 ms at strength 40, a 20 ms pause, then 80 ms
        // at 250.
        long[] timings = {0, 20, 20, 80};
        int[] amplitudes = {0, 40, 0, 250};
        procStart(timings, amplitudes, -1);
    }

    // 경고
    public void vibrate_warning()
    {
        long[] timings = {0, 80, 20, 120};
        int[] amplitudes = {0, 250, 0, 120};
        procStart(timings, amplitudes, -1);
    }

    // 실패
    public void vibrate_failure()
    {
        long[] timings = {0, 40, 20, 40, 20, 80, 20, 20};
        int[] amplitudes = {0, 120, 0, 120, 0, 250, 0, 40};
        procStart(timings, amplitudes, -1);
    }

    // 선택
    public void vibrate_selection()
    {
        start(20, 40);
    }

    // 가벼운 효과
    public void vibrate_light()
    {
        start(20, 40);
    }

    // 중간 효과
    public void vibrate_medium()
    {
        start(40, 120);
    }

    // 무거운 효과
    public void vibrate_heavy()
    {
        start(80, 250);
    }
}
