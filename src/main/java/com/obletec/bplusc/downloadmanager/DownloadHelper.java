/*
 * Shared helper for the download manager, reached through a lazily created single instance. It
 * turns bookmark records into DownloadData and FascicleData, formats sizes and percentages, finds
 * cached cover images on disk, and parses the fascicle-list response into DownloadRecord objects.
 * It also packs Bundles and hands them to DownloadContentController or to a presenter that sends
 * the request. Request methods read the login type from LoginModel through getCounter, getSimsi
 * and getStoken. Because getStoken calls getCounter itself, an order request built by
 * loadFascicleOrder calls incrementCounter twice.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obletec.bplusc.database.entity.BookmarkInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.download.DownloadBehaviour;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.AuthResult;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.FascicleListPresenter;
import com.obletec.bplusc.presenter.SubscribeFasciclePresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.DownloadRecord;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载帮助类
 */
public class DownloadHelper {
	/**
	 * Set by the first getInstance call. The constructor is private, so getInstance is the only
	 * way to get a helper.
	 */
	private static DownloadHelper instance;
	/**
	 * The three image directories are searched in the order sdcard, data, bak by resolveLocalPath.
	 */
	private static String sdcardImageDir = "/sdcard/Reader_beldetix/Images/";
	private static String dataImageDir = "/data/data/com.beldetix.client/Reader_beldetix/Images/";
	private static String bakImageDir = "/data/data/com.beldetix.client/bak_image/";

	private DownloadHelper() {
	}

	public static DownloadHelper getInstance() {
		if (instance == null)
			instance = new DownloadHelper();
		return instance;
	}

	/**
	 * 计算百分比
	 */
	public int percent(double done, double total) {
		// The result is floored, not rounded, so 199 of 200 gives 99. With total of 0, NaN casts
		// to 0 and Infinity casts to Integer.MAX_VALUE.
		double result = (done / total) * 100;
		return (int) Math.floor(result);
	}

	/**
	 * Returns null when url is null, when no file exists at that path, or when BitmapFactory
	 * cannot decode the file.
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bmp = null;
		if (url != null) {
			File file = new File(url);
			if (file.exists()) {
				bmp = BitmapFactory.decodeFile(url);
			}
		}
		return bmp;
	}

	public ProgressBar createProgressBar(Context context, int progressBarwidth, int progressBarHeigth, Drawable drawable) {

		ProgressBar progressBar = new ProgressBar(context);

		// 通过反射关闭进度条的仅不确定模式
		ReflectionHelper.setField(progressBar, "mOnlyIndeterminate", Boolean.valueOf(false));

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(progressBarwidth, progressBarHeigth);

		// The top margin is a quarter of the button font-size dimension. For example, a 16px size
		// gives a 4px margin after the int cast truncates.
		float restoreProgressBarTopMargin = context.getResources().getDimension(R.dimen.download_manage_state_button_font_size) / 4;
		layoutParam.topMargin = (int) restoreProgressBarTopMargin;
		progressBar.setLayoutParams(layoutParam);
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(drawable);
		progressBar.setMinimumHeight(progressBarHeigth);

		return progressBar;
	}

	/**
	 * Copies a bookmark into a new paused DownloadData. Numeric string fields are parsed here, so
	 * a malformed fileSize, chapterNum or lastReadTime throws NumberFormatException to the caller.
	 */
	public DownloadData buildDownloadInfo(BookmarkInfo bookmarkInfo) {
		DownloadData downloadInfo = new DownloadData();
		downloadInfo.id = bookmarkInfo.id;
		downloadInfo.authorName = bookmarkInfo.authorName;
		// 拼接显示名称
		StringBuilder sb = new StringBuilder();
		sb.append(bookmarkInfo.contentName);
		// Only content types "2", "5" and "6" append the issue name. For example, name "Weekly",
		// type "2", issue "Vol 3" and subtitle "Extra" give "WeeklyVol 3(Extra)".
		if ("2".equals(bookmarkInfo.contentType) || "5".equals(bookmarkInfo.contentType) || "6".equals(bookmarkInfo.contentType)) {
			if (bookmarkInfo.issueName != null && !bookmarkInfo.issueName.equals("")) {
				sb.append(bookmarkInfo.issueName);
			}
		}
		if (bookmarkInfo.subtitle != null && !bookmarkInfo.subtitle.equals("")) {
			sb.append("(").append(bookmarkInfo.subtitle).append(")");
		}
		downloadInfo.displayName = sb.toString();

		downloadInfo.chapterInfo = bookmarkInfo.chapterInfo;
		downloadInfo.issueName = bookmarkInfo.issueName;
		// Parsing and reprinting normalises the size string, so "0042" becomes "42". A null or
		// non-numeric size throws.
		downloadInfo.fileSize = String.valueOf(Integer.parseInt(bookmarkInfo.fileSize));
		downloadInfo.contentId = bookmarkInfo.contentId;
		downloadInfo.contentName = bookmarkInfo.contentName;
		downloadInfo.contentType = bookmarkInfo.contentType;
		downloadInfo.chapterId = bookmarkInfo.chapterId;
		downloadInfo.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
		downloadInfo.isSelected = false;
		// A non-empty fascicleId adds exactly one paused fascicle entry. Otherwise the fascicle
		// list is left as it is.
		if (bookmarkInfo.fascicleId != null && !bookmarkInfo.fascicleId.equals("")) {
			FascicleData fasicle = new FascicleData();
			fasicle.fascicleId = bookmarkInfo.fascicleId;
			fasicle.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
			downloadInfo.fascicleList.add(fasicle);
		}
		downloadInfo.readPosition = bookmarkInfo.readPosition;
		downloadInfo.description = bookmarkInfo.description;
		// An empty or null chapterNum leaves the field at its existing value.
		if (bookmarkInfo.chapterNum != null && !bookmarkInfo.chapterNum.equals("")) {
			downloadInfo.chapterNum = Integer.parseInt(bookmarkInfo.chapterNum);
		}

		if (bookmarkInfo.lastReadTime != null) {
			downloadInfo.lastReadTime = Long.valueOf(bookmarkInfo.lastReadTime);
		}

		downloadInfo.bookType = bookmarkInfo.bookType;
		return downloadInfo;
	}

