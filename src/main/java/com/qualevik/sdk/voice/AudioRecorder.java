/*
 * Captures mono 16-bit PCM audio from the microphone on a background thread, keeps it in memory as
 * a list of sample chunks, and turns those chunks into a WAV byte array on request. start builds
 * the AudioRecord and launches AudioRecorderThread, which reads while the recording flag is set;
 * stop clears that flag and joins the thread. The thread and the position callbacks share the data
 * list, byte count, start time and duration with the public getters. An optional listener receives
 * level changes, time ticks, timeout stops and errors.
 */
package com.qualevik.sdk.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AudioRecorder {

    private static short CHANNELS = 1;
    private static short BITS_PER_SAMPLE = 16;
    /**
     * Position notification period in frames; at the default 16000 Hz the first tick comes after
     * 160 frames, i.e. 10 ms.
     */
    private static short NOTIFICATION_PERIOD = 160;

    private int sampleRate;

    private AudioRecord recorder = null;
    private boolean recording = false;
    private Thread thread = null;
    /**
     * Maximum recording length in seconds; start only sets a timeout marker when this is above
     * zero, so the default -1 means no limit.
     */
    private int seconds = -1;
    private int bufferSize;
    private IAudioRecorderListener listener;

    /**
     * Each entry holds exactly the samples returned by one successful read, so chunks can differ
     * in length.
     */
    private ArrayList<short[]> data = new ArrayList<>();
    /**
     * Size of the WAV data chunk in bytes, two per sample; it is reset at the start of each
     * recording.
     */
    private int numberOfBytes = 0;

    private double startTime = 0;
    private double duration = 0;

    public AudioRecorder() {
        this(null, 16000);
    }

    public AudioRecorder(IAudioRecorderListener listener) {
        this(listener, 16000);
    }

    public AudioRecorder(int sampleRate) {
        this(null, sampleRate);
    }

    public AudioRecorder(IAudioRecorderListener listener, int sampleRate) {
        this.sampleRate = sampleRate;
        this.listener = listener;
    }


    public double getDuration() {
        // While the recorder is capturing, the elapsed time is recomputed; otherwise the last
        // value stored by a tick or by the recording thread is returned. startTime is a double, so
        // the result keeps fractions, e.g. 2500 ms gives 2.5.
        if ( recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ) {
            duration = ( System.currentTimeMillis() - startTime ) / 1000;
        }
        return duration;
    }

    private AudioRecord.OnRecordPositionUpdateListener updateListener = new AudioRecord.OnRecordPositionUpdateListener() {

        @Override
        public void onMarkerReached(AudioRecord recorder) {
            // Fires when the marker set in start is reached, so a max-duration recording ends here
            // before the listener is told it timed out.
            stop();
            if ( listener != null ) {
                listener.onAudioStoppedOnTimeout();
            }
        }

        @Override
        public void onPeriodicNotification(AudioRecord recorder) {

            if ( recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING ) {
                return;
            }

            // Each notification adds 160 frames to the period, so successive ticks come after 160,
            // 320, 480 frames and so on.
            recorder.setPositionNotificationPeriod(recorder.getPositionNotificationPeriod() + NOTIFICATION_PERIOD);

            duration = ( System.currentTimeMillis() - startTime ) / 1000;

            if ( listener != null ) {
                listener.onRecordingTimeTick(duration);
            }
        }
    };

    /**
     * Returns null when nothing has been recorded or when writing fails. Otherwise it returns a
     * 44-byte header followed by the samples.
     */
    public byte[] getWavData() {
        if ( data.size() > 0 ) {
            try {
                // header
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                byteArrayOutputStream.write("RIFF".getBytes());
                // Multi-byte WAV fields are little-endian, while ByteBuffer writes big-endian,
                // hence reverseBytes. The RIFF size is the data length plus the 36 header bytes
                // that follow this field.
                byte[] size = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(numberOfBytes + 36)).array();
                byteArrayOutputStream.write(size);
                byteArrayOutputStream.write("WAVE".getBytes());
                byteArrayOutputStream.write("fmt ".getBytes());

                size = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(16)).array();
                byteArrayOutputStream.write(size); // header size === 16

                byte[] format = ByteBuffer.allocate(2).putShort(Short.reverseBytes((short) 1)).array();
                byteArrayOutputStream.write(format); // format === 1

                byte[] noOfChannels = ByteBuffer.allocate(2).putShort(Short.reverseBytes(CHANNELS)).array();
                byteArrayOutputStream.write(noOfChannels);

                byte[] sampleRateByte = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(sampleRate)).array();
                byteArrayOutputStream.write(sampleRateByte);

                // For 16000 Hz mono 16-bit this gives 16000 * 16 * 1 / 8 = 32000 bytes per second.
                int byteRate = sampleRate * BITS_PER_SAMPLE * CHANNELS / 8;
                byte[] byteRateByte = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(byteRate)).array();
                byteArrayOutputStream.write(byteRateByte);

                // Bytes per sample frame: 16 * 1 / 8 = 2.
                short blockAlign = (short) (BITS_PER_SAMPLE * CHANNELS / 8);
                byte[] blockAlignByte = ByteBuffer.allocate(2).putShort(Short.reverseBytes(blockAlign)).array();
                byteArrayOutputStream.write(blockAlignByte);

                byte[] bitsPerSampleByte = ByteBuffer.allocate(2).putShort(Short.reverseBytes(BITS_PER_SAMPLE)).array();
                byteArrayOutputStream.write(bitsPerSampleByte);

                byteArrayOutputStream.write("data".getBytes());

                byte[] numberOfBytesByte = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(numberOfBytes)).array();
                byteArrayOutputStream.write(numberOfBytesByte);

                // data
                for (int i = 0; i < data.size(); i++) {
                    short[] dataArray = data.get(i);
                    for ( int sampleIndex=0; sampleIndex < dataArray.length; sampleIndex++ ) {
                        // Each sample is written as two little-endian bytes, matching the 2-byte
                        // block align declared above.
                        byte[] dataByte = ByteBuffer.allocate(2).putShort(Short.reverseBytes(dataArray[sampleIndex])).array();
                        byteArrayOutputStream.write(dataByte);
                    }
                }

                byteArrayOutputStream.close();

                return byteArrayOutputStream.toByteArray();

            } catch ( Exception exception ) {
                Log.e( getClass().getSimpleName(), exception.getMessage() );
                if ( listener != null ) {
                    listener.onError(exception);
                }
            }
        }
        return null;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setMaxDuration(int seconds) {
        this.seconds = seconds;
    }

    public boolean start() {

        // The flag is raised before the thread starts so that its read loop runs at once; every
        // failure path below lowers it again.
        recording = true;

        try {
            // Initialize recorder

            bufferSize = AudioRecord.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);

            // Position callbacks, including the timeout marker, are installed only when a listener
            // exists, so without one setMaxDuration has no effect.
            if ( listener != null ) {
                recorder.setRecordPositionUpdateListener(updateListener);
                recorder.setPositionNotificationPeriod(NOTIFICATION_PERIOD);
                if ( seconds > 0 ) {
                    // The marker is in frames, e.g. 10 seconds at 16000 Hz is 160000 frames.
                    recorder.setNotificationMarkerPosition(seconds * sampleRate);
                }
            }

            boolean initialised = ( recorder.getState() == AudioRecord.STATE_INITIALIZED );
            if (initialised) {
                // Create and run recording thread
                thread = new Thread(new AudioRecorderThread());
                thread.start();
                return true;
            }
            else {
                recorder.release();
                recording = false;
                return false;
            }

        } catch ( Exception exception ) {
            Log.e( getClass().getSimpleName(), exception.getMessage() );
            recording = false;
            if (listener != null) {
                listener.onError(exception);
            }
        }

        return false;
    }

    public void stop() {
        // Returns at once if no recording is active, so repeated calls are harmless.
        if (!recording) return;

        recording = false;

        try {
            // Waiting here lets the thread leave its loop and release the recorder before stop
            // returns; after that, data holds the complete recording.
            if (thread != null) thread.join();
        }
        catch (Exception exception) {
            Log.e(getClass().getSimpleName(), exception.getMessage());
            if ( listener != null ) {
                listener.onError(exception);
            }
        }

        thread = null;

    }

    class AudioRecorderThread implements Runnable {

        @Override
        public void run() {

            // A new recording replaces the samples and byte count from the previous one.
            data.clear();
            numberOfBytes = 0;
            short maxAmplitude = 0;
            // Starting at -1 makes the first chunk's peak differ from the stored value, so the
            // listener always gets an initial level.
            short currentAmplitude = -1;

            try {
                // Read buffer
                short[] audioData = new short[bufferSize];

                // Start recording
                recorder.startRecording();

                // Read audio until stopped
                startTime = System.currentTimeMillis();
                while(recording) {
                    int count = recorder.read(audioData, 0, bufferSize);
                    if ( count > 0 ) {
                        // Copy into list
                        short[] copy = new short[count];
                        System.arraycopy(audioData, 0, copy, 0, count);
                        data.add(copy);
                        // For example, 1024 samples add 1024 * 16 / 8 = 2048 bytes.
                        numberOfBytes += ( count * BITS_PER_SAMPLE ) / 8;
                        if ( listener != null ) {
                            maxAmplitude = 0;
                            for ( int index=0; index<count; index++ ) {
                                // The peak is the largest absolute sample in this chunk, and the
                                // listener hears of it only when it differs from the previous
                                // chunk's peak.
                                if( Math.abs(audioData[index]) > maxAmplitude ){
                                    maxAmplitude = (short)Math.abs(audioData[index]);
                                }
                            }
                            if ( maxAmplitude != currentAmplitude ) {
                                listener.onLevelChanged(maxAmplitude);
                            }
                            currentAmplitude = maxAmplitude;
                        }
                    }
                }

                // Completed processing
                recorder.release();

            }
            catch (Exception exception) {
                Log.e( getClass().getSimpleName(), exception.getMessage() );
                recorder.release();
                if ( listener != null ) {
                    listener.onError(exception);
                }
            }
            finally {
                // Duration is recorded whether the loop ended normally or by an exception, so
                // getDuration still reports a value after stopping.
                duration = ( System.currentTimeMillis() - startTime ) / 1000;
                if ( recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ) {
                    recorder.stop();
                    recorder.release();
                }
            }
        }
    }

}
