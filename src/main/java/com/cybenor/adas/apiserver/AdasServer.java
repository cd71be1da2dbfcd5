/*
 * Exposes the lane, car and pedestrian detection engine to an app through one object whose shared
 * state lives in AdasConf statics. The constructor loads the native libraries and builds the frame
 * dispatcher, GPS provider, DetectManager, activation manager and drawing helper. It then restores
 * the saved vanishing point and warning settings from the "adas_vp" preferences. startServer
 * registers a connectivity receiver, starts activation checks and the detector, applies the
 * vanishing point and begins listening. The caller then passes every camera frame to
 * processDataAsyn, which sends frames for detection at most once per DETECT_SEQUENCE. On each call
 * it reads the latest results, updates the vanishing-point counters and hands the results to
 * drawing and the callbacks.
 */
package com.cybenor.adas.apiserver;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.adas.apiserver.out.ActiveSuccessListener;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.apiserver.out.DetectInitSuccessListener;
import com.cybenor.adas.apiserver.out.MatDrawProcessMan;
import com.cybenor.adas.config.ServerConstants;
import com.cybenor.adas.gps.GpsSpeedProvider;
import com.cybenor.adas.gps.LocationTickListener;
import com.cybenor.adas.ldw.DetectManager;
import com.cybenor.adas.util.FrameDispatcher;
import com.obvatix.util.ActivationManager;
import com.obvatix.util.NetWorkStateReceiver;

/**
 * ADAS服务接口；<br>
 * 启动后，按检测间隔把摄像头捕捉的数据帧送去检测，并回调检测结果
 */
public class AdasServer {

	/**
	 * 上下文
	 **/
	private Context mContext;
	/**
	 * ADAS服务池对象
	 */
	private FrameDispatcher adasServicePool;
	/**
	 * 检测结果绘制处理对象
	 */
	private MatDrawProcessMan matDrawProcess;
	/**
	 * ADAS定位服务对象
	 */
	private GpsSpeedProvider adasLocManager;
	/**
	 * 读取配置
	 */
	private SharedPreferences spf = null;

	/**
	 * ADAS初始化成功监听器
	 */
	DetectInitSuccessListener detectInitSuccessListener;
	/**
	 * ADAS激活成功监听器
	 */
	ActiveSuccessListener activeSuccessListener;
	/**
	 * 激活管理对象
	 */
	private ActivationManager lisenceManager;
	/**
	 * 检测管理者
	 */
	private DetectManager laneCarServerManager;
	/**
	 * Created lazily in registerServer and cleared in unregisterServer, so a later start builds a
	 * new receiver.
	 */
	NetWorkStateReceiver netWorkStateReceiver = null;
	/**
	 * Time in ms of the last frame sent for detection; starting at 0 lets the first frame always
	 * pass the throttle.
	 */
	long currentTime = 0;
	/**
	 * Counts consecutive valid results toward CHECK_OK. An invalid result, setVPPara and setVPInit
	 * reset it.
	 */
	int tickNumber = 0;
	/**
	 * Counts consecutive valid results toward the automatic vanishing-point update every 50; any
	 * invalid or null result resets it.
	 */
	int tickNumber2 = 0;
	long sepTime = 0;
	long currentTimeBack = 0;

	/**
	 * Both callbacks are optional; a null one is skipped.
	 */
	private CameraDataProcessCallBack cameraDataProcessCallBack;
	private CameraDataProcessCallBack2 cameraDataProcessCallBack2;

	/**
	 * Returns the speed stored in AdasConf, which only updateCarSpeed and setAdasServerRunMode set
	 * here, not a value read from GPS.
	 */
	public double getRate() {
		return AdasConf.CAR_SPEED;
	}

	/**
	 * Order matters: the native libraries load first. ActivationManager and MatDrawProcessMan are
	 * built from DetectManager, and initModuleState calls its setWarnConfig, so the manager must exist
	 * before them.
	 */
	public AdasServer(Context context) {
		LibLoader.loaderLibs();
		mContext = context;
		adasServicePool = new FrameDispatcher();
		adasLocManager = new GpsSpeedProvider(context.getApplicationContext());
		laneCarServerManager = new DetectManager(context, adasServicePool);
		lisenceManager = new ActivationManager(laneCarServerManager, context);
		matDrawProcess = new MatDrawProcessMan(laneCarServerManager.getCarDataSink());
		Log.i("adas_log", "sdk_version:" + AdasConf.SDK_VERSION);
		// Mode 0 is the private mode. These preferences must be open before initVPPara and
		// initModuleState, which read them.
		spf = context.getSharedPreferences("adas_vp", 0);
		initVPPara();// 读取配置
		// A saved mode string with fewer than four fields or a non-numeric field throws here, and
		// this call does not catch it, so construction fails.
		initModuleState();// 读取配置
	}

