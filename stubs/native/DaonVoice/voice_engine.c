/*
 * Stand-in for the native voice engine that com.qualevik.sdk.voice's engine class loads (the engine itself cannot
 * be had). It works on the audio it is given, read with libsndfile: the quality figures come from the levels of the
 * recording's frames, an enrolment template is the mean cepstrum (mel-frequency cepstral coefficients) of the
 * speech in the samples, and a verification scores the distance of a recording's mean cepstrum to the template.
 * It carries no language or phrase models: it knows no phrase texts and checks no words, only that an utterance
 * is present. Thresholds are one per engine, whatever the language, phrase and frequency.
 */
#include <jni.h>
#include <math.h>
#include <sndfile.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PI 3.14159265358979323846
#define FRAME 512            /* analysis frame, in samples */
#define HOP (FRAME / 2)
#define BANDS 24             /* mel bands */
#define CEPS 12              /* cepstral coefficients kept (c1..c12) */
#define ENROL_SAMPLES 3      /* samples an enrolment needs */
#define SCORE_SCALE 8.0      /* cepstral distance at which the score falls to 1/e */

enum {
    PASS = 0, TOO_SOFT = 1, TOO_NOISY = 2, TOO_SHORT = 4, TOO_LOUD = 5, CORRUPTED = 6, EMPTY = 7,
    WRONG_UTTERANCE = 8, MULTIPLE_FREQUENCIES = 102, UNKNOWN_UTTERANCE_MODEL = 103, INVALID_TEMPLATE = 107,
    INCORRECT_PARAMETERS = 1000, NOT_INITIALIZED = 1002
};

typedef struct {
    float verify_threshold;
    float replay_threshold;
    int frequency;
} engine;

/* What the analysis of one recording gives. */
typedef struct {
    int rate;
    long frames;
    double duration;      /* seconds of speech */
    double level;         /* dBFS of the loud frames */
    double noise;         /* dBFS of the background */
    double clipped;       /* per cent of samples at full scale */
    double ratio;         /* share of the frames that hold speech */
    int speech;           /* frames that hold speech */
    double ceps[CEPS];    /* mean cepstrum of the speech frames */
} analysis;

/* ------------------------------------------------------------------------------------ reading audio (libsndfile) */

typedef struct {
    const unsigned char *data;
    sf_count_t size, pos;
} memfile;

static sf_count_t mem_length(void *user) {
    return ((memfile *) user)->size;
}

static sf_count_t mem_seek(sf_count_t offset, int whence, void *user) {
    memfile *m = user;
    sf_count_t pos = whence == SEEK_SET ? offset : whence == SEEK_CUR ? m->pos + offset : m->size + offset;
    if (pos < 0 || pos > m->size) {
        return -1;
    }
    return m->pos = pos;
}

static sf_count_t mem_read(void *out, sf_count_t count, void *user) {
    memfile *m = user;
    if (count > m->size - m->pos) {
        count = m->size - m->pos;
    }
    memcpy(out, m->data + m->pos, count);
    m->pos += count;
    return count;
}

static sf_count_t mem_write(const void *in, sf_count_t count, void *user) {
    return 0;
}

static sf_count_t mem_tell(void *user) {
    return ((memfile *) user)->pos;
}

/* Reads a sound file held in memory as mono samples in [-1, 1]; -1 when it is not one libsndfile can read. */
static long read_mono(const unsigned char *data, long size, float **out, int *rate) {
    SF_VIRTUAL_IO io = {mem_length, mem_seek, mem_read, mem_write, mem_tell};
    memfile m = {data, size, 0};
    SF_INFO info;
    memset(&info, 0, sizeof info);
    SNDFILE *file = sf_open_virtual(&io, SFM_READ, &info, &m);
    if (file == NULL) {
        return -1;
    }
    long frames = info.frames > 0 ? (long) info.frames : 0;
    float *mono = malloc(sizeof(float) * (frames + 1));
    float *all = malloc(sizeof(float) * (frames + 1) * info.channels);
    frames = frames > 0 ? (long) sf_readf_float(file, all, frames) : 0;
    for (long i = 0; i < frames; i++) {
        double sum = 0;
        for (int c = 0; c < info.channels; c++) {
            sum += all[i * info.channels + c];
        }
        mono[i] = (float) (sum / info.channels);
    }
    free(all);
    sf_close(file);
    *out = mono;
    *rate = info.samplerate;
    return frames;
}

