/*
 * Stand-in for the detection library libcybenor_adas, the maker's native code behind
 * tianjin.cybenor.cybenor_adas.AdasCarLaneWarper (front: lane departure and forward collision) and
 * AdasCarLaneWarper2 (blind spot). The real library cannot be had; this one implements every
 * native method of both classes plainly, from the frame it is given:
 *  - lanes: bright marks left and right of the vanishing-point column at three rows of the lower
 *    image, three points per line from near (bottom, index 0) to far (top); a departure is 2 (left,
 *    the lane's near centre lies right of the image centre as the vehicle moves left) or 3 (right);
 *  - vehicles: dark blobs (threshold, contours, bounding boxes above a minimum size).
 * The result is the JSON that DetectDataInfo is parsed from. The licence checks (passNew,
 * passNewSeven) always refuse, and getKimiStrNew gives a string that unlocks nothing.
 */
#include <jni.h>

#include <chrono>
#include <mutex>
#include <sstream>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

namespace {

const int kBright = 170;     // a lane mark is at least this bright
const int kDark = 60;        // a vehicle is darker than this
const int kMinCarSize = 16;  // smallest vehicle box side, in pixels

struct Detector {
    std::mutex lock;
    int width = 0, height = 0;
    float vpx = 0, vpy = 0;
    bool lane = true, car = true, pedestrian = true;
    short ldwLevel = 0;
    float ldwSensitivity = 0;
    int laneSwitch[4] = {0, 0, 0, 0};
    int laneOut[4] = {0, 0, 0, 0};  // laneOut[0]: speed from which departures are reported
    int carCrash[4] = {0, 0, 0, 0};
    int carDis[4] = {0, 0, 0, 0};
    int peoDis[4] = {0, 0, 0, 0};
    int laneWidths[2] = {0, 0};
    cv::Mat mask;
};

Detector front;  // AdasCarLaneWarper
Detector back;   // AdasCarLaneWarper2

struct Mark {
    bool found;
    int x, y;
};

// Centre of the first bright run met going from the column start in direction step.
Mark findMark(const cv::Mat& gray, int y, int start, int step) {
    const uchar* row = gray.ptr<uchar>(y);
    for (int x = start; x >= 0 && x < gray.cols; x += step) {
        if (row[x] >= kBright) {
            int end = x;
            while (end + step >= 0 && end + step < gray.cols && row[end + step] >= kBright) end += step;
            return {true, (x + end) / 2, y};
        }
    }
    return {false, 0, y};
}

void appendLine(std::ostringstream& out, const char* name, const std::vector<Mark>& line, bool found) {
    out << "\"" << name << "\":[";
    if (found) {
        for (size_t i = 0; i < line.size(); i++) {
            out << (i ? "," : "") << "{\"x\":" << line[i].x << ",\"y\":" << line[i].y << "}";
        }
    }
    out << "]";
}

std::string detect(Detector& d, const cv::Mat& gray, float speed) {
    std::lock_guard<std::mutex> guard(d.lock);
    auto begin = std::chrono::steady_clock::now();
    std::ostringstream out;
    out << "{";
    bool laneFound = false;
    if (d.lane) {
        int column = (d.vpx > 0 && d.vpx < gray.cols) ? (int) d.vpx : gray.cols / 2;
        std::vector<Mark> left, right;
        bool leftFound = true, rightFound = true;
        for (int k = 7; k >= 5; k--) {
            int y = gray.rows * k / 8;
            left.push_back(findMark(gray, y, column - 1, -1));
            right.push_back(findMark(gray, y, column, 1));
            leftFound = leftFound && left.back().found;
            rightFound = rightFound && right.back().found;
        }
        laneFound = leftFound && rightFound;
        int departure = 0;
        int meetY = 0;
        if (laneFound) {
            departure = 1;
            int centre = (left[0].x + right[0].x) / 2;
            int margin = gray.cols / 10;
            if (speed >= d.laneOut[0]) {
                if (centre > gray.cols / 2 + margin) departure = 2;
                if (centre < gray.cols / 2 - margin) departure = 3;
            }
            // Where the lines through the near and far points of each side meet.
            double leftSlope = (double) (left[2].x - left[0].x) / (left[2].y - left[0].y);
            double rightSlope = (double) (right[2].x - right[0].x) / (right[2].y - right[0].y);
            meetY = leftSlope == rightSlope
                    ? 0
                    : (int) (left[0].y + (right[0].x - left[0].x) / (leftSlope - rightSlope));
        }
        double ms = std::chrono::duration<double, std::milli>(std::chrono::steady_clock::now() - begin).count();
        out << "\"laneData\":{\"vpy0\":" << meetY << ",\"vpy1\":" << meetY << ",\"departure_value\":" << departure
            << ",\"line_count\":" << (int) leftFound + (int) rightFound << ",";
        appendLine(out, "left_line", left, leftFound);
        out << ",";
        appendLine(out, "right_line", right, rightFound);
        out << ",\"virtaul_line\":[],\"time\":" << ms << "},";
    }
    if (d.car) {
        cv::threshold(gray, d.mask, kDark - 1, 255, cv::THRESH_BINARY_INV);
        std::vector<std::vector<cv::Point>> contours;
        cv::findContours(d.mask, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
        out << "\"carData\":{\"carState\":0,\"carPoint\":[";
        bool first = true;
        for (const auto& contour : contours) {
            cv::Rect box = cv::boundingRect(contour);
            if (box.width < kMinCarSize || box.height < kMinCarSize) continue;
            out << (first ? "" : ",") << "{\"x0\":" << box.x << ",\"y0\":" << box.y << ",\"x1\":" << box.x + box.width
                << ",\"y1\":" << box.y + box.height << "}";
            first = false;
        }
        out << "]},";
    }
    out << "\"carType\":" << (laneFound ? 1 : 0) << "}";
    return out.str();
}

void store(Detector& d, int* target, jint a, jint b, jint c, jint e) {
    std::lock_guard<std::mutex> guard(d.lock);
    target[0] = a;
    target[1] = b;
    target[2] = c;
    target[3] = e;
}

void setVP(Detector& d, jfloat x, jfloat y) {
    std::lock_guard<std::mutex> guard(d.lock);
    d.vpx = x;
    d.vpy = y;
}

// 1 on, 0 off, -1 unchanged.
void setState(Detector& d, jint lane, jint car, jint pedestrian) {
    std::lock_guard<std::mutex> guard(d.lock);
    if (lane != -1) d.lane = lane == 1;
    if (car != -1) d.car = car == 1;
    if (pedestrian != -1) d.pedestrian = pedestrian == 1;
}

}  // namespace

#define ADAS_METHODS(CLASS, STATE)                                                                              \
    JNIEXPORT jint JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_laneInitNew(JNIEnv*, jobject, jint w,    \
                                                                                     jint h) {                  \
        std::lock_guard<std::mutex> guard(STATE.lock);                                                          \
        STATE.width = w;                                                                                        \
        STATE.height = h;                                                                                       \
        return 0;                                                                                               \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_laneReleaseNew(JNIEnv*, jobject) {      \
        std::lock_guard<std::mutex> guard(STATE.lock);                                                          \
        STATE.mask.release();                                                                                   \
    }                                                                                                           \
    JNIEXPORT jint JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_carInitNew(JNIEnv*, jobject) {          \
        return 0;                                                                                               \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_carStartNew(JNIEnv*, jobject) {}        \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_setLDWParameterNew(                     \
            JNIEnv*, jobject, jshort level, jfloat sensitivity) {                                               \
        std::lock_guard<std::mutex> guard(STATE.lock);                                                          \
        STATE.ldwLevel = level;                                                                                 \
        STATE.ldwSensitivity = sensitivity;                                                                     \
    }                                                                                                           \
    JNIEXPORT jstring JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_getKimiStrNew(JNIEnv* env, jobject) { \
        return env->NewStringUTF("");                                                                           \
    }                                                                                                           \
    JNIEXPORT jstring JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_laneCarDetectNew2(                   \
            JNIEnv* env, jobject, jlong imgData, jint, jint, jfloat speed) {                                    \
        return env->NewStringUTF(detect(STATE, *reinterpret_cast<cv::Mat*>(imgData), speed).c_str());           \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_setVPParaLaneNew(JNIEnv*, jobject,      \
                                                                                          jfloat x, jfloat y) { \
        setVP(STATE, x, y);                                                                                     \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_setDetectStateNew(                      \
            JNIEnv*, jobject, jint lane, jint car, jint pedestrian) {                                           \
        setState(STATE, lane, car, pedestrian);                                                                 \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_setLaneSwitchConf(                      \
            JNIEnv*, jobject, jint a, jint b, jint c, jint d) {                                                 \
        store(STATE, STATE.laneSwitch, a, b, c, d);                                                             \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_setLaneOutConf(                         \
            JNIEnv*, jobject, jint a, jint b, jint c, jint d) {                                                 \
        store(STATE, STATE.laneOut, a, b, c, d);                                                                \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_setCarCrashConf(                        \
            JNIEnv*, jobject, jint a, jint b, jint c, jint d) {                                                 \
        store(STATE, STATE.carCrash, a, b, c, d);                                                               \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_setCarDisConf(                          \
            JNIEnv*, jobject, jint a, jint b, jint c, jint d) {                                                 \
        store(STATE, STATE.carDis, a, b, c, d);                                                                 \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_##CLASS##_setPeoDisConf(                          \
            JNIEnv*, jobject, jint a, jint b, jint c, jint d) {                                                 \
        store(STATE, STATE.peoDis, a, b, c, d);                                                                 \
    }

extern "C" {

ADAS_METHODS(AdasCarLaneWarper, front)
ADAS_METHODS(AdasCarLaneWarper2, back)

JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_AdasCarLaneWarper_setVPParaNew(JNIEnv*, jobject, jfloat x,
                                                                                         jfloat y) {
    setVP(front, x, y);
}

JNIEXPORT void JNICALL Java_tianjin_cybenor_cybenor_1adas_AdasCarLaneWarper2_setVPParaNew(JNIEnv*, jobject, jfloat x,
                                                                                          jfloat y, jint leftWidth,
                                                                                          jint rightWidth) {
    setVP(back, x, y);
    std::lock_guard<std::mutex> guard(back.lock);
    back.laneWidths[0] = leftWidth;
    back.laneWidths[1] = rightWidth;
}

// The licence check of an activation code: this stand-in refuses every code.
JNIEXPORT jint JNICALL Java_tianjin_cybenor_cybenor_1adas_AdasCarLaneWarper_passNew(JNIEnv*, jobject, jstring, jstring,
                                                                                    jstring) {
    return -1;
}

JNIEXPORT jint JNICALL Java_tianjin_cybenor_cybenor_1adas_AdasCarLaneWarper2_passNewSeven(JNIEnv*, jobject, jstring,
                                                                                          jstring, jstring) {
    return -1;
}

}  // extern "C"
