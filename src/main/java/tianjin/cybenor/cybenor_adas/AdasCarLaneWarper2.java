package tianjin.cybenor.cybenor_adas;

/**
* @brief 车道偏离,前碰撞JNI接口之流程说明
*
*  1、初始化算法，laneInitNew（）;
*
*  2、算法参数设置
*
*    a.check 算法，模型参数检查（可省略）passNewSeven();
*
*  3、设置检测状态
*
*    a.setDetectStateNew(int detectRoadNum, int LDWimage, int FCWimage);
*
*  4、检测方法，不停的事件调用;
*
*  5、释放算法laneReleaseNew();
*/
public class AdasCarLaneWarper2 {

    /*前碰撞预警接口*/

    /**
     * @return 状态码，为0,成功
     * @brief 前碰撞算法初始化, 支持外部传入内存（一般用于大尺寸的检测）
     */
    public synchronized native int carInitNew();

    /**
     * @brief 前碰撞用于更换算法结果显示图片
     */
    public native void carStartNew();

    /**
     * @param width  输入图像的宽
     * @param height 输入图像的高
     * @return 状态码，为0,成功
     * @brief 车道偏离预警初始化
     */
    public synchronized native int laneInitNew(int width, int height);


//*调用算法时,需传入如下参数，算法所需参考值

    /**
     * @param leftLaneWidth  左侧车道线宽度(像素)
     * @param rightLaneWidth 右侧车道线宽度(像素)
     * @brief 消隐区域的消失点调整
     * @detail 调整车道偏离和人脸疲劳检测的消隐区域,消失点以左上角为原点(0, 0)
     */
    public native void setVPParaNew(float vpx, float vpy, int leftLaneWidth, int rightLaneWidth);

    /**
     * @brief 仅车道偏离市场消失点设置
     * @detail 消失点以左上角为原点(0, 0)
     */
    public native void setVPParaLaneNew(float vpx, float vpy);


    /**
     * @brief 设置开启返回目标属性
     */
    public native void setDetectStateNew(int detectRoadNum, int LDWimage, int FCWimage);

    /**
     * @brief 车道偏离灵敏度调节
     * @description 该功能程序内部起作用，每帧调用。
     */
    public native void setLaneSwitchConf(int state, int level, int sensitivity, int distance);


    /**
     * @brief 车道偏离灵敏度调节
     * @param state 停车时不会报警功能  取值对应关系 0（关闭功能），1（开启功能）
     */
    public native void setLaneOutConf(int state, int level, int sensitivity, int distance);

    /**
     * @brief 前碰撞算法参数修改接口
     */
    public native void setCarCrashConf(int state, int level, int sensitivity, int distance);

    /**
     * @brief 前碰撞灵敏度调节（距离）
     */
    public native void setCarDisConf(int state, int level, int sensitivity, int distance);

    /**
     * @brief 前碰撞灵敏度调节（行人）
     */
    public native void setPeoDisConf(int state, int level, int sensitivity, int distance);


    /**
     * @param level       停车时不会报警功能  取值对应关系 0（关闭功能），1（开启功能）
     * @param sensitivity 灵敏度等级，可选值 1, 2, 3, 4, 5, 6, 7, 8, 9(默认为1）
     * @brief 车道偏离预警算法参数设置
     */
    public native void setLDWParameterNew(short level, float sensitivity);

    /**
     * @param imgData yuv图像数据首地址
     * @param cols    图像列数(宽)
     * @param rows    图像行数(高)
     * @return laneResultString  算法返回的结果参数
     */
    public native String laneCarDetectNew2(long imgData, int cols, int rows, float laneSpeed);



    /**
     * @brief 车道偏离算法资源释放
     * @detail 如不调用，需手动资源释放
     */
    public synchronized native void laneReleaseNew();


    /**
     * Unlike laneInitNew and laneReleaseNew, this takes no lock on the instance. A call from
     * another thread is not serialized against init or release.
     */
    public native String getKimiStrNew();//获取加密后

    /**
     * Per the flow above, this optional check runs after laneInitNew and before setDetectStateNew.
     * JNI binds it by name to Java_tianjin_cybenor_cybenor_1adas_AdasCarLaneWarper2_passNewSeven
     * (the underscore in cybenor_adas becomes _1). Renaming the method, class or package therefore
     * raises UnsatisfiedLinkError on the first call.
     */
    public native int passNewSeven(String fold, String algorithName, String modelName);

}
