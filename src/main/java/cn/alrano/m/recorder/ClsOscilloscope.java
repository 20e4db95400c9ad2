/*
 * Start and Stop run on the caller's thread while record runs on a worker; they share only the
 * volatile isRecording flag and the thread reference. The worker uses the AudioRecord and owns the
 * file until Stop's join returns. The file gets a placeholder header first, raw sample bytes
 * during the loop, and the real header after it.
 */
package cn.alrano.m.recorder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.AudioRecord;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音：在工作线程里从 AudioRecord 读 16 位 PCM，写进录音文件夹下的 WAV 文件，
 * 同时以 baseLine 为中线把波形画到 SurfaceView 上；Stop() 结束录音并补全 WAV 头里的长度
 */
public class ClsOscilloscope {

	/** 波形中线的 y 坐标（MyHostActivity 设为 SurfaceView 高度的一半） */
	public int baseLine = 0;

	/**
	 * Volatile because Stop writes it on the caller's thread while the worker loop reads it;
	 * without that the loop might never see the change.
	 */
	private volatile boolean isRecording = false;
	private Thread thread;

	/**
	 * bufferSize is treated as a byte count: record halves it to get the number of 16-bit samples
	 * per read.
	 */
	public void Start(final AudioRecord audioRecord, final int bufferSize, final SurfaceView sfv,
			final Paint paint, String fileName) {
		final File file = new File(RecorderUtils.recordDir(), fileName);
		isRecording = true;
		thread = new Thread() {
			@Override
			public void run() {
				record(audioRecord, bufferSize, sfv, paint, file);
			}
		};
		thread.start();
	}

	/** 结束录音，等工作线程写完文件头后返回 */
	public void Stop() {
		isRecording = false;
		if (thread != null) {
			try {
				// Waits until the loop has exited and the final header has been written and the
				// file closed.
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt status; Stop then returns without waiting for the worker
				// to finish.
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	private void record(AudioRecord audioRecord, int bufferSize, SurfaceView sfv, Paint paint, File file) {
		int channels = audioRecord.getChannelCount();
		int rate = audioRecord.getSampleRate();
		// Byte size halved into samples, at least one; e.g. 4096 bytes gives 2048 shorts and a
		// 4096-byte output array, enough for a full read.
		short[] buffer = new short[Math.max(bufferSize / 2, 1)];
		byte[] bytes = new byte[buffer.length * 2];
		RandomAccessFile out = null;
		try {
			file.getParentFile().mkdirs();
			out = new RandomAccessFile(file, "rw");
			// Truncates any older file of the same name so no stale bytes remain after the new
			// data.
			out.setLength(0);
			out.write(wavHeader(rate, channels, 0)); // 数据长度先写 0，结束时补上
			audioRecord.startRecording();
			long dataLength = 0;
			while (isRecording) {
				int n = audioRecord.read(buffer, 0, buffer.length);
				// A zero or negative count (nothing read or an error code) writes and draws
				// nothing and loops again.
				if (n <= 0) continue;
				for (int i = 0; i < n; i++) {
					// Low byte first, as WAV data is little-endian: sample 0x1234 becomes 0x34
					// then 0x12.
					bytes[2 * i] = (byte) buffer[i];
					bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
				}
				out.write(bytes, 0, 2 * n);
				dataLength += 2 * n;
				draw(sfv, paint, buffer, n);
			}
			// Rewinds and overwrites the placeholder header with the final length; the audio bytes
			// after it stay as written.
			out.seek(0);
			out.write(wavHeader(rate, channels, dataLength));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Stops the recorder only if it is recording, e.g. not when opening the file failed
			// before startRecording.
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 把这一段采样均匀取点连成折线，振幅按 baseLine 缩放 */
	private void draw(SurfaceView sfv, Paint paint, short[] buffer, int n) {
		SurfaceHolder holder = sfv.getHolder();
		if (holder.getSurface() == null || !holder.getSurface().isValid()) return; // 还没有可画的 surface
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) return;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		int width = canvas.getWidth();
		// Samples per pixel: 2048 samples on a 1024-px canvas give 2.0, so pixel x reads sample
		// 2x; Math.max keeps a zero width from dividing by zero.
		float step = (float) n / Math.max(width, 1);
		float lastY = baseLine;
		for (int x = 0; x < width; x++) {
			// Scales the sample around baseLine: 32767 maps near 0 (top), 0 to baseLine, -32768 to
			// 2 * baseLine; Math.min keeps the index below n.
			float y = baseLine - buffer[Math.min((int) (x * step), n - 1)] * baseLine / 32768f;
			// Each segment joins the previous point to this one; the first starts from baseLine at
			// x = -1.
			canvas.drawLine(x - 1, lastY, x, y, paint);
			lastY = y;
		}
		holder.unlockCanvasAndPost(canvas);
	}

	/** 44 字节的 PCM WAV 头：RIFF 长度 = 36 + 数据长度 */
	private static byte[] wavHeader(int rate, int channels, long dataLength) {
		// Bytes per second for 16-bit samples, e.g. 44100 Hz mono gives 88200.
		int byteRate = rate * channels * 2;
		byte[] h = new byte[44];
		putAscii(h, 0, "RIFF");
		// The RIFF size leaves out the 8-byte RIFF tag and size field, hence 36 + data.
		putInt(h, 4, (int) (36 + dataLength));
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		putInt(h, 16, 16); // fmt 块长度
		putShort(h, 20, 1); // PCM
		putShort(h, 22, channels);
		putInt(h, 24, rate);
		putInt(h, 28, byteRate);
		putShort(h, 32, channels * 2); // 每帧字节数
		putShort(h, 34, 16); // 位深
		putAscii(h, 36, "data");
		putInt(h, 40, (int) dataLength);
		return h;
	}

	private static void putAscii(byte[] b, int off, String s) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) s.charAt(i);
	}

	private static void putInt(byte[] b, int off, int v) {
		// Little-endian: v = 0x11223344 is written as 44 33 22 11.
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
