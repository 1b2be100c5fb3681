/*
 * Splits a multipart HTTP response body into its parts and saves each part's content to a local
 * file, reporting every saved part to the owning ResponseHandler. readStream gathers text lines
 * byte by byte and hands each to parseLine, a three-state machine that waits for a delimiter line,
 * collects the part's headers until an empty line, then reads up to Content-Length raw bytes
 * straight from the same stream. After each part the state returns to delimiter matching, so
 * several parts can follow one another. The owner's resultBundle and resultCode are shared state
 * written here.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;

import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.TrackLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class MultipartParser {

	/**
	 * Must be set, with its leading "--", before readStream is called; lines are compared to it
	 * after trimming.
	 */
	public String contentBoundary;//只是为了提取出body的boundaryStr;
	private StringBuffer lineBuffer;  //行缓冲区
    final ResponseHandler owner;
    /**
     * Not cleared between parts, so a header missing from a later part keeps the value an earlier
     * part gave.
     */
    private Map headers; //header哈希表
    private String contentLength;
    private String contentType; //content-type: image/png
    private String contentUrl;
    private InputStream inputStream;//读取的响应流
    private ParseState state; //状态机
   
    MultipartParser(ResponseHandler owner){
    	this.owner = owner;
    	this.state = ParseState.PARSE_BOUNDARY;
    	headers = new HashMap();
    }
    
    
	void readStream(InputStream inputStream) {
	    this.inputStream = inputStream;
		
	    //数据流读取
		lineBuffer = new StringBuffer();
		try{
			
			int ch;
			while ((ch = this.inputStream.read()) != -1) {
				// Each byte becomes one char, so header text is read as single-byte characters;
				// the '\r' of a CRLF ending stays in the line until trim() removes it.
				char c = (char)ch;
				
				if (c == '\n') {//解析完整行
					String currentLine = lineBuffer.toString();
					//重置buffer
					lineBuffer = new StringBuffer();
					// Part content is binary and has no line structure, so once the headers end it
					// is read at once by parseLine(null) instead of through this line loop.
					if (parseLine(currentLine)) {//解析及存储解析结果
						
						if (state == ParseState.PARSE_DATA)
					        //头解析结束后立即读取数据
							parseLine(null);
						
						//重置buffer
						lineBuffer = new StringBuffer();
						
					}
		  } else { //非换行                                                                                             
			  lineBuffer.append(c);
		  }
			}
		}catch (IOException e){
			e.printStackTrace();
			//异常处理
			owner.resultCode = "-1";
			owner.notifyCallback();
			String errorCode03 = ModuleCodes.moduleCode03
	+ (ModuleCodes.errorBase3 + 7005);
TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
			
		}finally {
			try {
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				String errorCode03 = ModuleCodes.moduleCode03
						+ (ModuleCodes.errorBase3 + 7005);
				TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
			}
		}
	}
	
	/**
	 * Returns true when the line moved the headers stage on (a matching delimiter, a header line
	 * or the closing empty line); a saved part or an unmatched line returns false. The line is
	 * null only in PARSE_DATA, where it is not read.
	 */
	private boolean parseLine(String line)  throws IOException {

		switch (state) {
	    
		case PARSE_BOUNDARY://文本行解析
			// A closing delimiter such as "--xy--" does not equal "--xy", so after the last part
			// the state stays here and the rest of the stream is skipped line by line.
			if (contentBoundary.equals(line.trim())) {//匹配到boundary后，状态推进
				state = ParseState.PARSE_HEADS;
				return true;
			}
			break;
			
		case PARSE_HEADS://切割解析，以:为分隔符
			String trimmedLine = line.trim();
			if (trimmedLine.length()>0) {
				/*存储MultipartHeaders*/
				String[] headlines = trimmedLine.split(":", 2);
				StringBuffer sb = new StringBuffer();
				
				//解析头字段（split(":")后的数组中1~n的数据）
				if (headlines.length >= 2) {
					for (int i = 1; i < headlines.length; i++) {
						sb.append(headlines[i]);
					}
					//加入请求头字段,在Map中更新请求头。
					headers.put(headlines[0].trim(), sb.toString().trim());
				}
				return true;
			}
			
			//当出现空行时头解析结束
            if (line.trim().length() <= 0) {
                //从头字段中获取，内容长度、类型
            	this.contentLength = (String) headers.get("Content-Length");
            	this.contentType = (String) headers.get("Content-Type");
            	//判断是否存有Content-URL头字段
            	if(headers.containsKey("Content-URL")){			
            		this.contentUrl = (String) headers.get("Content-URL");
            	}
            	//解析文本数据
				state = ParseState.PARSE_DATA;
				return true;
			}
            break;
			
        case PARSE_DATA:
    	
            //读取并保存当前部分的内容
          StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append(this.contentUrl);         
            //根据Content-Type取文件后缀
            String[] typeParts = contentType == null ? null : contentType.split("/");
			// For "image/png" the suffix is ".png"; for "application/xml", a null type or a type
			// without '/', it is empty.
			String suffix = typeParts == null || typeParts.length <=1 || typeParts[1].equalsIgnoreCase("xml") ? "" : "." + typeParts[1];
			String filename = this.contentUrl == null ? String.valueOf((int)(Math.random() * 10000000)) : HttpStorageUtils.buildHashKey(this.contentUrl, null);//根据图片地址生成文件名
			boolean isXML =false;//if xml protocol
			String path;
			// Only application/xml sets isXML; it and every type other than image/png are stored
			// in the cache directory under the request URL's hash, while PNG parts go to a fixed
			// images directory under a name made from the content URL.
			if (contentType != null
					&& contentType.equals("application/xml")) {
				path = StorageUtils.getCacheDir()
						+ HttpStorageUtils.hashOf(owner.requestUrl) + suffix;
				File dir = new File(StorageUtils.getCacheDir());
				if (!dir.exists()) {
					dir.mkdirs();	
				}	
			isXML = true;
			}else if 
				(contentType != null
						&& contentType.equals("image/png")) {
					path = "/data/data/com.beldetix.client/cache/images/"+filename;
					File dir = new File("/data/data/com.beldetix.client/cache/images/");
					if(!dir.exists()){
						dir.mkdirs();isXML = false;
					}		
				} 			
			else{
				path = StorageUtils.getCacheDir()
				+ HttpStorageUtils.hashOf(owner.requestUrl) + suffix;
		File dir = new File(StorageUtils.getCacheDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		}							
        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = null;
        //写到本地文件
		try {
			fos = new FileOutputStream(file,false);
			// A missing or non-numeric Content-Length throws NumberFormatException, which
			// readStream does not catch, so it reaches the caller's general catch.
			int expected = Integer.parseInt(contentLength);
			int total = 0;
			byte[] buffer = new byte[8192];
			int bufferLen = buffer.length;
			int count;
			do {
				// Reads never pass the declared length, leaving the next delimiter in the stream:
				// for 20000 bytes the reads ask for 8192, 8192, then 3616. An early end of stream
				// stops with a shorter file.
				int remainded = expected - total;
				if (remainded < bufferLen) {
					count = this.inputStream.read(buffer, 0, remainded);
					if (count == -1) break;
					fos.write(buffer, 0, count);
					}else{
				count = this.inputStream.read(buffer, 0, buffer.length);
				if (count == -1) break;
				fos.write(buffer, 0, count);
					}
				total += count;
			} while (total < expected);

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					String errorCode03 = ModuleCodes.moduleCode03
							+ (ModuleCodes.errorBase3 + 7005);
					TrackLogger.getInstance().track(HttpStorageUtils.getContext(), new ErrorInfo("Service",errorCode03, null), null, e );
				}
			}
		}
		owner.resultBundle.putString("filename", file.getPath());
		owner.resultBundle.putBoolean("isXML", isXML);
		// Each part sends its own copy, since the next part overwrites filename and isXML in the
		// shared bundle.
		Bundle bundle = (Bundle) owner.resultBundle.clone();//结果包
		owner.sendCallback(bundle);
		//当前部分解析完成
		state = ParseState.PARSE_BOUNDARY; //try to read the next body compoent if have 

		break;
	}//switch
			return false;
	}
}
