/*
 * Stand-in for the native scene detection library (detectjni), written for this project.
 * Reads the placeholder model (a text table of labels and colour/brightness rules, see
 * src/main/assets/SceneRecognition_v2_new.om) and scores a frame from simple pixel statistics.
 * processData: 0 ok, -1 zero/unknown key, -2 no usable pixels, -3 JNI call failed (exception
 * cleared), -4 null or malformed output object.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define J(f, ...) (*env)->f(env, __VA_ARGS__)
#define EXC() (*env)->ExceptionCheck(env)
#define CLR() (*env)->ExceptionClear(env)
#define MAX_RULES 32
#define NV21 1

enum { F_DARK, F_BRIGHT, F_GREEN, F_BLUE, F_WARM, F_SAND, F_SNOW, F_GRAY,
       F_LUMA, F_MEANR, F_MEANG, F_MEANB, F_ALWAYS, F_COUNT };
static const char *const FEATURES[F_COUNT] = { "dark", "bright", "green", "blue", "warm", "sand",
    "snow", "gray", "luma", "meanr", "meang", "meanb", "always" };

typedef struct { char label[32]; int nconds, feat[2]; float min[2]; } Rule;
typedef struct Model { struct Model *next; int nrules; Rule rules[MAX_RULES]; } Model;
typedef struct { double n, sumY, sumR, sumG, sumB, cnt[F_COUNT]; } Stats;
typedef struct { const char *label; float conf; } Result;

/* Live handles: a stale or foreign key is refused instead of dereferenced. */
static Model *live = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Lookups skipped once one failed (exception pending), so checking the last suffices. */
#define FID(c, n, sig) (EXC() ? NULL : J(GetFieldID, c, n, sig))
#define MID(c, n, sig) (EXC() ? NULL : J(GetMethodID, c, n, sig))

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = J(FindClass, cls);
    if (c != NULL) J(ThrowNew, c, msg);
}

static int feature_index(const char *name) {
    for (int i = 0; i < F_COUNT; i++) if (strcmp(name, FEATURES[i]) == 0) return i;
    return -1;
}

/* Model: first line "SCDMODEL 1", then "label feature min [feature min]" lines; '#' comments. */
static Model *load_model(FILE *f, const char **msg) {
    char line[256], label[32], f1[16], f2[16];
    float m1, m2;
    *msg = "not a scene model";
    if (fgets(line, sizeof line, f) == NULL || strncmp(line, "SCDMODEL 1", 10) != 0) return NULL;
    Model *m = calloc(1, sizeof *m);
    if (m == NULL) { *msg = "out of memory"; return NULL; }
    while (fgets(line, sizeof line, f) != NULL) {
        int n = sscanf(line, "%31s %15s %f %15s %f", label, f1, &m1, f2, &m2);
        if (n <= 0 || label[0] == '#') continue;
        Rule *r = &m->rules[m->nrules];
        if ((n != 3 && n != 5) || m->nrules >= MAX_RULES) { *msg = "bad model rule"; free(m); return NULL; }
        strcpy(r->label, label);
        r->nconds = n == 5 ? 2 : 1;
        r->feat[0] = feature_index(f1), r->min[0] = m1;
        r->feat[1] = n == 5 ? feature_index(f2) : 0, r->min[1] = n == 5 ? m2 : 0;
        if (r->feat[0] < 0 || r->feat[1] < 0) { *msg = "unknown model feature"; free(m); return NULL; }
        m->nrules++;
    }
    if (m->nrules == 0) { *msg = "model has no rules"; free(m); return NULL; }
    return m;
}

