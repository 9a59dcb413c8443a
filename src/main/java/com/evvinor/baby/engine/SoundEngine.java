package com.evvinor.baby.engine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evvinor.baby.GlobalValues;
import com.evvinor.service.BraciProService;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import ddf.minim.analysis.FFT;

/**
 * Listens to the microphone for crying. Each block of FFT_SIZE samples is transformed; the top
 * ten peaks between minIdx and maxIdx are matched against the crying templates in
 * GlobalValues._matchingData. A run of matching frames is a burst; getMinRepeats() bursts, each
 * within BURST_WINDOW_FRAMES of the one before, raise an alert through the service.
 */
public class SoundEngine {
	private static final String TAG = "SoundEngine";

	public static final int RECORDER_SAMPLERATE = 44100;
	public static final int FFT_SIZE = 2048;
	private static final int FRAMES_PER_SECOND = RECORDER_SAMPLERATE / FFT_SIZE;
	private static final int CALIBRATION_SECONDS = 3;
	private static final int MAX_PEAKS = 10;
	/** Stored sensitivity that leaves fDeltaThreshold as it is; higher values need louder sound. */
	private static final int DEFAULT_SENSITIVITY = 10;
	private static final float BASE_MATCH_RATE = 0.75f;
	/** A burst is at least this many matching frames (about 0.2 s). */
	private static final int MIN_BURST_FRAMES = 4;
	/** More frames than this without a match end a burst. */
	private static final int MAX_GAP_FRAMES = 3;
	/** Bursts further apart than this (about 10 s) start the count again. */
	private static final int BURST_WINDOW_FRAMES = 10 * FRAMES_PER_SECOND;

	public static String RECORD_DIR = "";
	public static float[] DELTA_MATCH_RATES = null;
	public static int DETECTED_CNT = 0;
	private static int m_nSensitivity = DEFAULT_SENSITIVITY;

	public interface CalibratingListener {
		void onCalibrationTick(int ticksRemaining);
	}

	public final FFT fft = new FFT(FFT_SIZE, RECORDER_SAMPLERATE);
	public float minFreqToDraw = 200;
	public float maxFreqToDraw = 5000;
	public int minIdx = fft.freqToIndex(minFreqToDraw);
	public int maxIdx = fft.freqToIndex(maxFreqToDraw);
	public float fDeltaThreshold = 20;
	public float[] maxFreqs = new float[MAX_PEAKS];
	public float[] maxVals = new float[MAX_PEAKS];
	public boolean m_bDetected = false;

	private final float[] m_noise = new float[FFT_SIZE / 2 + 1];
	private final float[] m_samples = new float[FFT_SIZE];
	private final int m_nCalibFramesTotal;
	private int m_nCalibFrames;
	private CalibratingListener m_calibListener;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

	private int m_nMinRepeats = 3;
	private int m_nBursts = 0;
	private int m_nRunFrames = 0;
	private int m_nGapFrames = 0;
	private int m_nQuietFrames = 0;

	private volatile boolean m_bRunning = true;
	private final Thread m_thread;

	public SoundEngine(Context ctx) {
		this(ctx, false);
	}

	/**
	 * Starts listening at once. With p_bCalibrate the first CALIBRATION_SECONDS measure the
	 * room's noise floor, which is then taken off every band.
	 */
	public SoundEngine(Context ctx, boolean p_bCalibrate) {
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(ctx);
		m_nSensitivity = phoneDb.loadSensitivity(m_nSensitivity);
		m_nMinRepeats = phoneDb.loadNumSnores(m_nMinRepeats);
		// The service may restore detection in a process where no screen loaded the templates.
		if (GlobalValues._matchingData == null)
			PRJFUNC.initDetectData(ctx);
		fft.window(FFT.HANN);
		m_nCalibFramesTotal = p_bCalibrate ? CALIBRATION_SECONDS * FRAMES_PER_SECOND : 0;
		m_nCalibFrames = m_nCalibFramesTotal;
		m_thread = new Thread(new Runnable() {
			public void run() {
				record();
			}
		}, TAG);
		m_thread.start();
	}

	public static int getSensitivity() {
		return m_nSensitivity;
	}

	public static void setSensitivity(int p_nSensitivity) {
		m_nSensitivity = p_nSensitivity;
	}

	public int getMinRepeats() {
		return m_nMinRepeats;
	}

	public void setMinRepeats(int p_nMinRepeats) {
		m_nMinRepeats = p_nMinRepeats;
	}

	public void setCalibratingListener(CalibratingListener p_listener) {
		m_calibListener = p_listener;
	}

	/**
	 * True while the room's noise is being recorded for calibration.
	 */
	public boolean isRecording() {
		return m_nCalibFrames > 0;
	}

