/*
 * Handles one queued request message: it adds login headers, runs the HTTP request over a shared
 * connection, copies selected response headers into a result Bundle, stores the body in a cache
 * file and reports through the ICallBack carried by the message. handleMessage resets resultCode,
 * resultBundle and callBack for each message, so those fields describe only the request in
 * progress. Plain bodies are gunzipped into one XML file by saveResponseToFile; three request
 * types instead go to MultipartParser, which calls back once per saved part through sendCallback
 * and reports failures through notifyCallback on this same object.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.httpservice.download.connection.ContentTypes;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.getPartContent;
import com.obletec.bplusc.presenter.nativerequest.getVerifications;
import com.obletec.bplusc.presenter.nativerequest.subscribeContent4;
import com.beldetix.client.httpservice.aidl.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 *  消息结果类
 * 
 */
public class ResponseHandler implements Handler.Callback {
    /**
     * Empty means no code was received; both callback methods report an empty code as "-1".
     */
    String resultCode;
    Bundle resultBundle;//将Request请求和Response结果封装返回
	String requestName = null;
	String requestUrl = null;//请求URL
	private ICallBack callBack;
	/**
	 * Created once and reused for every message, so headers and the stream read after execute
	 * belong to the latest request.
	 */
	private HttpConnection httpConnection = HttpConnectionFactory.getConnection(0,HttpStorageUtils.getContext());
	/**
	 * Takes the value of a "boundary" parameter without quotes, e.g. multipart/mixed;
	 * boundary="xy" gives xy; the last such parameter wins and null means none was found.
	 */
	private String parseBoundary(String contentType) {
		String[] parts = contentType.split(";");
		String boundary = null;
		for(int i=0;i<parts.length;i++) {
			String[] pair = parts[i].split("=");
			if(pair[0].trim().equals("boundary"))
				boundary = pair[1].trim().replace("\"", "");
		}
		return boundary;
	}
	/**
	 * Edits the request's own header map in place before it is handed to the connection; the login
	 * type comes from LoginModel.
	 */
	private void addLoginHeaders(Map headers) {
		int loginType = LoginModel.getInstance(HttpStorageUtils.getContext()).getLoginType();
        if (!headers.containsKey("x-obletec-login-type")) {
            headers.put("x-obletec-login-type", String.valueOf(loginType));
        }
        //authenticate4请求时，按登录类型替换“user-id”headers的值
        if (headers.containsKey("user-id") && "authenticate4".equalsIgnoreCase(requestName)) {
        	// Login type 4 gets user id "00001", every other type "00000".
        	if(loginType == 4) {
        		headers.put("user-id", "00001");
        	} else {
        		headers.put("user-id", "00000");
        	}
			
		}
        //注册时，x-obletec-login-type这个头域设置成3
        if ("register".equals(requestName)) {
	    	// Registration always sends login type 3, overriding the value set above, and skips
	    	// the msisdn rules below.
	    	headers.put("x-obletec-login-type", "3");
		}else if(!"getMySecurityQuestion".equalsIgnoreCase(requestName)
				&& !"validateMySecurityQuestion".equalsIgnoreCase(requestName)
				&& !"setMySecurityQuestion".equalsIgnoreCase(requestName)
				&& !"modifyPassword".equalsIgnoreCase(requestName)){
			// Except for the four security-question and password requests, an existing msisdn is
			// blanked unless the login type is 3 or 4, and type 4 always sends the stored guest
			// id.
			if (headers.containsKey("x-obletec-msisdn") && ((loginType != 3) && (loginType != 4))) {
				headers.put("x-obletec-msisdn", "");
			}
			//如果是游客登录，从preferences中取出游客id
			if(loginType == 4){
				headers.put("x-obletec-msisdn", ReaderPreferences.getGuestId());
			}
		}
	}


	/**
	 * Sends the shared resultBundle itself rather than a copy; always returns true.
	 */
	final boolean notifyCallback() {
		callBack.onResult("".equals(resultCode) ? "-1" : resultCode, null, resultBundle);//处理结果返回

		return true;
	}

	/**
	 * 发送消息
	 * @param bundle 结果包
	 * @return 总是true
	 */
	boolean sendCallback(Bundle bundle) {
		// Unlike notifyCallback, sends the caller's bundle, which MultipartParser passes as a
		// per-part copy.
		String code = new String(resultCode);
		callBack.onResult("".equals(code) ? "-1" : code, null, bundle);//ui显示 处理结果

		return true;
	}
	