	/**
	 * 获取初始化成功监听器
	 * 
	 * @return
	 */
	public DetectInitSuccessListener getDetectInitSuccessListener() {
		return detectInitSuccessListener;
	}

	/**
	 * 设置初始化成功监听器
	 * 
	 * @param detectInitSuccessListener
	 *            监听器
	 */
	public void setDetectInitSuccessListener(DetectInitSuccessListener detectInitSuccessListener) {
		this.detectInitSuccessListener = detectInitSuccessListener;
	}

	/**
	 * 获取激活成功监听器
	 * 
	 * @return
	 */
	public ActiveSuccessListener getActiveSuccessListener() {
		return activeSuccessListener;
	}

	/**
	 * 设置激活成功监听器
	 * 
	 * @param activeSuccessListener
	 *            监听器
	 */
	public void setActiveSuccessListener(ActiveSuccessListener activeSuccessListener) {
		this.activeSuccessListener = activeSuccessListener;
		// Also handed to the activation manager; the field itself only backs the getter.
		lisenceManager.setListener(activeSuccessListener);
	}

	/**
	 * 启动ADAS服务
	 */
	public void startServer() {
		// Each start calls setVPInit, which clears CHECK_OK, so vanishing-point validation
		// restarts. The init listener fires synchronously, after all these steps have returned.
		registerServer();
		lisenceManager.checkPeriodically();
		laneCarServerManager.start();
		setVPInit();
		startDetectThread();
		if (detectInitSuccessListener != null) {
			detectInitSuccessListener.onInitSuccess();
		}
	}

	/**
	 * 启动ADAS服务，并启动定位服务<br>
	 * 
	 * @param locationTickListener
	 *            LocationTickListener<br>
	 *            用于观察GPS状态<br>
	 */
	public void startServer(LocationTickListener locationTickListener) {
		registerServer();
		lisenceManager.checkPeriodically();
		laneCarServerManager.start();
		setVPInit();
		startDetectThread();
		// Same sequence as the no-argument start, except that the GPS provider is started with the
		// listener before init success is reported.
		initLocationService(mContext, locationTickListener);
		if (detectInitSuccessListener != null) {
			detectInitSuccessListener.onInitSuccess();
		}
	}

	/**
	 * 注册网络状态监听
	 */
	public void registerServer() {
		if (netWorkStateReceiver == null) {
			netWorkStateReceiver = new NetWorkStateReceiver(lisenceManager);
		}
		// The receiver wraps the activation manager and reacts to connectivity-change broadcasts.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mContext.registerReceiver(netWorkStateReceiver, filter);
	}

	/**
	 * 注销网络状态监听
	 */
	public void unregisterServer() {
		if (netWorkStateReceiver != null) {
			mContext.unregisterReceiver(netWorkStateReceiver);
			netWorkStateReceiver = null;
		}
	}

	/**
	 * 设置输入帧的宽度和高度
	 * 
	 * @param inputFrameWidth
	 *            要输入的帧宽度
	 * @param inputFrameHeight
	 *            要输入的帧高度
	 */
	public void initConf(int inputFrameWidth, int inputFrameHeight) {
		setInputFrameWidthHeight(inputFrameWidth, inputFrameHeight);
	}

	/**
	 * 停止ADAS服务
	 */
	public void serverStop() {
		// The first exception is printed and the remaining steps are skipped; if unregistering
		// throws, for example, the detector and GPS are not stopped.
		try {
			unregisterServer();
			laneCarServerManager.stop();
			adasLocManager.stop();
		} catch (Exception e) {// 抓异常
			e.printStackTrace();
		}
	}

