/*
 * Records log messages as analytics events: the four public level methods filter by
 * initialization, `Track.canSend` and the configured log level, then hand off to a single private
 * writer. The writer fills one "ACT_LOG_EVENT" with a fixed set of parameters, covering message,
 * user, page, interface call and device readings, and then begins and ends it at once through
 * `BehaviorHandle`.
 */
package com.belratix.mandroid;

import android.content.Context;

import com.belratix.mandroid.event.EventData;
import com.belratix.mandroid.handle.BehaviorHandle;
import com.belratix.mandroid.handle.ConfigHandle;
import com.belratix.mandroid.handle.SignalListener;
import com.belratix.mandroid.info.InterfaceCallInfo;
import com.belratix.mandroid.info.UserInfo;
import com.belratix.mandroid.send.collect.ConfigSyncTask;
import com.belratix.mandroid.tools.AndroidUtils;
import com.belratix.mandroid.tools.Logger;
import com.belratix.mandroid.util.StackTraceUtil;

/**
 * 类描述：<br>
 * 负责日志的记录. 
 * 
 */
public class TrackLog{
	
	/**
	 * 写入一条日志事件。
	 * 
	 * @param curContext
	 *            上下文环境，从该Activity中提取运行环境信息
	 * @param logLevel
	 *            日志级别，从LogLevel中取。
	 * @param libId
	 *            日志触发位置ID
	 * @param errorCode
	 *            错误代码
	 * @param userInfo
	 *            用户信息
	 * @param pageInfo
	 *            当前的页面名称
	 * @param callInfo
	 *            接口调用信息	
	 * @param errorMsg
	 * 			     错误信息
	 * @param errorDetail
	 * 				错误详细信息
	 */
	private static void writeLog(Context curContext,int logLevel,
			String libId,String errorCode,UserInfo userInfo,String pageInfo,
			InterfaceCallInfo callInfo,String errorMsg,String errorDetail){

		// Stays empty when `logLevel` matches none of the four levels, so the message is then
		// stored under the key "".
		String actType="";
		EventData evData=new EventData(curContext,"ACT_LOG_EVENT");
		
		// Null text arguments become "" so the comma replacement below cannot fail on them.
		if(errorMsg==null){
			errorMsg="";
		}
		
		if(libId==null){
			libId="";
		}
		
		if(errorCode==null){
			errorCode="";
		}
		
		
		if(pageInfo==null){
			pageInfo="";
		}

		if(errorDetail==null){
			errorDetail="";
		}
		
		// 通过判断LeveL的值来取得该事件名称：分别取得错误/警告/信息/调试 信息的各自标志名称。
		if(logLevel==LogLevel.ERROR.getValue()){
			actType="Error";
		}else if(logLevel==LogLevel.WARN.getValue()){
			actType="Warning";
		}else if(logLevel==LogLevel.INFO.getValue()){
			actType="Info";
		}else if (logLevel==LogLevel.DEBUG.getValue()) {
			actType="Debug";
		}
		
		// Commas in free-text values are replaced with "~"; for example "a,b" is stored as "a~b".
		// The same replacement is applied to every caller-supplied string below.
		evData.getParams().put(actType, errorMsg.replace(",", "~"));
		evData.getParams().put("Detail", errorDetail.replace(",", "~"));
		evData.getParams().put("LogLevel", String.valueOf(logLevel));
		evData.getParams().put("LogType", libId.replace(",", "~"));
	
		evData.getParams().put("ErrorCode", errorCode.replace(",", "~"));
		
		// Missing user info still writes all three keys as "", so every log event carries the same
		// user keys.
		if(userInfo!=null){
			String uid=userInfo.getUid();
			String phoneNumber=userInfo.getPhoneNumber();
			String accountName=userInfo.getAccountName();
			
			uid=(uid==null?"":uid.replace(",", "~"));
			phoneNumber=(phoneNumber==null?"":phoneNumber.replace(",", "~"));
			accountName=(accountName==null?"":accountName.replace(",", "~"));
			evData.getParams().put("Uid", uid);
			evData.getParams().put("PhoneNumber", phoneNumber);
			evData.getParams().put("AccountName", accountName);
		}else{
			evData.getParams().put("Uid", "");
			evData.getParams().put("PhoneNumber", "");
			evData.getParams().put("AccountName", "");
		}
		
		evData.getParams().put("PageInfo", pageInfo.replace(",", "~"));
		
		// The interface keys are likewise always present, empty when no call info is given.
		if(callInfo!=null){
			String interfaceName=callInfo.getInterfaceName();
			String interfacePara=callInfo.getInputPara();
			String interfaceRspCode=callInfo.getRspCode();
			
			interfaceName=(interfaceName==null?"":interfaceName.replace(",", "~"));
			interfacePara=(interfacePara==null?"":interfacePara.replace(",", "~"));
			interfaceRspCode=(interfaceRspCode==null?"":interfaceRspCode.replace(",", "~"));
			
			evData.getParams().put("InterfaceName",interfaceName);
			evData.getParams().put("InterfaceInputPara", interfacePara);
			evData.getParams().put("InterfaceRSPCode", interfaceRspCode);
		}else{
			evData.getParams().put("InterfaceName","");
			evData.getParams().put("InterfaceInputPara", "");
			evData.getParams().put("InterfaceRSPCode", "");
		}
		
		// imsi
        String imsi  = AndroidUtils.getImsi(curContext);
        // The IMSI and the device readings below are stored without the comma replacement used for
        // caller text.
        evData.getParams().put("IMSI", imsi);
        
        // 信号强度
        String ss = String.valueOf(SignalListener.getSignalStrength(curContext));
        evData.getParams().put("SignalStrength", ss);
        
        //CPU
        String cpuUti = ConfigSyncTask.getCpuUsage();
        evData.getParams().put("CPUUtility", cpuUti);
        
        //剩余内存
        String memLeft = AndroidUtils.getMemoryLeft(curContext);
        evData.getParams().put("MemroyLeft", memLeft);
        
        //电量
        String powerLevel = String.valueOf(AndroidUtils.getPowerLevel(curContext));
        evData.getParams().put("Powerlevel", powerLevel);
        
		BehaviorHandle bHandler = BehaviorHandle.getInstance(curContext);
        bHandler.beginEvent(evData);     
        // The event is closed right after it is opened, with the same id and an empty label, so
        // each log call produces one complete event.
        bHandler.endEvent(curContext, "ACT_LOG_EVENT", "");
	}
	
	
	/**
	 * 写入一条infomation的日志。供外部函数调用。
	 * 
	 * @param curContext
	 *            上下文环境
	 * @param libId
	 *            错误所在库ID
	 * @param errorCode
	 *            错误代码
	 * @param userInfo
	 *            用户信息
	 * @param pageInfo
	 *            当前页面的ID
	 * @param callInfo
	 *            接口调用信息
	 * @param errorMsg
	 *            日志信息
	 */
	public static void info(Context curContext,String libId,String errorCode,
			UserInfo userInfo,String pageInfo,InterfaceCallInfo callInfo,String errorMsg){
		try
        {
			// Before `Track.init` this throws, and the catch below only logs it, so early log
			// calls are dropped.
			Track.checkInitialized();
            if (Track.canSend())
            {
            	// The configured level acts as a ceiling: the message is written only when
            	// `ConfigHandle.getLogLevel()` is numerically at least this level's value.
            	if(ConfigHandle.getLogLevel()>=LogLevel.INFO.getValue()){
            	        		
        	        // Non-error levels pass "" as the detail, so only `error` fills "Detail".
        	        writeLog(curContext,LogLevel.INFO.getValue(), libId, errorCode, userInfo, pageInfo, callInfo, errorMsg,"");       		
            	}
            }
        }
        catch (Throwable ex)
        {
        	Logger.log("TrackLog.i()发生异常"+ex);
        }

	}
	
	
	/**
	 * 写入一条error的日志。供外部函数调用。
	 * 
	 * @param curContext
	 *            上下文环境
	 * @param libId
	 *            错误所在库ID
	 * @param errorCode
	 *            错误代码
	 * @param userInfo
	 *            用户信息
	 * @param pageInfo
	 *            当前页面的ID
	 * @param callInfo
	 *            接口调用信息
	 * @param curThrowable
	 *            当前异常信息
	 */
	public static void error(Context curContext,String libId,String errorCode,
			UserInfo userInfo,String pageInfo,InterfaceCallInfo callInfo,
			Throwable curThrowable){
		try
        {
			Track.checkInitialized();
            if (Track.canSend())
            {
            	// Uses the same level threshold as `info`, compared against the ERROR value.
            	if(ConfigHandle.getLogLevel()>=LogLevel.ERROR.getValue()){
            		
            		// 当前异常的名称
        		    String errorName=curThrowable==null?"null":curThrowable.getClass().getName();
            		
            		String errorStack=StackTraceUtil.getStackTrace(curThrowable);
        	        // For errors, the exception class name goes in as the message (the text "null"
        	        // when no throwable is given) and the stack trace as the detail.
        	        writeLog(curContext,LogLevel.ERROR.getValue(), libId, errorCode, userInfo, pageInfo, callInfo, errorName, errorStack);       		
            	}
            }
        }
        catch (Throwable ex)
        {
        	Logger.log("TrackLog.e()发生异常"+ex);
        }

	}
	
	
	/**
	 * 写入一条warning的日志。供外部函数调用。
	 * 
	 * @param curContext
	 *            上下文环境
	 * @param libId
	 *            错误所在库ID
	 * @param errorCode
	 *            错误代码
	 * @param userInfo
	 *            用户信息
	 * @param pageInfo
	 *            当前页面的ID
	 * @param callInfo
	 *            接口调用信息
	 * @param errorMsg
	 *            日志信息
	 */
	public static void warn(Context curContext,String libId,String errorCode,
			UserInfo userInfo,String pageInfo,InterfaceCallInfo callInfo,String errorMsg){
		try
        {
			Track.checkInitialized();
            if (Track.canSend())
            {
            	// Written only when the configured level is at least the WARN value.
            	if(ConfigHandle.getLogLevel()>=LogLevel.WARN.getValue()){
        	        writeLog(curContext,LogLevel.WARN.getValue(), libId, errorCode, userInfo, pageInfo, callInfo, errorMsg,"");       		
            	}
            }
        }
        catch (Throwable ex)
        {
        	Logger.log("TrackLog.w()发生异常"+ex);
        }

	}
	
	
	/**
	 * 写入一条debug的日志。供外部函数调用。
	 * 
	 * @param curContext
	 *            上下文环境
	 * @param libId
	 *            错误所在库ID
	 * @param errorCode
	 *            错误代码
	 * @param userInfo
	 *            用户信息
	 * @param pageInfo
	 *            当前页面的ID
	 * @param callInfo
	 *            接口调用信息
	 * @param errorMsg
	 *            日志信息
	 */
	public static void debug(Context curContext,String libId,String errorCode,
			UserInfo userInfo,String pageInfo,InterfaceCallInfo callInfo,String errorMsg){
		try
        {
			Track.checkInitialized();
            if (Track.canSend())
            {
            	// Written only when the configured level is at least the DEBUG value.
            	if(ConfigHandle.getLogLevel()>=LogLevel.DEBUG.getValue()){
        			
        	        writeLog(curContext,LogLevel.DEBUG.getValue(), libId, errorCode, userInfo, pageInfo, callInfo, errorMsg,"");       		
            	}
            }
        }
        catch (Throwable ex)
        {
        	Logger.log("TrackLog.d()发生异常"+ex);
        }

	}
}