	/**
	 * 格式化M的显示
	 */
	public String formatMegabytes(int bytes) {
		// Converts bytes to megabytes as a float string. For example, 1572864 gives "1.5" and
		// 1048576 gives "1.0", which becomes "1".
		String formatSize = String.valueOf(bytes / 1024f / 1024f);
		// 数值过小时会得到科学计数法，按只保留小数点后2位处理
		if (formatSize.indexOf("E") != -1) {
			// Float.toString switches to E notation below 0.001. Any size under about 1 KB, such
			// as 100 bytes (9.536743E-5), is shown as "0.0".
			return "0.0";
		}
		int point = formatSize.indexOf(".");
		// 如果小数点后 >2位，直接截断，只保留小数点后2位
		if (formatSize.substring(point + 1).length() > 2) {
			formatSize = formatSize.substring(0, point + 3);
			// The round trip through Double drops a trailing zero, so "1.10" becomes "1.1".
			double roundsize = Double.valueOf(formatSize).doubleValue();
			formatSize = String.valueOf(roundsize);
		} else {
			/** 小数点后以0结尾的，去掉小数部分 */
			if (formatSize.endsWith("0")) {
				formatSize = formatSize.substring(0, point);
			}
		}
		return formatSize;
	}

	/**
	 * 格式化M的显示,进度/总进度
	 */
	public String formatSizeProgress(int haveSize, int totalSize) {
		String haveSizeStr = formatMegabytes(haveSize);
		String totalkSizeStr = formatMegabytes(totalSize);
		// For example, 1048576 and 3145728 give "1M/3M".
		return haveSizeStr + "M/" + totalkSizeStr + "M";
	}

	/**
	 * Login type 2 builds the token from the decrypted stored value, and type 5 builds it from the
	 * AuthResult token. Both append a fresh getCounter value. Any other type, or a missing
	 * LoginModel, returns null.
	 */
	public String getStoken(Context context) {
		if (null != LoginModel.getInstance(context) && LoginModel.getInstance(context).getLoginType() == 2) {
			return PhoneStateManager.getInstance(context).buildCountedStoken(PhoneStateManager.getInstance(context).getDecryptedStored(), getCounter(context));
		} else if (null != LoginModel.getInstance(context) && LoginModel.getInstance(context).getLoginType() == 5) {
			return PhoneStateManager.getInstance(context).buildCountedStoken(AuthResult.getInstance().getToken(), getCounter(context));
		}
		return null;
	}