	/**
	 * 输入的帧数据处理，按检测间隔送去检测，并回调检测结果
	 * 
	 * @param inputFrame
	 *            输入的帧数据
	 */
	public void processDataAsyn(CvCameraViewFrame inputFrame) {
		// Until activation succeeds, every incoming frame triggers another activation check.
		if (!AdasConf.IS_ACTIVE) {
			lisenceManager.checkPeriodically();
		}
		// Example with 100 ms: frames at T, T+40, T+80 and T+120 send T and T+120 only.
		// processCallBackData still runs for all four, so callbacks fire once per input frame,
		// carrying the latest result.
		if (System.currentTimeMillis() - currentTime >= AdasConf.DETECT_SEQUENCE) {
			currentTime = System.currentTimeMillis();
			sendDataForDetect(inputFrame);
		}
		processCallBackData();
	}

	/**
	 * Results may be null before the first detection. A null lane result counts as invalid for
	 * both counters but is still passed to drawing and the callbacks.
	 */
	private void processCallBackData() {
		LdwDetectInfo detectInfo = laneCarServerManager.getResultHolder().getDetectInfo();
		CdwDetectInfo cdwInfo = laneCarServerManager.getCarDataSink().getCdwDetectInfo();
		// 连续15次检测有效后，确认灭点已经生效
		if (detectInfo != null && detectInfo.getDetectState() == 1 && AdasConf.CHECK_OK == false) {
			// Counts input frames, not new detections, so one held valid result can be counted
			// many times. An invalid frame resets the count. At 15, CHECK_OK is set.
			tickNumber++;
			if (tickNumber >= 15) {
				tickNumber = 0;
				AdasConf.CHECK_OK = true;
			}
		} else if (detectInfo == null || detectInfo.getDetectState() != 1) {
			tickNumber = 0;
		}

		// 每连续50次检测有效，用车道线位置自动更新灭点
		if (detectInfo != null && detectInfo.getDetectState() == 1) {
			// Counts regardless of CHECK_OK, so automatic updates continue after validation.
			tickNumber2++;
			if (tickNumber2 >= 50) {
				tickNumber2 = 0;
				// Midpoint of the x of lane rectangles 0 and 5; lineRect needs at least six
				// entries. Example: 560 and 700 give 630, which is accepted. 380 and 400 give 390,
				// which is rejected, and the counter is already zero, so 50 more valid results are
				// needed.
				double x = (detectInfo.lineRect[0].getX() + detectInfo.lineRect[5].getX()) / 2.0;
				// Fixed pixel bounds that are not scaled by IN_FRAME_WIDTH.
				if (x > 400 && x < 800) {
					AdasConf.VP_X_TEMP = (int) x;
					AdasConf.VP_Y_TEMP = (int) detectInfo.getVpy1();
					// Mode 1 marks an automatic point. Unlike setVPPara, CHECK_OK and tickNumber
					// are left as they are.
					setVPParaAuto((int) x, (int) detectInfo.getVpy1());
				}
			}
		} else {
			tickNumber2 = 0;
		}

		matDrawProcess.ProcessLaneValue(detectInfo);
		matDrawProcess.ProcessCarValue(cdwInfo, detectInfo, AdasConf.CAR_SPEED);

		// Callback 1 runs before callback 2, both on the thread that called processDataAsyn, with
		// the same result pair.
		if (cameraDataProcessCallBack != null) {
			cameraDataProcessCallBack.onProcessBack(detectInfo, cdwInfo);
		}
		if (cameraDataProcessCallBack2 != null) {
			cameraDataProcessCallBack2.onProcessBack2(detectInfo, cdwInfo);
		}
	}

	/**
	 * 初始化位置服务
	 * 
	 * @param context
	 * @param locationTickListener
	 *            LocationTickListener<br>
	 *            用于观察GPS状态<br>
	 */
	public void initLocationService(Context context, LocationTickListener locationTickListener) {
		adasLocManager.setTickListener(locationTickListener);
		// The listener is set before start so the first location ticks can reach it.
		adasLocManager.start();
	}

	/**
	 * 输入有效图片，发给检测模块进行检测
	 * 
	 * @param inputFrame
	 */
	public void sendDataForDetect(CvCameraViewFrame inputFrame) {
		// 发给laneDetector,laneDetector进行检测
		laneCarServerManager.onFrame(inputFrame);
	}