/* ------------------------------------------------------------------------------------------------ analysis */

static void fft(double *re, double *im, int n) {
    for (int i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1) {
            j ^= bit;
        }
        j ^= bit;
        if (i < j) {
            double t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    for (int len = 2; len <= n; len <<= 1) {
        double angle = -2 * PI / len;
        for (int i = 0; i < n; i += len) {
            for (int k = 0; k < len / 2; k++) {
                double wr = cos(angle * k), wi = sin(angle * k);
                int a = i + k, b = i + k + len / 2;
                double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                re[b] = re[a] - xr; im[b] = im[a] - xi;
                re[a] += xr; im[a] += xi;
            }
        }
    }
}

static double mel(double hz) {
    return 2595 * log10(1 + hz / 700);
}

/* The cepstrum of one frame: log energies of mel bands from 100 Hz to half the rate, turned by a DCT. */
static void cepstrum(const float *x, int rate, double *ceps) {
    double re[FRAME], im[FRAME], band[BANDS], edge[BANDS + 2];
    for (int i = 0; i < FRAME; i++) {
        re[i] = x[i] * (0.5 - 0.5 * cos(2 * PI * i / (FRAME - 1)));
        im[i] = 0;
    }
    fft(re, im, FRAME);
    double low = mel(100), high = mel(rate / 2.0);
    for (int b = 0; b < BANDS + 2; b++) {
        edge[b] = 700 * (pow(10, (low + (high - low) * b / (BANDS + 1)) / 2595) - 1);
    }
    for (int b = 0; b < BANDS; b++) {
        band[b] = 1e-10;
        for (int k = 1; k < FRAME / 2; k++) {
            double hz = (double) k * rate / FRAME, weight = 0;
            if (hz > edge[b] && hz <= edge[b + 1]) {
                weight = (hz - edge[b]) / (edge[b + 1] - edge[b]);
            } else if (hz > edge[b + 1] && hz < edge[b + 2]) {
                weight = (edge[b + 2] - hz) / (edge[b + 2] - edge[b + 1]);
            }
            band[b] += weight * (re[k] * re[k] + im[k] * im[k]);
        }
        band[b] = log(band[b]);
    }
    for (int c = 0; c < CEPS; c++) {
        ceps[c] = 0;
        for (int b = 0; b < BANDS; b++) {
            ceps[c] += band[b] * cos(PI * (c + 1) * (b + 0.5) / BANDS);
        }
    }
}

static int compare_doubles(const void *a, const void *b) {
    double x = *(const double *) a, y = *(const double *) b;
    return x < y ? -1 : x > y;
}

/*
 * Measures a recording: the background is the level of its quietest frames (10th percentile), the signal the level
 * of its loud ones (90th percentile); frames well above the background hold speech.
 */
static void analyse(const float *x, long n, int rate, analysis *a) {
    memset(a, 0, sizeof *a);
    a->rate = rate;
    a->frames = n;
    a->level = a->noise = -120;
    long clipped = 0;
    for (long i = 0; i < n; i++) {
        clipped += fabsf(x[i]) >= 0.999f;
    }
    a->clipped = n > 0 ? 100.0 * clipped / n : 0;
    int count = n >= FRAME ? (int) ((n - FRAME) / HOP + 1) : 0;
    if (count == 0) {
        return;
    }
    double *db = malloc(sizeof(double) * count), *sorted = malloc(sizeof(double) * count);
    for (int f = 0; f < count; f++) {
        double power = 0;
        for (int i = 0; i < FRAME; i++) {
            power += (double) x[f * HOP + i] * x[f * HOP + i];
        }
        db[f] = sorted[f] = 10 * log10(power / FRAME + 1e-12);
    }
    qsort(sorted, count, sizeof(double), compare_doubles);
    a->noise = sorted[count / 10];
    a->level = sorted[count * 9 / 10];
    double gate = fmax(a->noise + 6, (a->noise + a->level) / 2);
    double ceps[CEPS];
    for (int f = 0; f < count; f++) {
        if (db[f] > gate) {
            a->speech++;
            cepstrum(x + (long) f * HOP, rate, ceps);
            for (int c = 0; c < CEPS; c++) {
                a->ceps[c] += ceps[c];
            }
        }
    }
    for (int c = 0; c < CEPS && a->speech > 0; c++) {
        a->ceps[c] /= a->speech;
    }
    a->duration = (double) a->speech * HOP / rate;
    a->ratio = (double) a->speech / count;
    free(db);
    free(sorted);
}

/* Reads and measures one recording given as a Java byte[]; the result code says why it cannot be used. */
static int analyse_bytes(JNIEnv *env, jbyteArray audio, analysis *a) {
    if (audio == NULL || (*env)->GetArrayLength(env, audio) == 0) {
        return EMPTY;
    }
    jsize size = (*env)->GetArrayLength(env, audio);
    jbyte *bytes = (*env)->GetByteArrayElements(env, audio, NULL);
    float *samples = NULL;
    int rate = 0;
    long n = read_mono((const unsigned char *) bytes, size, &samples, &rate);
    (*env)->ReleaseByteArrayElements(env, audio, bytes, JNI_ABORT);
    if (n < 0) {
        return CORRUPTED;
    }
    analyse(samples, n, rate, a);
    free(samples);
    return n == 0 ? EMPTY : PASS;
}

static double distance(const double *a, const float *b) {
    double sum = 0;
    for (int c = 0; c < CEPS; c++) {
        sum += (a[c] - b[c]) * (a[c] - b[c]);
    }
    return sqrt(sum);
}

/* ------------------------------------------------------------------------------------------------ JNI helpers */

static void report(JNIEnv *env, jintArray error, jobject message, int code, const char *text) {
    jint value = code;
    (*env)->SetIntArrayRegion(env, error, 0, 1, &value);
    if (text != NULL && message != NULL) {
        jclass type = (*env)->GetObjectClass(env, message);
        jmethodID append = (*env)->GetMethodID(env, type, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
        jstring string = (*env)->NewStringUTF(env, text);
        (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, message, append, string));
        (*env)->DeleteLocalRef(env, string);
        (*env)->DeleteLocalRef(env, type);
    }
}

static void throw_voice(JNIEnv *env, int code, const char *text) {
    jclass type = (*env)->FindClass(env, "com/qualevik/sdk/voice/DaonVoiceException");
    jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(ILjava/lang/String;)V");
    jobject exception = (*env)->NewObject(env, type, init, code, (*env)->NewStringUTF(env, text));
    (*env)->Throw(env, (jthrowable) exception);
}

static void put(JNIEnv *env, jobject map, const char *key, double value) {
    jclass type = (*env)->GetObjectClass(env, map);
    jmethodID put = (*env)->GetMethodID(env, type, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass doubles = (*env)->FindClass(env, "java/lang/Double");
    jmethodID of = (*env)->GetStaticMethodID(env, doubles, "valueOf", "(D)Ljava/lang/Double;");
    jstring name = (*env)->NewStringUTF(env, key);
    jobject boxed = (*env)->CallStaticObjectMethod(env, doubles, of, value);
    (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, map, put, name, boxed));
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, boxed);
    (*env)->DeleteLocalRef(env, doubles);
    (*env)->DeleteLocalRef(env, type);
}

