/*
 * Holds shared constants for door opening: a builder for the open command, door model codes,
 * connection types and numeric result codes.
 */
package jeez.pms.mobilesys.opendoor;

public class OpenDoorCommon {
	public static final String openTimeFiveSecond="05";

	/**
	 * 开门指令内容
	 */
	public static String getOpenDoor(String num){
		// Wraps the seconds text as a command; getOpenDoor(openTimeFiveSecond) returns "open:05s".
		return "open:"+num+"s";
	}
	
	/**
	 * 默认为竖直机和挂墙机
	 */
	public static int doorModel = 1; 
	/**
	 * Door model codes; doorModel above holds the current one and defaults to 1.
	 */
	public static final int DOOR_MODEL_VERTICAL_OR_WALL = 1;  //竖直机和挂墙机
	public static final int DOOR_MODEL_SIMPLE = 3;  //简易机
	public static final int DOOR_MODEL_EMBEDDED = 4;		//嵌入式		

	/**
	 * 开门连接方式
	 */
	public static final int OPENDOOR_CONNECT_TYPE_BLUE = 1;
	public static final int OPENDOOR_CONNECT_TYPE_CARD = 2;
	public static final int OPENDOOR_CONNECT_TYPE_PSW = 3;

	public static final int OPENDOOR_TYPE_VERTICAL_OR_WALL =1;//竖直机和挂墙机
	public static final int OPENDOOR_TYPE_EMBEDDED_OR_SIMPL = 3;//嵌入式机和简易机
	//其他失败消息
	public static final int OpenBLENotMatch = 4;  	//分体机合体不匹配
	public static final int OpenBLEHardFail = 5;  	//蓝牙开门回复失败
	public static final int OpenBLEHardSuccess = 6; //蓝牙开门回复成功
	public static final int OpenBLEOverDue = 7; 	//蓝牙开门过期
    public static final int BleDisconnected = 8;	//连接不稳定
	public static final int BleScanFail = 9; 		//扫描不到蓝牙
	public static final int BleConnectFail = 10; 	//连接蓝牙失败
	public static final int BleNoReply = 11; 		//蓝牙没有回复
	public static final int BleScanCharacterFail = 12; 		//获取特征失败
	public static final int Ble133ErrorFail = 13; 		//蓝牙133出错
	
}