	/**
	 * 开启检测，处理线程
	 */
	public void startDetectThread() {
		laneCarServerManager.startListening();
	}

	/**
	 * 判断GPS定位信号是否有效
	 */
	public boolean isValidLocationState() {
		// Strictly greater: a status equal to minLocationValue, 0 by default, counts as invalid.
		if (adasLocManager.getGpsStatus() > ServerConstants.minLocationValue) {
			return true;
		}
		return false;
	}

	/**
	 * 设置输入帧的宽度和高度，帧会根据这个宽度和高度进行实际的检测
	 * 
	 * @param inputFrameWidth
	 *            要输入的帧宽度
	 * @param inputFrameHeight
	 *            要输入的帧高度
	 */
	public void setInputFrameWidthHeight(int inputFrameWidth, int inputFrameHeight) {
		AdasConf.WIDTH_HEIGHT = inputFrameWidth + "*" + inputFrameHeight;
		AdasConf.IN_FRAME_WIDTH = inputFrameWidth;
		AdasConf.IN_FRAME_HEIGHT = inputFrameHeight;
		// Integer division: 864*480 gives centre 432,240, and an odd width such as 865 also gives
		// 432.
		AdasConf.centerX = inputFrameWidth / 2;
		AdasConf.centerY = inputFrameHeight / 2;

		// Only VP_X of exactly 0 is replaced, as left by initVPPara when nothing is saved; any
		// other value is kept.
		if (AdasConf.VP_X == 0) {
			AdasConf.VP_X = AdasConf.IN_FRAME_WIDTH / 2;
			AdasConf.VP_Y = AdasConf.IN_FRAME_HEIGHT / 2;
		}
	}

	/**
	 * 获得Callback1回调方法
	 * 
	 */
	public CameraDataProcessCallBack getCameraDataProcessCallBack() {
		return cameraDataProcessCallBack;
	}

	/**
	 * 设置Callback1回调方法
	 */
	public void setCameraDataProcessCallBack(CameraDataProcessCallBack cameraDataProcessCallBack) {
		this.cameraDataProcessCallBack = cameraDataProcessCallBack;
	}

	public CameraDataProcessCallBack2 getCameraDataProcessCallBack2() {
		return cameraDataProcessCallBack2;
	}

	public void setCameraDataProcessCallBack2(CameraDataProcessCallBack2 cameraDataProcessCallBack2) {
		this.cameraDataProcessCallBack2 = cameraDataProcessCallBack2;
	}

	/**
	 * 设置调试状态下的灭点参数
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public void setVPPara(int x, int y) {
		// Manual point, so mode 0. It is persisted, the copy is refreshed and validation restarts,
		// so CHECK_OK needs 15 new consecutive valid results.
		AdasConf.VP_X = x;
		AdasConf.VP_Y = y;
		if (laneCarServerManager != null) {
			laneCarServerManager.setVanishPointParams(x, y, 0);
		}
		// Each key is written and committed synchronously in its own edit.
		spf.edit().putInt("mv_x", x).commit();
		spf.edit().putInt("mv_y", y).commit();

		AdasConf.VP_X_TEMP = AdasConf.VP_X;
		AdasConf.VP_Y_TEMP = AdasConf.VP_Y;
		AdasConf.CHECK_OK = false;
		tickNumber = 0;
	}

	/**
	 * 自动设置灭点参数
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public void setVPParaAuto(int x, int y) {
		AdasConf.VP_X = x;
		AdasConf.VP_Y = y;
		if (laneCarServerManager != null) {
			laneCarServerManager.setVanishPointParams(x, y, 1);
		}
		// Persisted so that the next AdasServer construction restores it through initVPPara.
		spf.edit().putInt("mv_x", x).commit();
		spf.edit().putInt("mv_y", y).commit();
	}

	/**
	 * 用当前配置的灭点初始化检测模块
	 */
	private void setVPInit() {
		if (laneCarServerManager != null) {
			laneCarServerManager.setVanishPointParams((int) AdasConf.VP_X, (int) AdasConf.VP_Y, 0);
		}
		AdasConf.VP_X_TEMP = AdasConf.VP_X;
		AdasConf.VP_Y_TEMP = AdasConf.VP_Y;
		AdasConf.CHECK_OK = false;
		tickNumber = 0;
	}