/* A threshold from the caller's parameters (a map of String to Double), or the engine's default. */
static double param(JNIEnv *env, jobject map, const char *key, double fallback) {
    if (map == NULL) {
        return fallback;
    }
    jclass type = (*env)->GetObjectClass(env, map);
    jmethodID get = (*env)->GetMethodID(env, type, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jstring name = (*env)->NewStringUTF(env, key);
    jobject value = (*env)->CallObjectMethod(env, map, get, name);
    double result = fallback;
    if (value != NULL) {
        jclass number = (*env)->FindClass(env, "java/lang/Number");
        result = (*env)->CallDoubleMethod(env, value, (*env)->GetMethodID(env, number, "doubleValue", "()D"));
        (*env)->DeleteLocalRef(env, number);
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, type);
    return result;
}

static engine *open_engine(JNIEnv *env, jlong handle, jintArray error, jobject message) {
    if (handle == 0) {
        report(env, error, message, NOT_INITIALIZED, "The engine is not open");
    }
    return (engine *) (intptr_t) handle;
}

/* ------------------------------------------------------------------------------------------------ templates */

static void put_u32(unsigned char *p, uint32_t v) {
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static uint32_t get_u32(const unsigned char *p) {
    return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24;
}

static void put_float(unsigned char *p, float f) {
    uint32_t v;
    memcpy(&v, &f, 4);
    put_u32(p, v);
}

static float get_float(const unsigned char *p) {
    uint32_t v = get_u32(p);
    float f;
    memcpy(&f, &v, 4);
    return f;
}

/*
 * Enrols the samples the iterator gives: each must be readable, hold speech and have the rate asked for. The
 * template is "VVT1", the sample count, the rate, the mean cepstrum and each sample's cepstrum (little-endian).
 */
static jbyteArray enrol(JNIEnv *env, jobject iterator, int frequency, jintArray error, jobject message) {
    jclass type = (*env)->GetObjectClass(env, iterator);
    jmethodID has_next = (*env)->GetMethodID(env, type, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, type, "next", "()Ljava/lang/Object;");
    int count = 0, capacity = 4, rate = 0;
    double *vectors = malloc(sizeof(double) * CEPS * capacity);
    char text[96];
    while ((*env)->CallBooleanMethod(env, iterator, has_next)) {
        jbyteArray audio = (jbyteArray) (*env)->CallObjectMethod(env, iterator, next);
        analysis a;
        int code = analyse_bytes(env, audio, &a);
        (*env)->DeleteLocalRef(env, audio);
        if (code == PASS && a.speech == 0) {
            code = TOO_SHORT;
        } else if (code == PASS && (a.rate != (rate ? rate : frequency > 0 ? frequency : a.rate))) {
            code = MULTIPLE_FREQUENCIES;
        }
        if (code != PASS) {
            snprintf(text, sizeof text, "Sample %d cannot be enrolled", count + 1);
            report(env, error, message, code, text);
            free(vectors);
            return NULL;
        }
        rate = a.rate;
        if (count == capacity) {
            capacity *= 2;
            vectors = realloc(vectors, sizeof(double) * CEPS * capacity);
        }
        memcpy(vectors + CEPS * count++, a.ceps, sizeof a.ceps);
    }
    if (count < ENROL_SAMPLES) {
        snprintf(text, sizeof text, "An enrolment needs %d samples", ENROL_SAMPLES);
        report(env, error, message, INCORRECT_PARAMETERS, text);
        free(vectors);
        return NULL;
    }
    int size = 12 + 4 * CEPS * (count + 1);
    unsigned char *out = calloc(size, 1);
    memcpy(out, "VVT1", 4);
    put_u32(out + 4, count);
    put_u32(out + 8, rate);
    for (int c = 0; c < CEPS; c++) {
        double mean = 0;
        for (int s = 0; s < count; s++) {
            mean += vectors[CEPS * s + c];
            put_float(out + 12 + 4 * (CEPS * (s + 1) + c), (float) vectors[CEPS * s + c]);
        }
        put_float(out + 12 + 4 * c, (float) (mean / count));
    }
    jbyteArray result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) out);
    free(out);
    free(vectors);
    report(env, error, message, PASS, NULL);
    return result;
}

