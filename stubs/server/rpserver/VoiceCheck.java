package rpserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The server-side check of the voice authenticator's samples: on registration it enrols the user's samples as a
 * voiceprint, the mean cepstrum (mel-frequency cepstral coefficients) of the speech in them; on authentication it
 * compares the one sample with it. The samples come in the capture's "capture.data": deflated JSON {formatID,
 * samples} of base64 WAV recordings, which are wrapped in Ogg pages when formatID is "ogg".
 */
final class VoiceCheck implements AdosCheck {

    private static final int SAMPLES = 3;
    private static final int FRAME = 512;
    private static final int BANDS = 24;
    private static final int CEPS = 12;
    /** The largest cepstral distance of a sample to the voiceprint that still matches. */
    private static final double MAX_DISTANCE = 4.0;

    private final Map<String, double[]> voiceprints = new ConcurrentHashMap<>();

    @Override
    public Answer check(String email, boolean registration, JsonObject extensions) {
        List<double[]> cepstra = new ArrayList<>();
        try {
            JsonObject data = JsonParser.parseString(new String(inflate(Base64.getDecoder().decode(
                    extensions.get("capture.data").getAsString())), StandardCharsets.UTF_8)).getAsJsonObject();
            boolean ogg = "ogg".equals(data.get("formatID").getAsString());
            for (JsonElement sample : data.getAsJsonArray("samples")) {
                byte[] audio = Base64.getDecoder().decode(sample.getAsString());
                cepstra.add(meanCepstrum(ogg ? unpackOgg(audio) : audio));
            }
        } catch (RuntimeException | DataFormatException e) {
            return new Answer(Uaf.FAILED, "The voice samples cannot be read: " + e.getMessage());
        }
        if (registration) {
            if (cepstra.size() < SAMPLES) {
                return new Answer(Uaf.FAILED, "An enrolment needs " + SAMPLES + " voice samples.");
            }
            double[] voiceprint = new double[CEPS];
            for (double[] cepstrum : cepstra) {
                for (int c = 0; c < CEPS; c++) {
                    voiceprint[c] += cepstrum[c] / cepstra.size();
                }
            }
            voiceprints.put(email, voiceprint);
            return new Answer(Uaf.OK, "The voice is enrolled.");
        }
        double[] voiceprint = voiceprints.get(email);
        if (voiceprint == null || cepstra.size() != 1) {
            return new Answer(Uaf.FAILED, voiceprint == null ? "No voice is enrolled for this user."
                    : "A verification takes one voice sample.");
        }
        double distance = 0;
        for (int c = 0; c < CEPS; c++) {
            distance += Math.pow(voiceprint[c] - cepstra.get(0)[c], 2);
        }
        return Math.sqrt(distance) <= MAX_DISTANCE ? new Answer(Uaf.OK, "The voice is verified.")
                : new Answer(Uaf.REFUSED, "The voice does not match the enrolled one.");
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && inflater.needsInput()) {
                throw new DataFormatException("truncated");
            }
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** The audio bytes of the device's Ogg stream: the packets after its "pcm16le" header page, checksums checked. */
    private static byte[] unpackOgg(byte[] ogg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 0, page = 0; at < ogg.length; page++) {
            if (ogg.length - at < 27 || !new String(ogg, at, 4, StandardCharsets.US_ASCII).equals("OggS")) {
                throw new IllegalArgumentException("not an Ogg stream");
            }
            int segments = ogg[at + 26] & 0xff;
            int length = 0;
            for (int i = 0; i < segments; i++) {
                length += ogg[at + 27 + i] & 0xff;
            }
            byte[] bytes = Arrays.copyOfRange(ogg, at, at + 27 + segments + length);
            int stored = ByteBuffer.wrap(bytes, 22, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            Arrays.fill(bytes, 22, 26, (byte) 0);
            int crc = 0;
            for (byte b : bytes) {
                crc ^= (b & 0xff) << 24;
                for (int bit = 0; bit < 8; bit++) {
                    crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
                }
            }
            if (crc != stored) {
                throw new IllegalArgumentException("a damaged Ogg page");
            }
            if (page == 0 && !new String(bytes, 27 + segments, Math.min(7, length), StandardCharsets.US_ASCII)
                    .equals("pcm16le")) {
                throw new IllegalArgumentException("not a PCM Ogg stream");
            } else if (page > 0) {
                out.write(bytes, 27 + segments, length);
            }
            at += bytes.length;
        }
        return out.toByteArray();
    }

