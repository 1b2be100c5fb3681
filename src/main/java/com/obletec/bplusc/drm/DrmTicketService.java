/*
 * Fetches the DRM ticket for a content id and caches it as a file named by that id under
 * GlobalAuth's base path. getDrmData sets the shared cid, then either reads the cache or
 * dispatches a request signed with a nonce and digest, and returns whatever drmData holds
 * afterwards. onResponse is the request's listener: it stores response data in drmData and sets
 * resultCode, which getResultCode returns. The single instance shares cid, drmData and resultCode
 * across all calls.
 */
package com.obletec.bplusc.drm;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.drm.request.TicketRequest;
import com.obletec.bplusc.drm.request.TicketResponse;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.network.listener.ResponseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

/**
 * DRM证书(ticket)的获取与本地缓存
 */

public class DrmTicketService implements ResponseListener
{
    private static final String TAG = "TicketService";
    
    /**
     * Nothing resets this at the start of a call, so a value carries over when no branch sets it.
     */
    private int resultCode;
    private String cid;
    private byte[] drmData;
    
    private static DrmTicketService instance = null;
    
    private DrmTicketService()
    {
        GlobalAuth.init();
    }
    
    /**
     * The instance is created on the first call, and GlobalAuth.init runs at that moment.
     */
    public static DrmTicketService getInstance()
    {
        if (DrmTicketService.instance == null)
            DrmTicketService.instance = new DrmTicketService();
        
        return DrmTicketService.instance;
    }
    
    private void requestTicket(int requestType)
    {
        StringBuffer url = new StringBuffer(ErrorMessages.getBaseUrl());
        // the base address ends with its slash
        url.append("drmc/ticket");
        
        int nonce = generateNonce();
        
        // The parameters go as name and value pairs: request type, nonce, cid, and a digest over
        // them.
        String[] params = new String[] { "requesttype", String.valueOf(requestType), "Nonce",
                String.valueOf(nonce), "CID", cid, "ReqDigest", new String(buildDigest(requestType, nonce)) };
        
        TicketRequest request = new TicketRequest(url.toString(), params, this);
        request.requestType = requestType;
        
        RequestDispatcher.getInstance().dispatch(request);
    }
    