/* Reads a template back: the sample count, the rate and the vectors (mean first); 0 when it is not one. */
static int read_template(JNIEnv *env, jbyteArray bytes, int *rate, float **vectors) {
    jsize size = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
    if (size < 12) {
        return 0;
    }
    unsigned char *data = malloc(size);
    (*env)->GetByteArrayRegion(env, bytes, 0, size, (jbyte *) data);
    uint32_t count = get_u32(data + 4);
    if (memcmp(data, "VVT1", 4) != 0 || count == 0 || count > 1000 || size != 12 + 4 * CEPS * (count + 1)) {
        free(data);
        return 0;
    }
    *rate = get_u32(data + 8);
    *vectors = malloc(sizeof(float) * CEPS * (count + 1));
    for (uint32_t i = 0; i < CEPS * (count + 1); i++) {
        (*vectors)[i] = get_float(data + 12 + 4 * i);
    }
    free(data);
    return count;
}

/*
 * Scores a recording against a template: exp(-distance / SCORE_SCALE) of its mean cepstrum to the template's.
 * With replay set it also refuses a recording that repeats an enrolment sample (its score against that sample
 * reaches the replay threshold).
 */
static jboolean verify(JNIEnv *env, engine *e, jbyteArray audio, jbyteArray embedding, int replay,
                       jdoubleArray score, jintArray error, jobject message) {
    int rate = 0;
    float *vectors = NULL;
    int count = read_template(env, embedding, &rate, &vectors);
    if (count == 0) {
        report(env, error, message, INVALID_TEMPLATE, "The template cannot be read");
        return JNI_FALSE;
    }
    analysis a;
    int code = analyse_bytes(env, audio, &a);
    if (code == PASS && a.speech == 0) {
        code = TOO_SHORT;
    } else if (code == PASS && a.rate != rate) {
        code = MULTIPLE_FREQUENCIES;
    }
    if (code != PASS) {
        report(env, error, message, code, "The recording cannot be verified");
        free(vectors);
        return JNI_FALSE;
    }
    jdouble value = exp(-distance(a.ceps, vectors) / SCORE_SCALE);
    (*env)->SetDoubleArrayRegion(env, score, 0, 1, &value);
    jboolean accepted = value >= e->verify_threshold;
    for (int s = 1; replay && accepted && s <= count; s++) {
        if (exp(-distance(a.ceps, vectors + CEPS * s) / SCORE_SCALE) >= e->replay_threshold) {
            accepted = JNI_FALSE;
            report(env, error, message, PASS, "The recording repeats an enrolment sample");
        }
    }
    free(vectors);
    return accepted;
}