	public void Terminate() {
		m_bRunning = false;
		try {
			m_thread.join(1000);
		} catch (InterruptedException e) {
		}
	}

	private void record() {
		int bufSize = Math.max(AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), FFT_SIZE * 2);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "microphone not available");
			recorder.release();
			return;
		}
		recorder.startRecording();
		short[] buf = new short[FFT_SIZE];
		int nRead = 0;
		while (m_bRunning) {
			int len = recorder.read(buf, nRead, FFT_SIZE - nRead);
			if (len < 0) {
				Log.e(TAG, "read error " + len);
				break;
			}
			nRead += len;
			if (nRead == FFT_SIZE) {
				processFrame(buf);
				nRead = 0;
			}
		}
		recorder.stop();
		recorder.release();
	}

	private void processFrame(short[] buf) {
		for (int i = 0; i < FFT_SIZE; i++)
			m_samples[i] = buf[i] / 32768f;
		fft.forward(m_samples);
		if (m_nCalibFrames > 0) {
			calibrate();
		} else {
			findPeaks();
			detect();
		}
		if (GlobalValues._equalizerView != null)
			GlobalValues._equalizerView.postInvalidate();
		if (GlobalValues._fftView != null)
			GlobalValues._fftView.postInvalidate();
	}

	/**
	 * Averages each band over the calibration frames and ticks the remaining seconds, 0 last.
	 */
	private void calibrate() {
		for (int i = 0; i < m_noise.length; i++)
			m_noise[i] += fft.getBand(i) / m_nCalibFramesTotal;
		m_nCalibFrames--;
		if (m_nCalibFrames % FRAMES_PER_SECOND == 0) {
			final int remaining = m_nCalibFrames / FRAMES_PER_SECOND;
			m_mainHandler.post(new Runnable() {
				public void run() {
					if (m_calibListener != null)
						m_calibListener.onCalibrationTick(remaining);
				}
			});
		}
	}

	private float level(int idx) {
		return Math.max(0, fft.getBand(idx) - m_noise[idx]);
	}

	/**
	 * Keeps the ten loudest local maxima, loudest first; unused places stay 0.
	 */
	private void findPeaks() {
		float[] freqs = new float[MAX_PEAKS];
		float[] vals = new float[MAX_PEAKS];
		for (int i = Math.max(minIdx, 1); i < maxIdx; i++) {
			float val = level(i);
			if (val <= 0 || val <= level(i - 1) || val < level(i + 1) || val <= vals[MAX_PEAKS - 1])
				continue;
			int k = MAX_PEAKS - 1;
			while (k > 0 && vals[k - 1] < val) {
				vals[k] = vals[k - 1];
				freqs[k] = freqs[k - 1];
				k--;
			}
			vals[k] = val;
			freqs[k] = fft.indexToFreq(i);
		}
		maxFreqs = freqs;
		maxVals = vals;
	}

	private boolean isCryingFrame() {
		if (GlobalValues._matchingData == null)
			return false;
		float threshold = fDeltaThreshold * m_nSensitivity / DEFAULT_SENSITIVITY;
		int nSignal = PRJFUNC.ConvSignalToInt(PRJFUNC.Signal.BABY_CRYING);
		float minRate = BASE_MATCH_RATE - (DELTA_MATCH_RATES == null ? 0 : DELTA_MATCH_RATES[nSignal]);
		for (DetectingData data : GlobalValues._matchingData) {
			if (data.matchRate(maxFreqs, maxVals, threshold) >= minRate)
				return true;
		}
		return false;
	}

	private void detect() {
		if (isCryingFrame()) {
			m_nRunFrames++;
			m_nGapFrames = 0;
		} else if (m_nRunFrames > 0 && ++m_nGapFrames > MAX_GAP_FRAMES) {
			if (m_nRunFrames >= MIN_BURST_FRAMES)
				onBurst();
			m_nRunFrames = 0;
			m_nGapFrames = 0;
		}
		if (m_nRunFrames == 0 && ++m_nQuietFrames > BURST_WINDOW_FRAMES) {
			m_nBursts = 0;
			m_bDetected = false;
		}
	}

	private void onBurst() {
		m_nQuietFrames = 0;
		if (++m_nBursts < m_nMinRepeats)
			return;
		m_nBursts = 0;
		m_bDetected = true;
		DETECTED_CNT++;
		PRJFUNC.DETECTED_NUMBER = DETECTED_CNT;
		PRJFUNC.DETECTED_TYPE = PRJFUNC.ConvSignalToInt(PRJFUNC.Signal.BABY_CRYING);
		BraciProService service = GlobalValues._myService;
		if (service != null)
			service.m_handler.obtainMessage(GlobalValues.COMMAND_PUSH_NOTIFICATION, PRJFUNC.DETECTED_TYPE).sendToTarget();
	}
}
