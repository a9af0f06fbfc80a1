/*
 * Drives an RFID reader through the system "rfid" binder service as a chain of hex commands, where
 * each reply moves the chain one step. readData, writeData and getCardId store the target block,
 * key and mode in fields and then call operation_init. Every reply lands in resultsString and is
 * posted to handler, which checks its length against the current operation and either sends the
 * next command or reports to the OnRfidResult callback. The steps run init, query (with one
 * retry), OPERATION_NO_INFLICT (which yields the card address), card query, authentication, then
 * read or write. bInit is static, so once an init reply sets it, later calls from any instance
 * skip the init command until close clears it.
 */
package jeez.pms.mobilesys.inspection;

import android.content.Context;
import android.hardware.IRfidListener;
import android.hardware.IRfidService;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Rfid {
	/**
	 * Twelve hex characters used as the key whenever readData or writeData is given a null key.
	 */
	public static final String Default_Auth = "ffffffffffff";// 默认密码验证码
	
	/**
	 * Codes stored in operation so handler knows how to read the next reply; OPERATION_QUERY,
	 * OPERATION_15693, OPERATION_READ_DATA and OPERATION_WRITE_DATA are also passed as resultType
	 * to OnRfidResult.
	 */
	static final int OPERATION_QUERY = 0;// 查询类型
	static final int OPERATION_QUERY_RETRY = 1;
	static final int OPERATION_NO_INFLICT = 2;
	static final int OPERATION_QUERY_CARD = 3;
	static final int OPERATION_READ_DATA = 4;
	static final int OPERATION_WRITE_DATA = 5;
	static final int OPERATION_AUTH = 6;
	static final int OPERATION_15693 = 7;
	static final int OPERATION_INIT = 8;
	
	IRfidService mService = null;// RFID服务
	List<String> resultList = new ArrayList<String>();// 读到的卡信息
	/**
	 * Latest raw reply, written by the service listener and read by handler.
	 */
	String resultsString = null;
	/**
	 * Each operation_* method sets this before sending, and handler switches on it to interpret
	 * the next reply.
	 */
	int operation = OPERATION_INIT;// 当前操作类型

	Context context = null;// 上下文对象
	boolean bRead = true;//读写类型
	String address = "";// 卡片地址号
	String writeBuf = "";// 写入数据
	int blockNumber = 0;// 操作扇区序号
	String authString = Default_Auth;// 验证码
	/**
	 * While true, replies keep advancing the chain toward the read or write; an auth failure or a
	 * read reply clears it.
	 */
	boolean bContinous = false;
	private OnRfidResult onRfidResult = null;
	protected boolean b15693Mode = false;

	public Rfid(Context context, OnRfidResult onRfidResult) {
		this.context = context;
		this.onRfidResult = onRfidResult;
		mService = IRfidService.Stub.asInterface(ServiceManager
				.getService("rfid"));// 获取RFID服务
		try {
			mService.start();// 打开串口
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		try {
			// The listener only stores the reply and posts message 1, so parsing runs on the
			// looper thread handler was created on, not inside the service callback.
			mService.listen(new IRfidListener.Stub() {// 监听串口数据返回

						public void onReport(String data)
								throws RemoteException {
							resultsString = data;
							handler.sendEmptyMessage(1);

						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	Handler handler = new Handler() {// 处理数据接收

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resultList.clear();// 接收操作命令结果清除

			Log.i("RFID", "RFID Receive:" + resultsString + " operation:"
					+ operation);

			// A posted message with no reply stored yet is ignored.
			if (resultsString == null) {// 空数据返回
				return;
			}


			switch (operation) {
			case OPERATION_QUERY_RETRY:
			case OPERATION_QUERY:// 查询返回
				// A 24-character reply moves on to OPERATION_NO_INFLICT; any other length triggers
				// one retry, and a second bad reply ends the chain with a toast.
				if (resultsString.length() != 24) {
					if (operation == OPERATION_QUERY) {
						operation_query_retry();// 操作读取卡
					}
					else
					{
						Toast.makeText(context, "读卡失败", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					operation_no_inflict();
				}

				break;
			case OPERATION_15693:
				onRfidResult.onResult(OPERATION_15693, resultsString);
				break;
			case OPERATION_NO_INFLICT:
				resultList.add(resultsString);
				if (resultsString.length() != 28) {
					Toast.makeText(context, "未检测到卡", Toast.LENGTH_SHORT)
							.show();
				} else if (resultsString.length() == 28) {
					// Characters 18 to 26 of the 28-character reply, eight hex digits, are kept as
					// the card address and reported under OPERATION_QUERY; getCardId stops here
					// because bCardId is set.
					address = resultsString.substring(18, 26);
					onRfidResult.onResult(OPERATION_QUERY,address);
					if(!bCardId)
					{
						operation_query_card(address);// 获取卡信息
					}

				}
				break;
			case OPERATION_QUERY_CARD:// 获取卡参数返回
				// The content of the card-info reply is not checked; only bContinous decides
				// whether to authenticate next.
				if(bContinous)
				{
					operation_auth(blockNumber, authString);// 尝试鉴权
				}
				break;
			case OPERATION_AUTH:// 操作认证返回
				// Authentication counts as passed only for a 20-character reply; bRead then
				// selects a read or a write of blockNumber.
				if (resultsString.length() != 20) {
					Toast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
					bContinous = false;
				} else
				{
					if(bContinous)
					{
						if(bRead)
						{
							operation_read_data(blockNumber);
						}
						else
						{
							operation_write_data(blockNumber,writeBuf);
						}
					}
				}
				break;

			case OPERATION_READ_DATA:
				bContinous = false;
				// A 52-character reply is reported only when the two hex digits at 16 to 18 parse
				// to zero; the 32 characters from 18 to 50 (16 bytes) go to the callback.
				if (resultsString.length() == 52) {
					int size = Integer.parseInt(
							resultsString.substring(16, 18), 16);

					if (size == 0) {
						onRfidResult.onResult(OPERATION_READ_DATA,resultsString.substring(18,50));
					}
				}
				break;
			case OPERATION_WRITE_DATA:
				
				if (resultsString.length() == 20) {
						Toast.makeText(context, "写入成功", Toast.LENGTH_SHORT).show();
						onRfidResult.onResult(OPERATION_WRITE_DATA,null);
						
				}
				
				break;
			// Reached either by the init reply or by the message operation_init posts when bInit
			// is already set; marks the module as initialised and starts the query if a chain is
			// running.
			case OPERATION_INIT:
				if(bContinous)
				{
					operation_query();// 操作读取卡
				}
				bInit = true;
				break;
			}

		}

	};

	/**
	 * Static, so it is shared by every Rfid instance.
	 */
	static boolean bInit = false;

	/**
	 * 读取卡内数据
	 * @param Block 扇区号
	 * @param auth 密码验证码
	 */
	public void readData(int Block,String auth) {
		bRead = true;
		bCardId = false;
		blockNumber = Block;
		authString = auth;
		if(auth == null){
			authString = Default_Auth;
		}
		// When called on the handler's thread, the reply or posted message is processed only after
		// this method returns, so bContinous set below is already true by then.
		operation_init();
		bContinous = true;
	}
	
	private boolean bCardId = false;
	public void getCardId()
	{
		bCardId = true;
		bContinous = true;
		operation_init();
	}

	/**
	 * 写入卡内数据
	 * @param buf 写入数据字符串(hex)，16个字节，2字符1字节
	 * @param Block 扇区号
	 * @param auth 密码验证码
	 */
	public void writeData(String buf, int Block, String auth) {
		// blockNumber and authString are stored before the length check, so a rejected call still
		// overwrites them.
		blockNumber = Block;
		authString = auth;
		if(auth == null){
			authString = Default_Auth;
		}
		
		// buf must be 32 hex characters, two per byte for 16 bytes.
		if(buf.length() != 32)
		{
			Toast.makeText(context, "写入数据长度必须为32", Toast.LENGTH_SHORT).show();
			return;
		}
		bRead = false;
		bCardId = false;
		writeBuf = buf;
		operation_init();
		bContinous = true;
	}

	/**
	 * 生成校验码
	 * @param str 命令(hex_data)
	 * @return 附加了异或校验码的命令
	 */
	private String addTail(String str) {
		// Every two-hex-digit byte from index 8 to the end is XORed and appended as two lowercase
		// hex digits; for example, "aabb06000000080205" gives 00^00^08^02^05 = 0x0f, so "0f" is
		// appended.
		int xor = 0;
		for (int i = 8; i < str.length(); i += 2) {
			xor = xor ^ Integer.parseInt(str.substring(i, i + 2), 16);
		}

		str = str + String.format("%02x", xor);

		return str;
	}

	/**
	 * 操作卡初始化
	 */
	public void operation_init() {
		operation = OPERATION_INIT;
		// The init command goes out only while bInit is false; afterwards an empty message is
		// posted, so handler runs the OPERATION_INIT case with the stored resultsString.
		if (!bInit)// 未初始化
		{
			String setCmd = "aabb0600000008014148";
			try {
				Log.i("RFID", "RFID init command:" + setCmd);
				mService.sendData(setCmd);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 操作读取卡
	 */
	public void operation_query() {
		try {
			operation = OPERATION_QUERY;
			String searchcard = "aabb0600000001025251";// 查询命令
			if(b15693Mode)
			{
				// When b15693Mode is set, this shorter command replaces the default query.
				searchcard = "aabb05000000001010";
			}
			Log.i("RFID", "RFID query retry Cmd:" + searchcard);
			mService.sendData(searchcard);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 再次操作读取卡
	 */
	public void operation_query_retry()
	{
		// operation_query sets OPERATION_QUERY, so operation is overwritten afterwards to mark the
		// reply as a retry; in the reverse order, every bad reply would trigger yet another retry.
		operation_query();
		operation = OPERATION_QUERY_RETRY;
	}
	
	/**
	 * 操作读取卡-无冲突
	 */
	public void operation_no_inflict() {
		try {
			operation = OPERATION_NO_INFLICT;
			String searchcard = "aabb05000000020200";
			Log.i("RFID", "RFID read card Cmd:" + searchcard);
			mService.sendData(searchcard);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取卡详细信息
	 * 
	 * @param address
	 *            : 卡号
	 */
	public void operation_query_card(String address) {
		try {
			operation = OPERATION_QUERY_CARD;
			// The eight-hex-digit address is appended, then addTail adds the checksum.
			String getCardInfo = "aabb090000000302" + address;
			getCardInfo = addTail(getCardInfo);
			Log.i("RFID", "RFID query card Cmd:" + getCardInfo);
			mService.sendData(getCardInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 操作鉴权
	 * 
	 * @param searchblocknummber
	 *            : 操作块
	 * @param auth
	 *            : 秘钥
	 */
	public void operation_auth(int searchblocknummber, String auth) {
		try {
			operation = OPERATION_AUTH;
			// The block is formatted as two uppercase hex digits (block 5 becomes "05"), and the
			// key follows it before the checksum.
			String authCmd = String.format("aabb0d000000070260%02X",
					searchblocknummber) + auth;
			authCmd = addTail(authCmd);
			// 命令中含秘钥，日志只记录操作块
			Log.i("RFID", "RFID auth Cmd block:" + String.format("%02X", searchblocknummber));
			mService.sendData(authCmd);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
  
	/**
	 * 操作读数据
	 * 
	 * @param searchblocknummber
	 *            : 操作块
	 */
	public void operation_read_data(int searchblocknummber) {
		try {
			operation = OPERATION_READ_DATA;
			String readCmd = String.format("aabb060000000802%02X",
					searchblocknummber);
			readCmd = addTail(readCmd);
			Log.i("RFID", "RFID read Cmd:" + readCmd);
			mService.sendData(readCmd);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 操作写数据
	 * 
	 * @param searchblocknummber
	 *            : 操作块
	 */
	public void operation_write_data(int searchblocknummber,String data) {
		try {
			operation = OPERATION_WRITE_DATA;
			String writeCmd = String.format("aabb160000000902%02X",
					searchblocknummber);
			// The 32-character data is appended before addTail, so the checksum covers it too.
			writeCmd = addTail(writeCmd + data);
			Log.i("RFID", "RFID read Cmd:" + writeCmd);
			mService.sendData(writeCmd);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void operation_15693_mode() {
		try {
			// Any reply while in this operation is passed raw to OnRfidResult under
			// OPERATION_15693.
			operation = OPERATION_15693;
			mService.start();// 打开串口
			String mode = "aabb0600000008013138";
			Log.i("RFID", "RFID 15693 mod Cmd:" + mode);
			mService.sendData(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭模块
	 */
	public void close() {
		try {
			// Clearing bInit makes the next operation_init resend the init command.
			bInit = false;
			mService.stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public interface OnRfidResult{
		public void onResult(int resultType, String result);
	}

}