	/**
	 * Returns null when the total count is 0, when the info nodes are missing, or when reading the
	 * count fails. Otherwise it returns a list of DownloadRecord.
	 */
	public List parseFascicleList(ResponseData responseData) {
		List fascicleRecordList = null;
		final String FASCICLE_RESPONSE_NODE = "Response.GetFascicleListRsp";
		final String FASCICLE_INFO_NODE = "Response.GetFascicleListRsp.FascicleInfoList.FascicleInfo";
		final String FASCICLE_TOTAL_COUNT_NODE = "totalRecordCount";

		final String FASCICLE_ID_NODE = "fascicleID";
		final String PRODUCTID_NODE = "productID";
		final String FEEDESCRIPTION_NODE = "feeDescription";
		final String ISORD_NODE = "isOrdered";
		String fascicleId;
		String productId;
		String feeDescription;
		boolean isOrdered;
		try {
			List fascicleNode = responseData.getNodes(FASCICLE_RESPONSE_NODE);
			List totalRecordCountNode = ((ResponseItem) fascicleNode.get(0)).getChildren(FASCICLE_TOTAL_COUNT_NODE);
			// A non-numeric count throws here; the outer catch then returns null because the list
			// is not yet created.
			final int totalCount = Integer.parseInt(((ResponseItem) totalRecordCountNode.get(0)).getValue());
			if (totalCount == 0)
				return null;
			List fascicleInfoNode = responseData.getNodes(FASCICLE_INFO_NODE);
			if (fascicleInfoNode == null)
				return null;
			fascicleRecordList = new ArrayList();
			// The loop trusts totalRecordCount, not the node list size. With a count of 5 and only
			// 3 nodes, get(3) throws, the outer catch ends parsing, and the 3 records already
			// built are returned.
			for (int i = 0; i < totalCount; i++) {
				ResponseItem itemFascicles = (ResponseItem) fascicleInfoNode.get(i);
				List listInfos = itemFascicles.getChildren(FASCICLE_ID_NODE);
				fascicleId = ((ResponseItem) listInfos.get(0)).getValue();
				listInfos = itemFascicles.getChildren(PRODUCTID_NODE);
				productId = ((ResponseItem) listInfos.get(0)).getValue();
				listInfos = itemFascicles.getChildren(FEEDESCRIPTION_NODE);
				feeDescription = ((ResponseItem) listInfos.get(0)).getValue();
				listInfos = itemFascicles.getChildren(ISORD_NODE);
				isOrdered = false;
				// isOrdered stays false if the child node is missing. Boolean.parseBoolean itself
				// treats anything but "true" (any case) as false.
				try {
					isOrdered = Boolean.parseBoolean(((ResponseItem) listInfos.get(0)).getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				DownloadRecord fascicleRecord = new DownloadRecord();
				fascicleRecord.fascicleId = fascicleId;
				fascicleRecord.productId = productId;
				fascicleRecord.feeDescription = feeDescription;
				fascicleRecord.isOrdered = isOrdered;
				// Name and size are optional. If the name node is missing, the size is not read
				// either, and the record keeps both unset.
				try {
					// 设置章节名称
					final String FASCICLE_NAME_NODE = "fascicleName";
					listInfos = itemFascicles.getChildren(FASCICLE_NAME_NODE);
					fascicleRecord.fascicleName = ((ResponseItem) listInfos.get(0)).getValue();

					// 设置章节大小
					final String FASCICLE_SIZE_NODE = "mebSize";
					listInfos = itemFascicles.getChildren(FASCICLE_SIZE_NODE);
					fascicleRecord.fascicleSize = ((ResponseItem) listInfos.get(0)).getValue();
				} catch (Exception e) {
					// 章节名称和大小为可选字段
				}
				fascicleRecordList.add(fascicleRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fascicleRecordList;
	}

	public void startDownload(Context context, DownloadData downloadData, int bookshelfRefreshType) {
		startDownloadWithHandler(context, downloadData, null, bookshelfRefreshType);
	}

	/**
	 * Wraps one DownloadData in a single-item list and sends it to DownloadContentController.
	 * Nothing happens when contentType is null, and a non-numeric contentType throws at parseInt.
	 */
	public void startDownloadWithHandler(Context context, DownloadData downloadData, Handler handler, int bookshelfRefreshType) {
		List bulkDownloadData = new ArrayList();
		if (downloadData.contentType != null) {
			DownloadData BulkDownload = downloadData;
			// For type "1", a clone with chapterInfo cleared is sent, so the caller's object keeps
			// its chapters. If cloning fails, the original object is sent with chapterInfo intact.
			if (downloadData.contentType.equals(String.valueOf(1))) {
				try {
					BulkDownload = (DownloadData) downloadData.clone();
					//防止clone出来的downloadData引用
					BulkDownload.chapterInfo = null;
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			bulkDownloadData.add(BulkDownload);
			Bundle bookData = new Bundle();
			// The cast holds because the list was created as an ArrayList.
			bookData.putSerializable("datas", (ArrayList) bulkDownloadData);
			bookData.putInt("DownloadType", bookshelfRefreshType);
			bookData.putString("imageUrl", BulkDownload.coverUrl);
			int contentType = Integer.parseInt(BulkDownload.contentType);
			bookData.putBoolean("is_have_ordered", false);
			bookData.putBoolean("is_have_dialog", false);
			bookData.putString("contentType", BulkDownload.contentType);
			// Types 2 and 5 override the DownloadType passed in with 3. Type 7 goes through
			// download without the handler, and every other type uses downloadWithHandler.
			switch (contentType) {
			case 2:
			case 5:
				bookData.putInt("DownloadType", 3);
				DownloadContentController.instance(context).downloadWithHandler(bookData, handler);
				break;
			case 7:
				DownloadContentController.instance(context).download(bookData);
				break;
			default:
				DownloadContentController.instance(context).downloadWithHandler(bookData, handler);
				break;
			}
		}

	}

	/**
	 * Follows the same path as startDownloadWithHandler, with two differences. It also stores the
	 * behaviour ordinal under "user_behaviour", and it does not put "is_have_dialog".
	 */
	public void startDownloadWithBehaviour(Context context, DownloadData downloadData, Handler handler, int bookshelfRefreshType,
			DownloadBehaviour downloadBehaviour) {
		List bulkDownloadData = new ArrayList();
		if (downloadData.contentType != null) {
			DownloadData BulkDownload = downloadData;
			if (downloadData.contentType.equals(String.valueOf(1))) {
				try {
					BulkDownload = (DownloadData) downloadData.clone();
					//防止clone出来的downloadData引用
					BulkDownload.chapterInfo = null;
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			bulkDownloadData.add(BulkDownload);
			Bundle bookData = new Bundle();
			bookData.putSerializable("datas", (ArrayList) bulkDownloadData);
			bookData.putInt("DownloadType", bookshelfRefreshType);
			bookData.putString("imageUrl", BulkDownload.coverUrl);
			bookData.putInt("user_behaviour", downloadBehaviour.ordinal());
			int contentType = Integer.parseInt(BulkDownload.contentType);
			bookData.putBoolean("is_have_ordered", false);
			bookData.putString("contentType", BulkDownload.contentType);
			switch (contentType) {
			case 2:
			case 5:
				bookData.putInt("DownloadType", 3);
				DownloadContentController.instance(context).downloadWithHandler(bookData, handler);
				break;
			case 7:
				DownloadContentController.instance(context).download(bookData);
				break;
			default:
				DownloadContentController.instance(context).downloadWithHandler(bookData, handler);
				break;
			}
		}

	}

	/** Starts the download of a shelf book; the same as startDownloadWithHandler. */
	public void startDownload(Context context, DownloadData downloadData, Handler handler, int bookshelfRefreshType) {
		startDownloadWithHandler(context, downloadData, handler, bookshelfRefreshType);
	}

	/** Sends the action for the download to the download service; the same as startPresenterDownload. */
	public void startDownload(Context context, DownloadData downloadInfo, DownloadAction action) {
		startPresenterDownload(context, downloadInfo, action);
	}

	/**
	 * Same as startPresenterDownload.
	 */
	public void handleAction(Context context, DownloadData downloadInfo, DownloadAction action) {
		startPresenterDownload(context, downloadInfo, action);
	}

	/**
	 * Each call creates a new presenter for the action. A null downloadInfo still sends a request,
	 * with an empty Bundle.
	 */
	public void startPresenterDownload(Context context, DownloadData downloadInfo, DownloadAction action) {
		DownloadContentPresenter downloadPresenter = new DownloadContentPresenter(context, null, action);
		Bundle bookData = new Bundle();
		if (downloadInfo != null) {
			bookData.putString("url", downloadInfo.url);
			bookData.putSerializable("downloadData", downloadInfo);

		}
		downloadPresenter.sendWithArgs(bookData);
	}

	public void openRecommendPage(Context context, String bid) {
		Intent intent = new Intent(context, CommonWebPage.class);
		// bid is appended to the query string as given, without URL encoding. Starting an activity
		// from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
		intent.putExtra("URL", "http://wap.bookservice.example/rbc/l/v.jsp?vt=3&bid=" + bid);
		context.startActivity(intent);
	}

	/**
	 * Requests up to 9999 fascicles from position 1 in one call. The result arrives on the given
	 * handler through FascicleListPresenter.
	 */
	public void loadContentList(Context context, String contentId, Handler handler) {
		Bundle bundle = new Bundle();
		bundle.putString("contentId", contentId);
		bundle.putInt("start", 1);
		bundle.putInt("count", 9999);

		Map headers = new HashMap();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		// The header map is stored under the key "hesders".
		bundle.putSerializable("hesders", (HashMap) headers);
		new FascicleListPresenter(context, handler).sendWithArgs(bundle);

	}

	/**
	 * A batchId of -1 means no batch, and the "batch_id" key is then omitted. getStoken calls
	 * getCounter again, so for login types 2 and 5 the "counter" value and the counter inside the
	 * token come from two separate incrementCounter calls.
	 */
	public void loadFascicleOrder(Context context, String contentId, String fasicleId, Handler handler, long batchId) {
		Bundle arg = new Bundle();
		if (batchId != -1) {
			arg.putLong("batch_id", batchId);
		}
		arg.putString("contentId", contentId);
		arg.putString("fascicleId", fasicleId);
		arg.putInt("counter", getCounter(context));
		arg.putString("simsi", getSimsi(context));
		arg.putString("stoken", getStoken(context));
		arg.putString("verifyCode", null);
		Map headers = new HashMap();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		arg.putSerializable("hesders", (HashMap) headers);
		new SubscribeFasciclePresenter(context, handler).sendWithArgs(arg);

	}

	/**
	 * Builds a paused fascicle entry keyed only by content and fascicle id.
	 */
	public FascicleData buildFascicleEntry(BookmarkInfo bookmarkInfo) {
		FascicleData fasicleData = new FascicleData();
		fasicleData.contentId = bookmarkInfo.contentId;
		fasicleData.fascicleId = bookmarkInfo.fascicleId;
		fasicleData.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
		return fasicleData;
	}

	/**
	 * Login types 2 and 5 return the same cached IMSI hash. Any other type, or a missing
	 * LoginModel, returns null.
	 */
	public String getSimsi(Context context) {
		if (null != LoginModel.getInstance(context) && LoginModel.getInstance(context).getLoginType() == 2) {
			return PhoneStateManager.getInstance(context).getCachedImsiHash();
		} else if (null != LoginModel.getInstance(context) && LoginModel.getInstance(context).getLoginType() == 5) {
			return PhoneStateManager.getInstance(context).getCachedImsiHash();
		}
		return null;
	}

	public String resolveLocalPath(String imgPath) {
		String path = null;

		if (!StringUtils.isEmpty(imgPath)) {
			if (imgPath.startsWith("http://")) {
				path = sdcardImageDir + StorageUtils.getImageFileName(imgPath);
				String dataPath = dataImageDir + StorageUtils.getImageFileName(imgPath);
				String bakPath = bakImageDir + StorageUtils.getImageFileName(imgPath);
				if (FileUtils.fileExists(path)) {
					// sdcard
				} else if (FileUtils.fileExists(dataPath)) {
					// data
					path = dataPath;
				} else if (FileUtils.fileExists(bakPath)) {
					// bak
					path = bakPath;
				} else {
					// 不存在
					path = null;
				}
			} else if (FileUtils.fileExists(imgPath)) {
				path = imgPath;
			}
		}

		return path;
	}

	/**
	 * Login types 2 and 5 advance the stored counter on every call. Other types return 0 without
	 * touching it.
	 */
	public int getCounter(Context context) {
		if (null != LoginModel.getInstance(context) && LoginModel.getInstance(context).getLoginType() == 2) {
			return PhoneStateManager.getInstance(context).incrementCounter();
		} else if (null != LoginModel.getInstance(context) && LoginModel.getInstance(context).getLoginType() == 5) {
			return PhoneStateManager.getInstance(context).incrementCounter();
		}
		return 0;
	}
}
