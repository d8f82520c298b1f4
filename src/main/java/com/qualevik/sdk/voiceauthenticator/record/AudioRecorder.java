/*
 * Records mono 16-bit PCM from the microphone on a background thread and turns the capture into
 * WAV bytes. startRecording arms a timeout timer, creates the AudioRecord and starts a thread
 * running run. That thread reads chunks into recordedBuffers, updating the byte count and the
 * latest chunk's RMS level, until stopRequested is set. stopRecording sets the flag and joins the
 * thread; the timer also calls it, then posts the listener's onTimeout to the main thread.
 */
package com.qualevik.sdk.voiceauthenticator.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.content.PermissionChecker;

public class AudioRecorder implements Runnable
{
	public static short channelCount = 1;

	private int rmsLevel;
	private int bufferSize;
	private static short bitsPerSample = 16;
	private AudioRecord recorder = null;
	/**
	 * Volatile because it is written by the caller or the timer thread and read by the recording
	 * loop.
	 */
	private volatile boolean stopRequested = false;
	private Thread recordingThread = null;
	private Timer timeoutTimer = new Timer();

	public static int defaultSampleRate = 16000;

	/**
	 * A buffer size for callers that have no recorder to ask.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 2048;

	private int sampleRate = defaultSampleRate;

	private Context context;

	private ArrayList<short[]> recordedBuffers = new ArrayList<short[]>();

	/**
	 * Counts bytes, two per 16-bit sample, and becomes the data-chunk size in the WAV header.
	 */
	private int recordedBytes = 0;