    /** The mean cepstrum of the speech frames (those well above the background level) of a 16-bit PCM WAV file. */
    private static double[] meanCepstrum(byte[] wav) {
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            throw new IllegalArgumentException("not a WAV file");
        }
        int channels = 0, rate = 0;
        double[] x = null;
        for (int at = 12; at + 8 <= wav.length; at += 8 + ((in.getInt(at + 4) + 1) & ~1)) {
            String chunk = new String(wav, at, 4, StandardCharsets.US_ASCII);
            if (chunk.equals("fmt ")) {
                if (in.getShort(at + 8) != 1 || in.getShort(at + 22) != 16) {
                    throw new IllegalArgumentException("not 16-bit PCM");
                }
                channels = in.getShort(at + 10);
                rate = in.getInt(at + 12);
            } else if (chunk.equals("data") && channels > 0) {
                int frames = Math.min(in.getInt(at + 4), wav.length - at - 8) / 2 / channels;
                x = new double[frames];
                for (int i = 0; i < frames; i++) {
                    for (int c = 0; c < channels; c++) {
                        x[i] += in.getShort(at + 8 + 2 * (i * channels + c)) / 32768.0 / channels;
                    }
                }
            }
        }
        if (x == null) {
            throw new IllegalArgumentException("no audio in the WAV file");
        }
        int count = x.length >= FRAME ? (x.length - FRAME) / (FRAME / 2) + 1 : 0;
        double[] db = new double[count];
        for (int f = 0; f < count; f++) {
            double power = 0;
            for (int i = 0; i < FRAME; i++) {
                power += x[f * FRAME / 2 + i] * x[f * FRAME / 2 + i];
            }
            db[f] = 10 * Math.log10(power / FRAME + 1e-12);
        }
        double[] sorted = db.clone();
        Arrays.sort(sorted);
        double noise = count > 0 ? sorted[count / 10] : 0, level = count > 0 ? sorted[count * 9 / 10] : 0;
        double gate = Math.max(noise + 6, (noise + level) / 2);
        double[] mean = new double[CEPS];
        int speech = 0;
        for (int f = 0; f < count; f++) {
            if (db[f] > gate) {
                double[] cepstrum = cepstrum(x, f * FRAME / 2, rate);
                for (int c = 0; c < CEPS; c++) {
                    mean[c] += cepstrum[c];
                }
                speech++;
            }
        }
        if (speech == 0) {
            throw new IllegalArgumentException("a sample holds no speech");
        }
        for (int c = 0; c < CEPS; c++) {
            mean[c] /= speech;
        }
        return mean;
    }

    /** c1..c12 of one frame: log energies of mel bands from 100 Hz to half the rate, turned by a DCT. */
    private static double[] cepstrum(double[] x, int from, int rate) {
        double[] re = new double[FRAME], im = new double[FRAME];
        for (int i = 0; i < FRAME; i++) {
            re[i] = x[from + i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FRAME - 1)));
        }
        for (int i = 1, j = 0; i < FRAME; i++) {
            int bit = FRAME >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
            }
        }
        for (int len = 2; len <= FRAME; len <<= 1) {
            for (int i = 0; i < FRAME; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(-2 * Math.PI * k / len), wi = Math.sin(-2 * Math.PI * k / len);
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
        double low = mel(100), high = mel(rate / 2.0);
        double[] edge = new double[BANDS + 2], band = new double[BANDS], ceps = new double[CEPS];
        for (int b = 0; b < BANDS + 2; b++) {
            edge[b] = 700 * (Math.pow(10, (low + (high - low) * b / (BANDS + 1)) / 2595) - 1);
        }
        for (int b = 0; b < BANDS; b++) {
            double energy = 1e-10;
            for (int k = 1; k < FRAME / 2; k++) {
                double hz = (double) k * rate / FRAME;
                double weight = hz > edge[b] && hz <= edge[b + 1] ? (hz - edge[b]) / (edge[b + 1] - edge[b])
                        : hz > edge[b + 1] && hz < edge[b + 2] ? (edge[b + 2] - hz) / (edge[b + 2] - edge[b + 1]) : 0;
                energy += weight * (re[k] * re[k] + im[k] * im[k]);
            }
            band[b] = Math.log(energy);
        }
        for (int c = 0; c < CEPS; c++) {
            for (int b = 0; b < BANDS; b++) {
                ceps[c] += band[b] * Math.cos(Math.PI * (c + 1) * (b + 0.5) / BANDS);
            }
        }
        return ceps;
    }

    private static double mel(double hz) {
        return 2595 * Math.log10(1 + hz / 700);
    }
}