	/**
	 * Configures the shared connection and runs the request synchronously; when a listed exception
	 * occurs it returns false after setting resultCode to "-1" and logging a distinct error code
	 * for that exception type.
	 */
	private boolean executeRequest(NativeRequest nativeRequest) {

		Map headers = nativeRequest.getReqHeader();
		addLoginHeaders(headers);
		httpConnection.setConnectTimeout(12000);//设置连接超时
		httpConnection.setReadTimeout(12000);//设置读超时时间
		if (headers != null) {
			httpConnection.setHeaders(headers);
		}
		
		String xmlParams = nativeRequest.getXMLParam();//body
		String path = nativeRequest.getRequestURL() == null ? "" : nativeRequest.getRequestURL();
		// an absolute address (a download's own url) is asked for as it is
		requestUrl = path.startsWith("http") ? path : "http://" + ErrorMessages.getServerAddress() + path;
		boolean flag = false;
		if (xmlParams != null) {
			httpConnection.setBody(ContentTypes.APPLICATION_XML, xmlParams);
		}
		try {
			//**********注：发起http请求。
			flag = httpConnection.execute(requestUrl, nativeRequest.getRequestType(), true);// 此处阻塞。处理请求。
		} catch (SocketTimeoutException e) {
			resultCode="-1";
			e.printStackTrace();
			String errorCode03 = ModuleCodes.moduleCode03
					+ (ModuleCodes.errorBase3 + 7003);
			TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
		} catch (ConnectTimeoutException e) {
			resultCode="-1";
			e.printStackTrace();
			String errorCode03 = ModuleCodes.moduleCode03
					+ (ModuleCodes.errorBase3 + 7004);
			TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
		} catch (ClientProtocolException e) {
			resultCode="-1";
			e.printStackTrace();
			String errorCode03 = ModuleCodes.moduleCode03
					+ (ModuleCodes.errorBase3 + 7017);
			TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
		} catch (IOException e) {
			resultCode="-1";
			e.printStackTrace();
			
			String errorCode03 = ModuleCodes.moduleCode03
					+ (ModuleCodes.errorBase3 + 7005);
			TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
		}

		return flag;
	}

