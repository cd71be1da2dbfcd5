package tianjin.cybenor.cybenor_adas;

/**
* @brief 车道偏离,前碰撞JNI接口
*/
public class AdasCarLaneWarper
{
	/*车道偏离预警接口*/
	/**
	* @brief 车道偏离预警初始化 支持外部传入内存（一般用于大尺寸的检测）
	* @param width 输入图像的宽
	* @param height 输入图像的高
	* @return 返回状态码，若为0则初始化成功
	*/
	public synchronized native int laneInitNew(int width, int height); 

	/**
	* @brief 车道偏离预警算法参数设置
	* @param level 不超过1000
	* @param sensitivity 范围为：【0,1】
	*/
	public native void setLDWParameterNew(short level, float sensitivity);


	/**
	* @brief 获取加密后，用于诊断信息加密码
	* @return 已加密
	*/
	public native String getKimiStrNew();


	/**
	* @brief 车道偏离预警开始算法并进行图片检测
	* @param imgData yuv图像数据，opencv的MAT对象需要取首地址
	* @param cols 图像列数(宽)
	* @param rows 图像行数（高)
	* @return laneResultString  算法结果字符串
	*/
	public native String laneCarDetectNew2(long imgData, int cols, int rows, float laneSpeed);

	/**
	* @brief 车道偏离算法资源释放
	* @detail 如不需要依赖算法库的状态，需手动资源释放
	*/
	public synchronized native void laneReleaseNew(); 

	/*前碰撞预警接口*/

	/**
	* @brief 前碰撞算法初始化,支持外部传入内存（一般用于大尺寸的检测）
	* @return 状态码，为0,成功
	*/
	public synchronized native int carInitNew(); 

	/**
	* @brief 前碰撞用于更换算法结果显示图片
	*/
	public native void carStartNew(); 


	//*调用算法时,需传入如下参数，算法所需参考值
	/**
	* @brief 消隐区域的消失点调整
	* @detail 调整车道偏离和人脸疲劳检测的消隐区域,消失点以左上角为原点(0,0)
	* @param vpx 范围[0.3,0.7]
	* @param vpy 消失点的y坐标: 范围[-0.1,0.1]  
	*/	
	public native void setVPParaNew(float vpx, float vpy);

	/**
	* @brief 仅车道偏离市场消失点设置
	* @detail  消失点以左上角为原点(0,0)
	* @param vpx x坐标范围为：[0.3~0.7]
	* @param vpy y坐标范围为：[-0.1~0.1]
	*/
	public native  void setVPParaLaneNew(float vpx, float vpy);


	/**
	* @brief 设置是否返回对应目标的图片信息、类型
	* @param detectRoadNum 0-只检测自车道，1-只检测左车道，2-只检测右车道
	* @param LDWimage 车道偏离,0-不返回图片,1-返回图片
	* @param FCWimage 前碰撞,0-不返回图片,1-返回图片
	* @note 该功能只影响返回结果，每帧可都调用。
	*/
	public native void setDetectStateNew(int detectRoadNum, int LDWimage, int FCWimage);

	/**
	* @brief 车道偏离灵敏度调节
	* @param onOff 阶段的偏离开关  取值对应关系 0（关闭功能），1（开启功能）
	* @param sensity 灵敏度等级，可选值 1,2,3,4,5（依次递增）默认为2
	* @param interval 各灵敏度等级对应的报警时间间隔下限，默认值1s。可选值  0.8s，1.2s, 1.5s,1.7s
	* @param speed 各灵敏度等级对应的最低速度，km/h   默认值70 可选值  50，60，80，90，100
	* @description 该功能程序内部起作用，每帧调用。
	*/
	public native void setLaneSwitchConf(int onOff, int sensity, int interval, int speed);


	/**
	* @brief 车道偏离灵敏度调节（2）
	* @param onOff 阶段的偏离开关  取值对应关系 0（关闭功能），1（开启功能）
	* @param sensity 灵敏度等级，可选值 1,2,3,4,5（依次递增）默认为2
	* @param interval 各灵敏度等级对应的报警时间间隔下限，默认值1s。可选值  0.8s，1.2s, 1.5s,1.7s
	* @param speed 各灵敏度等级对应的最低速度，km/h   默认值70 可选值  50，60，80，90，100
	*/
	public native void setLaneOutConf(int onOff, int sensity, int interval, int speed);


	/**
	* @brief 前碰撞算法参数修改接口
	* @param onOff 阶段的偏离开关  取值对应关系 0（关闭功能），1（开启功能）
	* @param sensity 安全距离灵敏度等级，可选值 1,2,3,4,5（依次递增）默认为3
	* @param interval 各灵敏度等级对应的报警时间间隔上限
	* @param speed 各灵敏度等级对应的最低速度，km/h,默认70 可选值  50，60，80，90，100
	*/
	public native void setCarCrashConf(int onOff, int sensity, int interval, int speed);


	/**
	* @brief 前碰撞灵敏度调节（距离）
	* @param onOff 阶段的偏离开关  取值对应关系 0（关闭功能），1（开启功能）
	* @param sensity 安全距离灵敏度等级，可选值 1,2,3,4,5（依次递增）默认为3
	* @param interval 各灵敏度等级对应的报警时间间隔上限，默认值3.6(内部处理，默认传0即可)
	*/
	public native void setCarDisConf(int onOff, int sensity, int interval, int speed);


	/**
	* @brief 前碰撞灵敏度调节（行人）
	* @param onOff 阶段的偏离开关  取值对应关系 0（关闭功能），1（开启功能）
	* @param sensity 安全距离灵敏度等级，可选值 1,2,3,4,5（依次递增）默认为3
	* @param interval 各灵敏度等级对应的报警时间间隔上限，默认值3.6(内部处理，默认传0即可)
	* @param camera 倍焦距关系
	*/	
	public native void setPeoDisConf(int onOff, int sensity, int interval, int camera);

	// 算法、模型参数检查
	public native int passNew(String fold, String algorithName, String modelName);
}
