package com.evvinor.baby.engine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * One detection template: the peak frequencies (Hz) of a sound's frame. A DetectN.dat file holds
 * an int count followed by that many floats (big-endian).
 */
public class DetectingData {
	private static final float MIN_TOLERANCE_HZ = 30;
	private static final float TOLERANCE_RATE = 0.03f;

	public float[] m_freqs;

	public static DetectingData load(File p_file) {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(p_file));
			DetectingData data = new DetectingData();
			data.m_freqs = new float[in.readInt()];
			for (int i = 0; i < data.m_freqs.length; i++)
				data.m_freqs[i] = in.readFloat();
			in.close();
			return data.m_freqs.length > 0 ? data : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Share of the template's frequencies met by a peak louder than p_fThreshold within the
	 * tolerance (3 %, at least 30 Hz).
	 */
	public float matchRate(float[] p_peakFreqs, float[] p_peakVals, float p_fThreshold) {
		int nMatched = 0;
		for (float freq : m_freqs) {
			float tolerance = Math.max(MIN_TOLERANCE_HZ, freq * TOLERANCE_RATE);
			for (int k = 0; k < p_peakFreqs.length; k++) {
				if (p_peakVals[k] > p_fThreshold && Math.abs(p_peakFreqs[k] - freq) <= tolerance) {
					nMatched++;
					break;
				}
			}
		}
		return (float) nMatched / m_freqs.length;
	}
}