	/**
	 * 保存http结果到本地文件
	 * @param fileName 文件名
	 * @param customSuffix 自定义后缀
	 * @return 是否成功
	 */
	private boolean saveResponseToFile(String fileName, String customSuffix){
		// Assumes a gzip body: a stream that is not gzip fails in the GZIPInputStream constructor
		// and the method returns false.
		InputStream ins = null;
		GZIPInputStream gzin = null;
		FileOutputStream fos = null;
		boolean isSuccess = false;
		try{
			ins = httpConnection.getInputStream();
			gzin = new GZIPInputStream(ins);
			File cacheDirFile = new File(StorageUtils.getCacheDir());
			if(!cacheDirFile.exists()){
				cacheDirFile.mkdirs();
			}
			// Builds cache dir + fileName + "_" + suffix + ".xml", e.g. "getCatalog" with suffix
			// "p2" gives getCatalog_p2.xml; an empty suffix drops the underscore.
			StringBuilder xmlFileName = new StringBuilder(StorageUtils.getCacheDir());
			xmlFileName.append(fileName);
			if(!StringUtils.isEmpty(customSuffix)){
				xmlFileName.append("_").append(customSuffix);
			}
			xmlFileName.append(".xml");
			File file = new File(xmlFileName.toString());
			if (!file.exists()){
				file.createNewFile();
			}
			fos = new FileOutputStream(file, false);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = gzin.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			isSuccess = true;
		}catch (IOException e) {
			e.printStackTrace();
			String errorCode03 = ModuleCodes.moduleCode03
					+ (ModuleCodes.errorBase3 + 7005);
			TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
		}finally{
			try{
				if(gzin != null){
					gzin.close();
				}
				if(ins != null){
					ins.close();
				}

				if(fos != null){
					fos.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
				String errorCode03 = ModuleCodes.moduleCode03
						+ (ModuleCodes.errorBase3 + 7005);
				TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
			}
			}
		return isSuccess;
	}
	/**
	 * Sets up MultipartParser for the response; failures before parsing starts, and any exception
	 * the parser throws (such as a bad part length), report "-1" through notifyCallback.
	 */
	private void parseMultipartResponse() {//解析multipart格式的响应
		InputStream ins = null;
		try{
			 /* Create MultipartParser */
			MultipartParser parser = new MultipartParser(this);
            ins = httpConnection.getInputStream();//返回结果的inputStream
            String contentLength = httpConnection.getHeader("Content-Length");
            // A missing stream, an absent Content-Length or a length of "0" ends here with "-1"
            // and no parsing.
            if (ins == null || contentLength == null || "0".equals(contentLength)) {
            	resultCode = "-1";
            	notifyCallback();
            	return;
			}
            // Multipart message with the headers and content boundary
            String contentType = httpConnection.getHeader("Content-Type");
            String contentBoundary = contentType != null ? parseBoundary(contentType):null;
            if (contentBoundary == null) {
            	resultCode = "-1";
            	notifyCallback();
            	return;
            }
            // Delimiter lines in the body are the boundary preceded by two hyphens, e.g. "--xy",
            // which is what the parser compares.
            contentBoundary = "--" + contentBoundary;
            parser.contentBoundary = contentBoundary;
    	    parser.readStream(ins);
		}catch (Exception e) {
			e.printStackTrace();
    	    resultCode = "-1";
			notifyCallback();
		}finally {
			try {
				if (ins != null) {
					ins.close();				
				}
			} catch (IOException e) {
				e.printStackTrace();
				String errorCode03 = ModuleCodes.moduleCode03
						+ (ModuleCodes.errorBase3 + 7005);
				TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service", errorCode03, null), null, e);
			}
		}
	}

	/**
	 * Runs on the Handler's thread; the message data carries the request under "reqInfo" and
	 * msg.obj carries the ICallBack that receives every result.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		Bundle bundle = msg.getData();
		resultBundle = new Bundle();
		resultCode = "";
		callBack = (ICallBack)msg.obj;
		// A message without data gets no callback at all.
		if (bundle != null) {

			NativeRequest nativeRequest = (NativeRequest) bundle
					.getSerializable("reqInfo");

			Class<? extends NativeRequest> nativeRequestClass = nativeRequest.getClass();
			// The simple class name drives the per-request rules in addLoginHeaders and is
			// returned as reqInterfaceName.
			requestName = nativeRequestClass.getSimpleName();//请求接口名
			
			resultBundle.putInt("req_id", nativeRequest.getReqId());//result.req_id
			resultBundle.putSerializable("reqInfo", nativeRequest);//传回request对象
			
			boolean executeFlag = executeRequest(nativeRequest);
			//请求执行成功
			if(executeFlag){	
				String contentLength = httpConnection.getHeader("Content-Length");//Content-Length				
				String resultCodeHeader = httpConnection.getHeader("result-code");
                // The server's code replaces the empty default; without this header the callback
                // reports "-1".
                if(resultCodeHeader != null){
                    resultCode = resultCodeHeader;
            	}
                String tokenId = httpConnection.getHeader("tokenId");
                // A token is kept only for authenticate4 and only when non-empty.
                if (null!= requestName && "authenticate4".equals(requestName)
                		&& null!= tokenId && !"".equals(tokenId)) {
					resultBundle.putString("tokenId",tokenId);
				}
            	String counterHeader = httpConnection.getHeader("x-obletec-counter");
            	String resultMsgHeader = httpConnection.getHeader("x-result-msg");
            	String msisdn = httpConnection.getHeader("visitorMsisdn");//header中的游客id,获得
            	//保存游客ID
            	if(msisdn!=null&&!"".equals(msisdn))
					ReaderPreferences.setGuestId(msisdn);
            	// A non-empty visitorMsisdn header was saved above as the guest id that
            	// addLoginHeaders sends for login type 4.
            	resultBundle.putString("resultMsg", resultMsgHeader);
            	resultBundle.putString("msisdn", msisdn);
                // Failures while updating the phone state are only printed, so they never change
                // the result sent back.
                try {
                	//结果码为9004时按x-obletec-counter头域同步计数
                	if ("9004".equals(resultCodeHeader)) {
                		// Code 9004 syncs the counter from x-obletec-counter; a negative value
                		// clears both counter and counter info instead, and code 6000 resets the
                		// phone state.
                		int counter = StringUtils.toInt(counterHeader);
                		if (counter >= 0) {
                			PhoneStateManager.getInstance(HttpStorageUtils.getContext()).setCounter(counter);
                		} else {
                			PhoneStateManager.getInstance(HttpStorageUtils.getContext()).setCounter(0);
                			PhoneStateManager.getInstance(HttpStorageUtils.getContext()).setCounterInfo("");
                		}
                	} else if ("6000".equals(resultCodeHeader)) {
                		PhoneStateManager.getInstance(HttpStorageUtils.getContext()).reset();
                	}
                } catch (Exception e) {
                	e.printStackTrace();
                }
            	resultBundle.putString("reqInterfaceName", requestName);

				// Only a positive Content-Length leads to reading the body; otherwise the headers
				// alone are reported.
				if(StringUtils.toInt(contentLength) > 0){
				if(nativeRequest instanceof getPartContent
						|| nativeRequest instanceof subscribeContent4
						|| nativeRequest instanceof getVerifications) {
					// Returns without notifyCallback here, because the parser reports each saved
					// part through sendCallback and reports failures itself.
					parseMultipartResponse();
					return false;
				}
				// The file is named after the request class; a failed save turns the code into
				// "-1" but the callback still follows.
				if(!saveResponseToFile(nativeRequestClass.getSimpleName(), nativeRequest.getCustomSuffix())){
					resultCode = "-1";
				}
            }
		}else{
			//执行不成功时，结果码置为-1
			
			if(resultCode != null && "".equals(resultCode)){
				// Both branches set "-1", so a failed request always reports "-1".
				resultCode = "-1";
			}else{
				resultCode = "-1";
			}
			AppLogger.info("jdoe", "resultCode is " + resultCode + " action is " + requestName);
			
		}			
		// Sends the final result with the accumulated bundle, unless the multipart branch above
		// already returned.
		notifyCallback();

			
		}
		// Returning false lets the Handler go on to its own handleMessage for this message.
		return false;
	}

}