	/**
	 * 获得调试状态下的灭点参数
	 * 
	 * @return 长度为2的数组，其中{0的位置是x，1的位置是y}
	 */
	public int[] getVPPara() {
		// Returns the saved values, not AdasConf's. When no x is saved it still returns {0, y}
		// but, as a side effect, resets AdasConf's point to the frame centre.
		int[] vpPara = new int[2];
		vpPara[0] = spf.getInt("mv_x", 0);
		vpPara[1] = spf.getInt("mv_y", 0);
		if (vpPara[0] == 0) {
			AdasConf.VP_X = AdasConf.IN_FRAME_WIDTH / 2;
			AdasConf.VP_Y = AdasConf.IN_FRAME_HEIGHT / 2;
		}
		return vpPara;
	}

	private void initVPPara() {
		try {
			// Missing keys give 0 for the point and 3 for the levels. If a key holds a non-int,
			// getInt throws, the catch swallows it and the later fields keep their prior values.
			AdasConf.VP_X = spf.getInt("mv_x", 0);
			AdasConf.VP_Y = spf.getInt("mv_y", 0);
			AdasConf.FCW_WARN_LEVEL = spf.getInt("fcw_warn_level", 3);
			AdasConf.FCW_LAUNCH_LEVEL = spf.getInt("fcw_launch_level", 3);

		} catch (Exception e) {
		}

	}

	/**
	 * 获取ADAS版本信息
	 * 
	 * @return
	 */
	public String getSdkVersion() {
		return AdasConf.SDK_VERSION;
	}

	/**
	 * 设置ADAS运行模式，0为测试模式，1为工作模式（默认工作模式）
	 * 
	 * @param adasMode
	 */
	public void setAdasServerRunMode(int adasMode) {
		// Any mode other than 0 counts as working mode. In test mode the speed is forced to
		// 50.99999, otherwise to 3.6; the constructor always sets adasLocManager, so the check
		// passes.
		AdasConf.RUN_MODE = adasMode;// 运行模式 0 测试 1 线上
		if (adasLocManager != null) {
			if (AdasConf.RUN_MODE == 0) {
				AdasConf.CAR_SPEED = 50.99999;
			} else {
				AdasConf.CAR_SPEED = 3.60000;
			}
		}
	}

	/**
	 * 获取ADAS运行模式， 0为测试模式，1为工作模式
	 * 
	 * @return 运行模式
	 */
	public int getAdasServerRunMode(int adasMode) {
		// The argument is not read; the stored mode is returned.
		return AdasConf.RUN_MODE;
	}

	/**
	 * 获取激活状态
	 * 
	 * @return 激活状态
	 */
	public boolean getActiveState() {
		return AdasConf.IS_ACTIVE;
	}