/* ------------------------------------------------------------------------------------------------ natives */

JNIEXPORT jlong JNICALL Java_com_qualevik_sdk_voice_DaonVoice_initialise(JNIEnv *env, jobject self, jobject assets,
                                                                          jobject models, jstring dir) {
    engine *e = calloc(1, sizeof(engine));
    e->verify_threshold = 0.6f;
    e->replay_threshold = 0.995f;
    e->frequency = 16000;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_com_qualevik_sdk_voice_DaonVoice_close(JNIEnv *env, jobject self, jlong handle) {
    free((engine *) (intptr_t) handle);
}

JNIEXPORT jstring JNICALL Java_com_qualevik_sdk_voice_DaonVoice_phraseText(JNIEnv *env, jobject self, jlong handle,
                                                                            jstring language, jstring phrase,
                                                                            jint frequency) {
    throw_voice(env, UNKNOWN_UTTERANCE_MODEL, "This engine has no phrase models");
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_qualevik_sdk_voice_DaonVoice_quality(JNIEnv *env, jobject self, jlong handle,
                                                                         jbyteArray audio, jboolean quality,
                                                                         jstring language, jstring phrase,
                                                                         jint frequency, jobject params,
                                                                         jobject message) {
    jclass type = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    if (handle == 0) {
        put(env, map, "quality.result.code", NOT_INITIALIZED);
        return map;
    }
    double min_level = param(env, params, "daon.voice.min.signal.level.threshold", -40);
    double max_clipped = param(env, params, "daon.voice.max.loudness.threshold", 1);
    double min_activity = param(env, params, "daon.voice.min.voice.activity.level.threshold", 12);
    double min_duration = param(env, params, "daon.voice.min.duration.threshold", 1);
    analysis a;
    int code = analyse_bytes(env, audio, &a);
    if (code == PASS) {
        double activity = a.level - a.noise;
        int text = language != NULL && phrase != NULL;
        if (frequency > 0 && a.rate != frequency) {
            code = MULTIPLE_FREQUENCIES;
        } else if (quality && a.level < min_level) {
            code = TOO_SOFT;
        } else if (quality && a.clipped > max_clipped) {
            code = TOO_LOUD;
        } else if (quality && activity < min_activity) {
            code = TOO_NOISY;
        } else if (quality && a.duration < min_duration) {
            code = TOO_SHORT;
        } else if (text && a.duration < min_duration) {
            code = WRONG_UTTERANCE;
        }
        put(env, map, "quality.result.signal.level", a.level);
        put(env, map, "quality.result.signal.level.min", min_level);
        put(env, map, "quality.result.loudness", a.clipped);
        put(env, map, "quality.result.loudness.max", max_clipped);
        put(env, map, "quality.result.voice.activity.level", activity);
        put(env, map, "quality.result.voice.activity.level.min", min_activity);
        put(env, map, "quality.result.duration", a.duration);
        put(env, map, "quality.result.duration.min", min_duration);
        put(env, map, "quality.result.speech.activity.score.ratio", a.ratio);
    }
    put(env, map, "quality.result.code", code);
    return map;
}

JNIEXPORT jfloat JNICALL Java_com_qualevik_sdk_voice_DaonVoice_get_1verifyThreshold(
        JNIEnv *env, jobject self, jlong handle, jstring language, jstring phrase, jint frequency) {
    return ((engine *) (intptr_t) handle)->verify_threshold;
}

JNIEXPORT void JNICALL Java_com_qualevik_sdk_voice_DaonVoice_set_1verifyThreshold(
        JNIEnv *env, jobject self, jlong handle, jstring language, jstring phrase, jint frequency, jfloat value) {
    if (value < 0 || value > 1) {
        throw_voice(env, INCORRECT_PARAMETERS, "A threshold lies between 0 and 1");
        return;
    }
    ((engine *) (intptr_t) handle)->verify_threshold = value;
}

JNIEXPORT jfloat JNICALL Java_com_qualevik_sdk_voice_DaonVoice_get_1verifyReplayThreshold(
        JNIEnv *env, jobject self, jlong handle, jstring language, jstring phrase, jint frequency) {
    return ((engine *) (intptr_t) handle)->replay_threshold;
}

JNIEXPORT void JNICALL Java_com_qualevik_sdk_voice_DaonVoice_set_1verifyReplayThreshold(
        JNIEnv *env, jobject self, jlong handle, jstring language, jstring phrase, jint frequency, jfloat value) {
    if (value < 0 || value > 1) {
        throw_voice(env, INCORRECT_PARAMETERS, "A threshold lies between 0 and 1");
        return;
    }
    ((engine *) (intptr_t) handle)->replay_threshold = value;
}

JNIEXPORT jbyteArray JNICALL Java_com_qualevik_sdk_voice_DaonVoice_enrol(
        JNIEnv *env, jobject self, jlong handle, jobject audio, jstring language, jstring phrase, jint frequency,
        jintArray error, jobject message) {
    engine *e = open_engine(env, handle, error, message);
    return e == NULL ? NULL : enrol(env, audio, frequency, error, message);
}

JNIEXPORT jbyteArray JNICALL Java_com_qualevik_sdk_voice_DaonVoice_enrolReplay(
        JNIEnv *env, jobject self, jlong handle, jobject audio, jintArray error, jobject message) {
    engine *e = open_engine(env, handle, error, message);
    return e == NULL ? NULL : enrol(env, audio, e->frequency, error, message);
}

JNIEXPORT jboolean JNICALL Java_com_qualevik_sdk_voice_DaonVoice_verify(
        JNIEnv *env, jobject self, jlong handle, jbyteArray audio, jbyteArray embedding, jdoubleArray score,
        jintArray error, jobject message) {
    engine *e = open_engine(env, handle, error, message);
    return e == NULL ? JNI_FALSE : verify(env, e, audio, embedding, 0, score, error, message);
}

JNIEXPORT jboolean JNICALL Java_com_qualevik_sdk_voice_DaonVoice_verifyReplay(
        JNIEnv *env, jobject self, jlong handle, jbyteArray audio, jbyteArray embedding, jstring language,
        jstring phrase, jint frequency, jdoubleArray score, jintArray error, jobject message) {
    engine *e = open_engine(env, handle, error, message);
    return e == NULL ? JNI_FALSE : verify(env, e, audio, embedding, 1, score, error, message);
}