	public AudioRecorder(Context context)
	{
		this.context = context;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	/**
	 * The size of the read buffer of the last recording, in samples (0 before the first one).
	 */
	public int getBufferSize()
	{
		return bufferSize;
	}

	/**
	 * The length of the audio recorded so far, in milliseconds.
	 */
	public int getDuration()
	{
		// Bytes are halved to samples, then scaled to milliseconds: 32000 bytes at 16000 Hz is
		// 16000 samples, or 1000 ms. Multiplying by 1000L keeps the product in a long.
		return (int) (recordedBytes / 2 * 1000L / getSampleRate());
	}

	public byte[] toWavBytes()
	{
		byte[] result = null;
		// Returns null when nothing has been recorded or when writing fails.
		if (recordedBuffers.size() > 0) {
			try {
				// header is 44 bytes in size.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream writer = new DataOutputStream(bytes);
				writer.writeBytes("RIFF");
				// DataOutputStream writes big-endian, so each header field is byte-reversed into
				// the little-endian order WAV uses. The RIFF size is the data size plus the 36
				// header bytes that follow this field.
				writer.writeInt(Integer.reverseBytes(36 + recordedBytes));
				writer.writeBytes("WAVE");
				writer.writeBytes("fmt ");
				writer.writeInt(Integer.reverseBytes(16));
				writer.writeShort(Short.reverseBytes((short) 1)); // audio format pcm
				writer.writeShort(Short.reverseBytes(channelCount));
				writer.writeInt(Integer.reverseBytes(getSampleRate()));
				// Byte rate: at 16000 Hz, 16 bits and 1 channel, 16000*16*1/8 = 32000 bytes per
				// second; the block align below is 1*16/8 = 2.
				writer.writeInt(Integer.reverseBytes(getSampleRate() * bitsPerSample * channelCount / 8));
				writer.writeShort(Short.reverseBytes((short) (channelCount * bitsPerSample / 8)));// block align
				writer.writeShort(Short.reverseBytes(bitsPerSample));
				writer.writeBytes("data");
				writer.writeInt(Integer.reverseBytes(recordedBytes));

				for (int i = 0; i < recordedBuffers.size(); i++) {
					short[] buffer = recordedBuffers.get(i);
					for (int j = 0; j < buffer.length; j++) {
						writer.writeShort(Short.reverseBytes(buffer[j]));
					}
				}
				writer.close();
				result = bytes.toByteArray();
			} catch (Exception ex) {
				Log.e(AudioRecorder.class.getSimpleName(), ex.getMessage());
			}
		}

		return result;
	}

	public boolean isRecording()
	{
		return recorder != null && !stopRequested;
	}

	public void stopRecording()
	{
		// A second call returns at once, so both the timer and a caller can stop recording without
		// joining twice.
		if(stopRequested)
		{
			return;
		}

		if(timeoutTimer != null)
		{
			timeoutTimer.cancel();
		}

		stopRequested = true;
		try
		{
			if(recordingThread != null)
			{
				// Waits for the loop to see the flag, so the recorded buffers are complete once
				// this returns.
				recordingThread.join();
			}
		}
		catch(Exception ex)
		{
			Log.e(AudioRecorder.class.getSimpleName(), ex.getMessage());
		}
		recordingThread = null;

		// record stopped in thread
		recorder = null;
	}

	@Override
	public void run()
	{
		// Clearing here drops any earlier recording, so each start begins with an empty capture.
		recordedBuffers.clear();
		recordedBytes = 0;
		try
		{
			short[] buffer = new short[bufferSize];
			int samplesRead;
			recorder.startRecording();
			while (!stopRequested)
			{
				samplesRead = recorder.read(buffer, 0, buffer.length);
				if(samplesRead > 0)
				{
					short[] recorded = new short[samplesRead];
					System.arraycopy(buffer, 0, recorded, 0, samplesRead);
					rmsLevel = computeRms(recorded);
					recordedBuffers.add(recorded);
					recordedBytes += (samplesRead * 2);
				}
			}
			recorder.release();
		}
		catch(Exception ex)
		{
			Log.e(AudioRecorder.class.getSimpleName(), ex.getMessage());
		}
		finally
		{
			if(recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			{
				recorder.stop();
				recorder.release();
			}
		}
	}

	public int getRmsLevel()
	{
		return rmsLevel;
	}

	private int computeRms(short[] audio)
	{
		if (audio == null || audio.length == 0)
		{
			return 0;
		}
		// Removes the mean before squaring, so a constant offset does not count as level. Example:
		// {0, 4} has mean 2, deviations -2 and 2, a mean square of 4 and a result of 2; adding 0.5
		// before truncation rounds to the nearest integer.
		double average = 0;
		double sqrSum = 0;
		for (int i = 0; i < audio.length; i++)
		{
			average += (double)audio[i];
		}
		average = average / audio.length;

		for (int i = 0; i < audio.length; i++)
		{
			double a = audio[i] - average;
			sqrSum += Math.pow(a, 2);
		}

		double temp = sqrSum / audio.length;

		return (int) (Math.pow(temp, 0.5) + 0.5);
	}

	/**
	 * Cancels any earlier timer and arms a new one before starting capture. Returns false on
	 * missing permission, failed initialisation or an exception; a recorder that fails to
	 * initialise is released and its timer cancelled, in the other cases the timer stays armed.
	 */
	public boolean startRecording(long timeoutMs, final AudioTimeoutListener listener)
	{
		if(timeoutTimer != null)
		{
			timeoutTimer.cancel();
		}

		// A fresh Timer is needed because a cancelled one cannot schedule new tasks.
		timeoutTimer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				stopRecording();
				if(listener != null)
				{
					// onTimeout is posted to the main looper, so the listener runs on the UI
					// thread after stopRecording has joined the recording thread.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					Runnable listenerThread = new Runnable() {
						@Override
						public void run() {
							listener.onTimeout();
						}
					};
					mainHandler.post(listenerThread);
				}
			}
		};
		timeoutTimer.schedule(task, timeoutMs);

		try
		{
			bufferSize = AudioRecord.getMinBufferSize(getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			int permissionState = PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
			if (permissionState == PackageManager.PERMISSION_GRANTED)
			{
				if ((recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize))
						.getState() != AudioRecord.STATE_INITIALIZED)
				{
					recorder.release();
					recorder = null;
					timeoutTimer.cancel();
					return false;
				}

				// Cleared before the thread starts, so a stop requested before run begins holds.
				stopRequested = false;
				recordingThread = new Thread(this);
				recordingThread.start();
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception ex)
		{
			Log.e(AudioRecorder.class.getSimpleName(), ex.getMessage());
			return false;
		}
	}
}