	/**
	 * 设置ADAS服务的模块状态
	 * 
	 * @param isEnable
	 *            状态
	 * @param moduleFlag
	 *            类型：0（全部）1（车道）2（前车）3（行人）
	 */
	public void setAdasServerModuleState(boolean isEnable, int moduleFlag) {
		// setDetectState order is lane, car, pedestrian. -1 is passed for modules the flag does not
		// cover. Flags outside 0..3 do nothing.
		switch (moduleFlag) {
		case 0:
			AdasConf.CAR_DETECT_OPEN = isEnable;// 设置车检测开关
			AdasConf.LANE_DETECT_OPEN = isEnable;// 设置车道检测开关
			AdasConf.PEO_DETECT_OPEN = isEnable;// 设置行人检测开关
			if (isEnable) {
				laneCarServerManager.setDetectState(1, 1, 1);
			} else {
				laneCarServerManager.setDetectState(0, 0, 0);
			}
			break;
		case 1:
			AdasConf.LANE_DETECT_OPEN = isEnable;// 设置车道检测开关
			if (isEnable) {
				laneCarServerManager.setDetectState(1, -1, -1);
			} else {
				laneCarServerManager.setDetectState(0, -1, -1);
			}
			break;
		case 2:
			AdasConf.CAR_DETECT_OPEN = isEnable;// 设置车检测开关
			if (isEnable) {
				laneCarServerManager.setDetectState(-1, 1, -1);
			} else {
				laneCarServerManager.setDetectState(-1, 0, -1);
			}
			break;
		case 3:
			AdasConf.PEO_DETECT_OPEN = isEnable;// 设置行人检测开关
			if (isEnable) {
				laneCarServerManager.setDetectState(-1, -1, 1);
			} else {
				laneCarServerManager.setDetectState(-1, -1, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置ADAS车道检测帧率
	 * 
	 * @param passRate
	 *            帧率
	 */
	public void setLaneDetectRate(int passRate) {
		// The rate also becomes the speed field of the saved lane setting, while the saved
		// sensitivity, frequency and lead are kept. Example: saved "30,1,8,0" with passRate 20
		// calls setWarnConfig(1,20,1,8,0) and saves "20,1,8,0".
		ServerConstants.laneDetectRate = passRate;
		String outLaneInfo = spf.getString("mode1",
				AdasConf.LaneConf.OUT_PRESPEED + "," + AdasConf.LaneConf.OUT_SENVAL + "," + AdasConf.LaneConf.OUT_FREQVAL
						+ "," + AdasConf.LaneConf.OUT_PRETIME);// 出线
		Log.v("adas_mode1_state", outLaneInfo);// 格式：预警速度，灵敏度（0低1中2高），提醒频率，提前量
		String[] lane = outLaneInfo.split(",");
		setAdasServerModuleState(1, passRate, Integer.parseInt(lane[1]), Integer.parseInt(lane[2]), Integer.parseInt(lane[3]));
	}

	/**
	 * 设置ADAS前车报警灵敏度
	 * 
	 * @param carSensitivity
	 *            前车敏感度
	 */
	public void setFrontCarWarnSencitivity(int carSensitivity) {
		AdasConf.FCW_WARN_LEVEL = carSensitivity;

		String disInfo = spf.getString("mode2",
				AdasConf.CarConf.DIS_PRESPEED + "," + AdasConf.CarConf.DIS_SENVAL + "," + AdasConf.CarConf.DIS_FREQVAL
						+ "," + AdasConf.CarConf.DIS_PRETIME);// 车距
		String crashInfo = spf.getString("mode3",
				AdasConf.CarConf.CRASH_PRESPEED + "," + AdasConf.CarConf.CRASH_SENVAL + "," + AdasConf.CarConf.CRASH_FREQVAL
						+ "," + AdasConf.CarConf.CRASH_PRETIME);// 碰撞

		String[] distance = disInfo.split(",");
		String[] crash = crashInfo.split(",");

		// Only the saved speed and frequency are reused; sensitivity and lead come from the level,
		// and nothing is persisted. Example: level 5 with mode2 "5,1,5,15" calls
		// setWarnConfig(2,5,2,5,18).
		if (carSensitivity == 3) {
			// 中灵敏度
			laneCarServerManager.setWarnConfig(2, Integer.parseInt(distance[0]), 1, Integer.parseInt(distance[2]), 15);
			laneCarServerManager.setWarnConfig(3, Integer.parseInt(crash[0]), 1, Integer.parseInt(crash[2]), 8);
		} else if (carSensitivity < 3) {
			// 低灵敏度
			laneCarServerManager.setWarnConfig(2, Integer.parseInt(distance[0]), 0, Integer.parseInt(distance[2]), 12);
			laneCarServerManager.setWarnConfig(3, Integer.parseInt(crash[0]), 0, Integer.parseInt(crash[2]), 6);
		} else {
			// 高灵敏度
			laneCarServerManager.setWarnConfig(2, Integer.parseInt(distance[0]), 2, Integer.parseInt(distance[2]), 18);
			laneCarServerManager.setWarnConfig(3, Integer.parseInt(crash[0]), 2, Integer.parseInt(crash[2]), 10);
		}
	}

	/**
	 * 获取前车报警灵敏度
	 */
	public int getFrontCarWarnSencitivity() {
		return AdasConf.FCW_WARN_LEVEL;
	}

	/**
	 * 设置ADAS服务的模块参数并保存
	 * 
	 * @param moduleFlag
	 *            类型：1（车道）2（前车）3（行人）
	 * @param carSpeed
	 *            限制检测时的速度
	 * @param sencitivity
	 *            灵敏度0低1中2高
	 * @param passTime
	 *            提醒频率
	 * @param anticipateTime
	 *            提前量
	 */
	public void setAdasServerModuleState(int moduleFlag, int carSpeed, int sencitivity, int passTime, int anticipateTime) {
		// Applied first, then saved as "speed,sensitivity,frequency,lead" under "mode"+flag, the
		// format initModuleState parses for flags 1 to 3 on the next construction.
		laneCarServerManager.setWarnConfig(moduleFlag, carSpeed, sencitivity, passTime, anticipateTime);
		spf.edit().putString("mode" + moduleFlag, carSpeed + "," + sencitivity + "," + passTime + "," + anticipateTime).commit();
	}

	/**
	 * 更新速度，为动态获取速度做准备
	 */
	public void updateCarSpeed(double _speed) {
		if (adasLocManager != null) {
			AdasConf.CAR_SPEED = _speed;
		}
	}

	/**
	 * 初始化ADAS服务模块状态
	 */
	private void initModuleState() {
		String outLaneInfo = spf.getString("mode1",
				AdasConf.LaneConf.OUT_PRESPEED + "," + AdasConf.LaneConf.OUT_SENVAL + "," + AdasConf.LaneConf.OUT_FREQVAL
						+ "," + AdasConf.LaneConf.OUT_PRETIME);// 出线
		String disInfo = spf.getString("mode2",
				AdasConf.CarConf.DIS_PRESPEED + "," + AdasConf.CarConf.DIS_SENVAL + "," + AdasConf.CarConf.DIS_FREQVAL
						+ "," + AdasConf.CarConf.DIS_PRETIME);// 车距
		String crashInfo = spf.getString("mode3",
				AdasConf.CarConf.CRASH_PRESPEED + "," + AdasConf.CarConf.CRASH_SENVAL + "," + AdasConf.CarConf.CRASH_FREQVAL
						+ "," + AdasConf.CarConf.CRASH_PRETIME);// 碰撞

		String[] lane = outLaneInfo.split(",");
		String[] dis = disInfo.split(",");
		String[] crash = crashInfo.split(",");
		// 格式：预警速度，灵敏度（0低1中2高），提醒频率，提前量
		Log.v("adas_mode1_state", outLaneInfo);
		Log.v("adas_mode2_state", disInfo);
		Log.v("adas_mode3_state", crashInfo);
		// Modules 1, 2 and 3 are configured in order: lane departure, following distance,
		// collision.
		laneCarServerManager.setWarnConfig(1, Integer.parseInt(lane[0]), Integer.parseInt(lane[1]), Integer.parseInt(lane[2]),
				Integer.parseInt(lane[3]));
		laneCarServerManager.setWarnConfig(2, Integer.parseInt(dis[0]), Integer.parseInt(dis[1]), Integer.parseInt(dis[2]),
				Integer.parseInt(dis[3]));
		laneCarServerManager.setWarnConfig(3, Integer.parseInt(crash[0]), Integer.parseInt(crash[1]), Integer.parseInt(crash[2]),
				Integer.parseInt(crash[3]));
	}

	/**
	 * 获取模块状态
	 * 
	 * @param moduleFlag
	 *            类型：1（车道）2（前车）3（行人）
	 */
	private String[] getModuleState(int moduleFlag) {
		// Returns null when the key is absent, otherwise the raw fields as unparsed strings.
		String moduleState = spf.getString("mode" + moduleFlag, "default");
		if (moduleState.equals("default")) {
			return null;
		}
		return moduleState.split(",");
	}

	/**
	 * 设置车道报警灵敏度
	 * 
	 * @param sencitivity
	 *            灵敏度
	 */
	public void setLaneWarnSensitivity(float sencitivity) {
		// Stored and passed to the lane detector, but not persisted, so a new AdasServer starts at
		// 0.75 again.
		AdasConf.LANE_WARN_LEVEL = sencitivity;

		laneCarServerManager.setLdwParameter(sencitivity);
	}

	/**
	 * ADAS检测回调
	 */

	public interface CameraDataProcessCallBack2 {

		public void onProcessBack2(LdwDetectInfo lddInfo, CdwDetectInfo crdWarnInfo);

	}

	public interface CameraDataProcessCallBack {

		public void onProcessBack(LdwDetectInfo lddInfo, CdwDetectInfo crdWarnInfo);

	}
}