JNIEXPORT jlong JNICALL Java_com_huawei_hms_mlkit_scd_SceneDetectionJNI_create(JNIEnv *env, jclass cls,
        jstring path) {
    (void) cls;
    if (path == NULL) { throw_new(env, "java/lang/IllegalArgumentException", "model path is null"); return 0; }
    const char *p = J(GetStringUTFChars, path, NULL);
    if (p == NULL) return 0;
    FILE *f = fopen(p, "r");
    J(ReleaseStringUTFChars, path, p);
    if (f == NULL) { throw_new(env, "java/io/IOException", "cannot open model file"); return 0; }
    const char *msg;
    Model *m = load_model(f, &msg);
    fclose(f);
    if (m == NULL) { throw_new(env, "java/io/IOException", msg); return 0; }
    pthread_mutex_lock(&lock);
    m->next = live;
    live = m;
    pthread_mutex_unlock(&lock);
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL Java_com_huawei_hms_mlkit_scd_SceneDetectionJNI_destroy(JNIEnv *env, jclass cls,
        jlong key) {
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    Model **pp = &live;
    while (*pp != NULL && (jlong) (intptr_t) *pp != key) pp = &(*pp)->next;
    if (key != 0 && *pp != NULL) {
        Model *m = *pp;
        *pp = m->next;
        free(m);
    }
    pthread_mutex_unlock(&lock);
}

static int clamp255(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

static void add_pixel(Stats *s, int y, int r, int g, int b) {
    r = clamp255(r); g = clamp255(g); b = clamp255(b);
    int mx = r > g ? (r > b ? r : b) : (g > b ? g : b), mn = r < g ? (r < b ? r : b) : (g < b ? g : b);
    s->n++; s->sumY += y; s->sumR += r; s->sumG += g; s->sumB += b;
    s->cnt[F_DARK] += y < 60;
    s->cnt[F_BRIGHT] += y > 200;
    s->cnt[F_GREEN] += g > r + 15 && g > b + 15;
    s->cnt[F_BLUE] += b > r + 25 && b + 10 >= g;
    s->cnt[F_WARM] += r > g + 30 && r > b + 60;
    s->cnt[F_SAND] += r > b + 40 && g > b + 25 && r - g < 60 && y > 110;
    s->cnt[F_GRAY] += mx - mn < 25;
    s->cnt[F_SNOW] += mx - mn < 25 && y > 190;
}

/* NV21: luma plane (stride*h bytes), then interleaved V,U at half resolution (gray if absent). */
static int stats_nv21(JNIEnv *env, jbyteArray arr, int w, int h, int stride, Stats *s) {
    jsize len = J(GetArrayLength, arr);
    int uvStride = stride >= 2 * ((w + 1) / 2) ? stride : 2 * ((w + 1) / 2);
    if ((long long) stride * h > len) return -2;
    int chroma = (long long) stride * h + (long long) uvStride * ((h + 1) / 2) <= len;
    jbyte *buf = J(GetByteArrayElements, arr, NULL);
    if (buf == NULL) { CLR(); return -3; }
    const unsigned char *px = (const unsigned char *) buf, *vu = px + (size_t) stride * h;
    for (int row = 0; row < h; row++) {
        for (int col = 0; col < w; col++) {
            int y = px[(size_t) row * stride + col], v = 0, u = 0;
            if (chroma) {
                const unsigned char *q = vu + (size_t) (row / 2) * uvStride + (col / 2) * 2;
                v = q[0] - 128, u = q[1] - 128;
            }
            add_pixel(s, y, y + 359 * v / 256, y - (88 * u + 183 * v) / 256, y + 454 * u / 256);
        }
    }
    J(ReleaseByteArrayElements, arr, buf, JNI_ABORT);
    return 0;
}

/* ARGB pixels read in bands through Bitmap.getPixels(int[], offset, stride, x, y, w, h). */
static int stats_bitmap(JNIEnv *env, jobject bmp, Stats *s) {
    jclass c = J(GetObjectClass, bmp);
    jmethodID gw = MID(c, "getWidth", "()I"), gh = MID(c, "getHeight", "()I");
    jmethodID gp = MID(c, "getPixels", "([IIIIIII)V");
    J(DeleteLocalRef, c);
    if (gp == NULL) { CLR(); return -3; }
    int w = J(CallIntMethod, bmp, gw);
    int h = EXC() ? 0 : J(CallIntMethod, bmp, gh);
    if (EXC()) { CLR(); return -3; }
    if (w <= 0 || h <= 0) return -2;
    int band = 65536 / w > 0 ? 65536 / w : 1, rc = 0;
    if (band > h) band = h;
    jintArray arr = J(NewIntArray, w * band);
    jint *buf = malloc(sizeof(jint) * (size_t) w * band);
    if (arr == NULL || buf == NULL) { CLR(); rc = -3; }
    for (int y0 = 0; rc == 0 && y0 < h; y0 += band) {
        int rows = h - y0 < band ? h - y0 : band;
        J(CallVoidMethod, bmp, gp, arr, 0, w, 0, y0, w, rows);
        if (EXC()) { CLR(); rc = -3; break; }
        J(GetIntArrayRegion, arr, 0, w * rows, buf);
        for (int i = 0; i < w * rows; i++) {
            int r = (buf[i] >> 16) & 255, g = (buf[i] >> 8) & 255, b = buf[i] & 255;
            add_pixel(s, (77 * r + 150 * g + 29 * b) >> 8, r, g, b);
        }
    }
    free(buf);
    if (arr != NULL) J(DeleteLocalRef, arr);
    return rc;
}

static int read_image(JNIEnv *env, jobject img, Stats *s) {
    if (img == NULL) return -2;
    jclass c = J(GetObjectClass, img);
    jfieldID fb = FID(c, "bytes", "[B"), fw = FID(c, "width", "I"), fh = FID(c, "height", "I");
    jfieldID ff = FID(c, "format", "I"), fs = FID(c, "stride", "I");
    jfieldID fm = FID(c, "bitmap", "Landroid/graphics/Bitmap;");
    J(DeleteLocalRef, c);
    if (fm == NULL) { CLR(); return -3; }
    int rc = -2;
    jbyteArray bytes = J(GetObjectField, img, fb);
    if (bytes != NULL && J(GetIntField, img, ff) == NV21) {
        int w = J(GetIntField, img, fw), h = J(GetIntField, img, fh), stride = J(GetIntField, img, fs);
        if (stride < w) stride = w;
        if (w > 0 && h > 0 && (long long) stride * h < 0x7fffffff) rc = stats_nv21(env, bytes, w, h, stride, s);
    } else {
        jobject bmp = J(GetObjectField, img, fm);
        rc = bmp != NULL ? stats_bitmap(env, bmp, s) : -2;
        if (bmp != NULL) J(DeleteLocalRef, bmp);
    }
    if (bytes != NULL) J(DeleteLocalRef, bytes);
    return rc == 0 && s->n == 0 ? -2 : rc;
}

/* Rules whose conditions all hold, sorted by confidence (ties keep table order). */
static int score(const Model *m, const Stats *s, Result *out) {
    double f[F_COUNT];
    for (int i = 0; i < F_LUMA; i++) f[i] = s->cnt[i] / s->n;
    f[F_LUMA] = s->sumY / s->n / 255; f[F_MEANR] = s->sumR / s->n / 255;
    f[F_MEANG] = s->sumG / s->n / 255; f[F_MEANB] = s->sumB / s->n / 255;
    f[F_ALWAYS] = 1;
    int n = 0;
    for (int i = 0; i < m->nrules; i++) {
        const Rule *r = &m->rules[i];
        double conf = 0;
        int ok = 1;
        for (int k = 0; k < r->nconds && ok; k++) {
            double v = f[r->feat[k]], t = r->min[k];
            if (r->feat[k] == F_ALWAYS) conf += t;
            else if (v < t) ok = 0;
            else conf += 0.5 + 0.5 * (t < 1 ? (v - t) / (1 - t) : 1);
        }
        if (!ok) continue;
        Result res = { r->label, (float) (conf / r->nconds) };
        int j = n++;
        for (; j > 0 && out[j - 1].conf < res.conf; j--) out[j] = out[j - 1];
        out[j] = res;
    }
    return n;
}

/* Fills up to as many SceneInfo slots as the output holds, then sets sceneCount. */
static int write_results(JNIEnv *env, jobject det, const Result *res, int n) {
    jclass c = J(GetObjectClass, det);
    jfieldID fc = FID(c, "sceneCount", "I");
    jfieldID fi = FID(c, "sceneInfo", "[Lcom/huawei/hms/mlkit/scd/data/MLSceneDetection$SceneInfo;");
    J(DeleteLocalRef, c);
    if (fi == NULL) { CLR(); return -4; }
    jobjectArray slots = J(GetObjectField, det, fi);
    if (slots == NULL) return -4;
    int nslots = J(GetArrayLength, slots), written = 0, rc = 0;
    for (int i = 0; i < n && i < nslots && rc == 0; i++) {
        jobject slot = J(GetObjectArrayElement, slots, i);
        if (slot == NULL) { rc = -4; break; }
        jclass sc = J(GetObjectClass, slot);
        jfieldID fr = FID(sc, "result", "Ljava/lang/String;"), fconf = FID(sc, "confidence", "F");
        J(DeleteLocalRef, sc);
        jstring label = fconf != NULL ? J(NewStringUTF, res[i].label) : NULL;
        if (label == NULL) {
            rc = fconf != NULL ? -3 : -4;
            CLR();
        } else {
            J(SetObjectField, slot, fr, label);
            J(SetFloatField, slot, fconf, res[i].conf);
            J(DeleteLocalRef, label);
            written++;
        }
        J(DeleteLocalRef, slot);
    }
    J(DeleteLocalRef, slots);
    J(SetIntField, det, fc, written);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_huawei_hms_mlkit_scd_SceneDetectionJNI_processData(JNIEnv *env, jobject self,
        jlong key, jobject imageData, jobject detection) {
    (void) self;
    if (key == 0) return -1;
    if (detection == NULL) return -4;
    Stats s;
    Result res[MAX_RULES];
    memset(&s, 0, sizeof s);
    pthread_mutex_lock(&lock);
    Model *m = live;
    while (m != NULL && (jlong) (intptr_t) m != key) m = m->next;
    int rc = m == NULL ? -1 : read_image(env, imageData, &s);
    if (rc == 0) rc = write_results(env, detection, res, score(m, &s, res)); /* labels live in m */
    pthread_mutex_unlock(&lock);
    return rc;
}
