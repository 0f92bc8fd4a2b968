// Stand-in for the LAME demo's MP3Recorder (com.kubility.demo, not served): the microphone. There is no
// microphone: the recording is silence, written on stop as MPEG Layer III frames as long as the time held.
package com.kubility.demo;

import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class MP3Recorder {
	/** 各 MPEG 版本（1、2、2.5）可用的采样率，按帧头的采样率序号排列 */
	private static final int[] RATES = { 44100, 48000, 32000, 22050, 24000, 16000, 11025, 12000, 8000 };
	private static final int[] VERSION_BITS = { 3, 2, 0 };

	private final String filePath;
	private final int index;
	private boolean recording;
	private long startTime;

	public MP3Recorder(String filePath, int sampleRate) {
		int i = 0;
		while (i < RATES.length && RATES[i] != sampleRate)
			i++;
		if (i == RATES.length)
			throw new IllegalArgumentException("no MP3 sample rate: " + sampleRate);
		this.filePath = filePath;
		this.index = i;
	}

	public void start() {
		startTime = SystemClock.elapsedRealtime();
		recording = true;
	}

	/** 停止录音，写出与录音时长相同的静音帧（至少一帧）；未在录音时不做任何事 */
	public void stop() {
		if (!recording)
			return;
		recording = false;
		long millis = SystemClock.elapsedRealtime() - startTime;
		int version = index / 3, rate = RATES[index];
		int samplesPerFrame = version == 0 ? 1152 : 576;
		int bitrate = version == 0 ? 32000 : 8000; // 码率序号 1：该版本最低码率
		byte[] frame = new byte[(version == 0 ? 144 : 72) * bitrate / rate];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) (0xE0 | VERSION_BITS[version] << 3 | 1 << 1 | 1); // Layer III，无 CRC
		frame[2] = (byte) (1 << 4 | (index % 3) << 2); // 无填充
		frame[3] = (byte) 0xC0; // 单声道
		// 其余（边信息与主数据）全为 0：没有哈夫曼数据，解码为静音
		long frames = Math.max(1, millis * rate / 1000 / samplesPerFrame);
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				for (long n = 0; n < frames; n++)
					out.write(frame);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
