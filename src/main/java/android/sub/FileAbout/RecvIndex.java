/*
 * Singleton that throttles progress notices for a file being received. Callers set the file id and
 * transferred byte count, then call IncrIndex once per received packet. IncrIndex reads the file's
 * FileSize from the message BinaryMap holds for that id and derives a package count at 1024 bytes
 * per package. From that count it picks a step, and it notifies the app through
 * OnFileTransProccess whenever the counter reaches a multiple of the step. The id, byte count and
 * counter are shared by all callers, and nothing in this class resets the counter.
 */
package android.sub.FileAbout;

import android.sub.ChatModule.BinaryMap;
import android.sub.Interface.Interfaces;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.text.DecimalFormat;

/**
 * 该类负责对文件接收线程接收到的数据包进行统计，决定何时通知app文件接收情况
 *
 */
class RecvIndex {
	/**
	 * 打包相关类
	 */
	private MessageProvider mp = new MessageProvider();
	
	/**
	 * 默认通知步长。数据包较少时，每个数据包都要通知一次
	 */
	private int DefaultNotifyStep = 1;
	
	/**
	 * 计数器
	 */
	private int index = 0;
	
	/**
	 * 文件ID
	 */
	private String fileid;
	
	/**
	 * 已发送字节数
	 */
	private String transbytes;
	
	/**
	 * 文件总字节数
	 */
	private String totalsize;
	
	/**
	 * 数据包小于该值时，NotifyStep由DefaultNotifyStep确定。大于该值时，NotifyStep由MaxNotifyTimes确定
	 */
	private int MinPackages = 100;
	
	/**
	 * 最多通知次数  
	 */
	private int MaxNotifyTimes = 100;
	
	/**
	 * 总数据包数量
	 */
	private long TotalPackages;
	
	/**
	 * 通知步长，当计数器计数达到该值的整数倍时通知app
	 */
	private int NotifyStep;
	
	/**
	 * 每个数据包大小
	 */
	private int PackagesSize = 1024;
	
	/**
	 * 用于转换百分数字符串
	 */
	private DecimalFormat df = new DecimalFormat("0.0");
	
	/**
	 * 构造方法（单例模式）
	 */
	private RecvIndex() {}
	
	/**
	 * 单例实例
	 */
	private static RecvIndex instance = new RecvIndex();
	
	/**
	 * 获取实例
	 * @return
	 */
	public static RecvIndex getInstance() {
		// Returns the single eagerly created instance, so every caller shares the same fileid,
		// transbytes and counter.
		return instance;
	}
	
	/**
	 * 设置文件ID
	 * @param fileid
	 */
	public void setFileID(String fileid) {
		// Must be set before IncrIndex, which looks the receive message up by this id.
		this.fileid = fileid;
	}
	
	/**
	 * 设置已发送字节数
	 * @param transbytes
	 */
	public void setTransBytes(String transbytes) {
		// Must hold a numeric string, because IncrIndex parses it with Float.parseFloat.
		this.transbytes = transbytes;
	}
	
	
	/**
	 * 通过该方法累加计数器
	 */
	public void IncrIndex() {
		
		// The counter advances even when the lookup fails or the size is unknown, so those calls
		// still count toward the step.
		index++;
		if (BinaryMap.getInstance().getRecvMsg(fileid) == null) {
			return;
		}
		totalsize = BinaryMap.getInstance().getRecvMsg(fileid).getString("FileSize");
		if (totalsize==null || totalsize.length()==0) {
			return ;		//文件大小未知时不发送进度通知
		}
		// Integer division truncates, so FileSize "2500" gives 2 packages and any size under 1024
		// gives 0.
		TotalPackages = Long.parseLong(totalsize) / PackagesSize; //可能存在精度问题
		
		/** TotalPackages/DefaultNotifyStep    -- 为默认通知次数  */
		if (TotalPackages/MinPackages/MaxNotifyTimes > DefaultNotifyStep) {
			// The step is packages/100/100 when that exceeds 1. For example, 30000 packages gives
			// 30000/100/100 = 3, so every third call notifies, while anything under 20000 packages
			// falls to the default.
			NotifyStep = (int)TotalPackages/MinPackages/MaxNotifyTimes;
		} else {
			// A step of 1 notifies on every call, and the step is never 0, so the modulo below
			// cannot divide by zero.
			NotifyStep = DefaultNotifyStep;
		}
		/** 进度通知 */
		if (index%NotifyStep==0 && Float.parseFloat(transbytes)<TotalPackages) {
			// For example, transbytes "512" with 1000 packages gives 51.2, which is formatted as
			// "51.2%".
			double transprocess = Float.parseFloat(transbytes) / TotalPackages * 100;
			String transproc = df.format(transprocess);
			transproc += "%";
			
			//发送通知消息给上层调用的App
			IMessage upmsg = mp.createMessage();
			upmsg.setString(Interfaces.GeneralField.FileID.s(), fileid);
			upmsg.setString("TransBytes", transbytes);
			// TotalBytes carries the package count computed above, not the raw FileSize string.
			upmsg.setString("TotalBytes", Long.toString(TotalPackages));
			upmsg.setString("TransProcess", transproc);
			FileResponseHolder.getInstance().getFileResponse().OnFileTransProccess(upmsg);
		}
		
	}
}