    /**
     * Deletes the cached ticket and its companion .rk file. Failures are printed and ignored.
     */
    public static void deleteDrmFile(String cid)
    {
        String filePath = GlobalAuth.getBasePath() + cid;
        File drmFile = new File(filePath);
        File ticketFile = new File(filePath + ".rk");
        
        try
        {
            if (drmFile.exists())
                drmFile.delete();
            if (ticketFile.exists())
                ticketFile.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces the cached ticket for cid, creating the base folder if needed. An I/O error is
     * printed, and the file may then be left empty or missing.
     */
    public static void saveDrmFile(String cid, byte[] drmData)
    {
        String filePath = GlobalAuth.getBasePath() + cid;
        
        File uuidFolderFile = new File(GlobalAuth.getBasePath());
        if (!uuidFolderFile.exists())
        {
            uuidFolderFile.mkdirs();
        }
        
        File drmFile = new File(filePath);
        try
        {
            if (drmFile.exists())
            {
                drmFile.delete();
            }
            drmFile.createNewFile();
            
            FileOutputStream outputFile = new FileOutputStream(drmFile, false);
            try
            {
                outputFile.write(drmData);
            }
            finally
            {
                outputFile.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    private byte[] buildDigest(int requestType, int nonce)
    {
        StringBuffer sb = new StringBuffer();
        // The digest input is a plain concatenation. Example: type 2 and nonce -57 start it with
        // "2-57", followed by the app key, user id, cid and secret.
        sb.append("").append(requestType).append(nonce).append(ErrorMessages.getAppKey()).append(LoginModel.getUserId())
                .append(cid).append(ErrorMessages.getSecret());
        
        return DigestEncryptor.getInstance().encode(sb.toString().getBytes());
    }
    
    private byte[] readLocalDrmData()
    {
        int realLen = 0;
        byte[] data = null;
        
        String cid = this.cid;
        
        String filePath = GlobalAuth.getBasePath() + cid;
        
        File drmFile = new File(filePath);
        try
        {
            if (drmFile.exists())
            {
                // The whole file is read in one call. realLen, the count that call returned, is
                // only logged.
                data = new byte[(int) drmFile.length()];
                FileInputStream inputFile = new FileInputStream(drmFile);
                try
                {
                    realLen = inputFile.read(data);
                }
                finally
                {
                    inputFile.close();
                }
                
            }
            else
            {
                // 先构造旧路径下的文件路径
                String oldFilePath = "/data/data/com.beldetix.client/meb/credict/" + cid;
                // If the current path has no file, an older fixed location is tried; if that has
                // none either, null is returned. A file found there is read and renamed into the
                // current path, so later reads find it directly.
                File oldDrmFile = new File(oldFilePath);
                if (!oldDrmFile.exists())
                    return data;
                // 已存在的话，读出数据并移到新的文件路径
                data = new byte[(int) oldDrmFile.length()];
                FileInputStream inputFile = new FileInputStream(oldDrmFile);
                try
                {
                    realLen = inputFile.read(data);
                }
                finally
                {
                    inputFile.close();
                }
                oldDrmFile.renameTo(drmFile);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any I/O error gives null, which getDrmData treats as missing data.
            return null;
        }
        
        AppLogger.info(TAG, "getDrmData End data len is: " + data.length + " RealLen is : " + realLen);
        return data;
    }
    
    @Override
    public void onResponse(TicketResponse response)
    {
        AppLogger.debug(TAG, "response.status" + response.status);
        // For status 0 or 1, the data is stored unless a non-zero result is present. Example:
        // result "0" stores response.data with resultCode 0, while "3" sets resultCode 3 and keeps
        // the old drmData. A null result stores the data and leaves resultCode unchanged.
        switch (response.status)
        {
            case 0:
            case 1:
                if (response.result != null)
                {
                    resultCode = Integer.parseInt(response.result);
                    if (resultCode != 0)
                    {
                        AppLogger.debug(TAG, "resultCode != 0: " + response.result);
                        break;
                    }
                }
                drmData = response.data;
                break;
            case 2:
                // For status 2, code 10 or 0 maps to 91 and any other code to 90. The error is
                // then reported using LocalMainActivity's application context.
                if ((response.code == 10) || (response.code == 0))
                {
                    resultCode = 91;
                }
                else
                {
                    resultCode = 90;
                }
                String errorCode = ModuleCodes.moduleCode11 + (ModuleCodes.errorBase1 + 8);
                String message = "TicketService.response() entered: sign=" + response.code;
                TrackLogger.getInstance().debug(
                        LocalMainActivity.getInstance().getApplicationContext(),
                        new ErrorInfo("Service", errorCode, null), null, message);
                break;
            case 11:
                AppLogger.debug(TAG, "HttpObserver.TIMEOUT");
                resultCode = 104; // 网络连接超时
                break;
            // Any other status sets resultCode to 1 and leaves drmData unchanged.
            default:
                resultCode = 1;
                break;
        }
    }
    
    public int generateNonce()
    {
        /** 随机数 */
        SecureRandom random = new SecureRandom();
        // nextInt covers the full int range, so the nonce can be negative.
        int nonce = random.nextInt();
        
        return nonce;
    }
    
    /**
     * 本地文件无效时，如果有网络，去服务器请求，把数据缓存
     */
    public byte[] getDrmData(String cid, boolean needForceUpdate)
    {
        // cid must be set first, because requestTicket, buildDigest and readLocalDrmData all read
        // this field.
        this.cid = cid;
        
        if (needForceUpdate)
        {
            // A forced update clears drmData, so only data from onResponse or the cached file can
            // be returned.
            drmData = null;
            if (NetworkManager.getInstance(LocalMainActivity.getInstance()).isConnected())
            {
                // 从服务器获取ticket并获取数据
                requestTicket(2);
            }
            
            // drmData is checked right after dispatch. It holds data only if onResponse has
            // already stored some; otherwise the cached file is read.
            if ((drmData == null) || (drmData.length == 0))
            {
                // 如果请求更新有误，则使用本地数据
                // 从本地获取数据
                drmData = readLocalDrmData();
            }
        }
        else
        {
            // 1.从本地获取数据
            drmData = readLocalDrmData();
            // 2.本地没有数据
            if ((drmData == null) || (drmData.length == 0))
            {
                AppLogger.debug(TAG, "Request DRM Data");
                // 从本地获取数据失败，获取网络状态
                if (NetworkManager.getInstance(LocalMainActivity.getInstance()).isConnected())
                {
                    // 从服务器获取ticket并获取数据
                    requestTicket(2);
                }
                // 仍没有数据时，错误码置为2
                if (((drmData == null || drmData.length == 0)) && (resultCode != 2))
                {
                    // With no data from either source, resultCode becomes 2 whatever it held
                    // before.
                    resultCode = 2;
                }
            }
        }
        
        return drmData;
    }
    
    public int getResultCode()
    {
        return resultCode;
    }
}
