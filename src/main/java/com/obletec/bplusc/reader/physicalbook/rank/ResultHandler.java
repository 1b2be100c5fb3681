/*
 * Handles every reply of the rank page, and the order of its checks decides which branch a message
 * takes: -99 first, then message 0 with or without a document, then the session errors -1 and
 * 7071, then any other failure, and last a success for 36 or 35. The 36 reply stores the providers
 * in cpList, fills the three spinners and calls requestSpecifiedRank, whose 35 reply fills or
 * extends rankList and sets pageIndex and totalCount. Covers are fetched by
 * DownloadContentPresenter, whose replies go to the view's responseHandler. The flags loading,
 * appending and released live on RankMainView and are shared with the listeners.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.result.ResponseResult;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/**
 * Answers for the rank page. 36: the content providers with their rank standards and periods,
 * which fill the three spinners before the selected rank is asked for. 35: one page of the
 * selected rank (ContentInfo entries and totalRecordCount), shown or appended, with a cover
 * download for each book. 0 with a document is the menu's update check; 0 without one rebuilds
 * the views after releaseResources; -99 (the page stopped) only ends the loading hints.
 */
class ResultHandler extends Handler {
    /**
     * Dotted paths passed to getNodes to reach the repeated provider and book entries.
     */
    static final String CP_PATH = "Response.GetCpRankRsp.CpRankList.CpRank";
    static final String CONTENT_PATH = "Response.GetCpSpecifiedRankRsp.ContentInfoList.ContentInfo";

    final RankMainView view;

    ResultHandler(RankMainView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -99) {
            endLoading();
            return;
        }
        // Message 0 is shared by two senders; only the type of msg.obj tells the update check from
        // a view rebuild.
        if (msg.what == 0 && msg.obj instanceof ResponseData) {
            onUpdateChecked(String.valueOf(msg.arg1), (ResponseData) msg.obj);
            return;
        }
        if (msg.what == 0) {
            showViews();
            view.refreshList();
            endLoading();
            return;
        }
        String status = String.valueOf(msg.arg1);
        // For -1 and 7071 a session dialog is opened only when dismissStaleDialogs returns false;
        // choosing to resend sends the view's request again.
        if ("-1".equals(status) || "7071".equals(status)) {
            endLoading();
            if (!SessionErrorDialog.dismissStaleDialogs(view.activity)) {
                new SessionErrorDialog(view.activity).handleSessionError(true, status,
                        new LoginCallback() {
                            @Override
                            public void resendRequest(boolean resend) {
                                if (resend) {
                                    view.sendRequest();
                                }
                            }
                        });
            }
            return;
        }
        // Any other failure, a non-zero status or "0" without a response, clears appending so the
        // next page replaces the list instead of extending it.
        if (!"0".equals(status) || !(msg.obj instanceof ResponseData)) {
            endLoading();
            view.appending = false;
            Toast.makeText(view.activity, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            return;
        }
        ResponseData data = (ResponseData) msg.obj;
        view.networkUnavailable = false;
        if (msg.what == 36) {
            // The spinners are filled in the order provider, standard, period, as
            // CpSelectedListener does.
            view.cpList = parseProviders(data);
            showViews();
            view.setupCpSpinner();
            view.setupTypeSpinner();
            view.setupTimeSpinner();
            view.requestSpecifiedRank();
        } else if (msg.what == 35) {
            view.totalCount = view.parseTotalCount(data);
            ArrayList items = parseBooks(data);
            // Example: with pageIndex 2 and appending set, ten new rows are added and pageIndex
            // becomes 3. If rankList is null while appending, the page becomes the whole list and
            // pageIndex is 1.
            if (view.appending && view.rankList != null) {
                view.rankList.addAll(items);
                view.pageIndex++;
            } else {
                view.rankList = items;
                view.pageIndex = 1;
            }
            showViews();
            view.refreshList();
            endLoading();
        }
        // Released once parsing of this reply is done.
        data.release();
    }

    /** The reply of the menu's update check: a newer client opens the upgrade screen. */
    private void onUpdateChecked(String status, ResponseData data) {
        if (!"0".equals(status)) {
            Toast.makeText(view.activity, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            return;
        }
        ResponseResult result = HttpStorageUtils.parseCheckUpdateResult(data);
        view.updateUrl = result.getUpdateUrl();
        // A null url means no update is offered; startUpgrade gets 1 for a forced upgrade and 3
        // otherwise.
        if (view.updateUrl != null) {
            view.startUpgrade(result.isForceUpgrade() ? 1 : 3);
        }
    }

    private void showViews() {
        // The views are rebuilt when never built or after release, and the loadedViews and
        // callbacks lists start empty with them.
        if (view.rankMainLayout == null || view.released) {
            view.initViews();
            view.removeAllViews();
            view.addView(view.rankMainLayout);
            view.released = false;
            view.loadedViews = new ArrayList();
            view.callbacks = new ArrayList();
        }
    }

    /**
     * Clears the loading flag and all three loading indicators together.
     */
    private void endLoading() {
        view.loading = false;
        view.hideLoadingHint();
        view.hideLogionLoadingHintView();
        view.setContentLoading(false);
    }

    /**
     * Returns the value of the first child with that name, or null when there is none; later
     * duplicates are ignored.
     */
    private static String text(ResponseItem item, String name) {
        ArrayList children = item.getChildren(name);
        if (children == null || children.isEmpty()) {
            return null;
        }
        return ((ResponseItem) children.get(0)).getValue();
    }

    private ArrayList parseProviders(ResponseData data) {
        ArrayList list = new ArrayList();
        ArrayList nodes = data.getNodes(CP_PATH);
        if (nodes == null) {
            return list;
        }
        for (int i = 0; i < nodes.size(); i++) {
            ResponseItem node = (ResponseItem) nodes.get(i);
            RankCpItem cp = new RankCpItem(new RankCpItem.CpInfo(text(node, "cpId"), text(node, "cpName")));
            // RankStandard entries become RankTypeItem objects and RankType entries become
            // RankTimeItem objects; a missing list leaves that collection empty.
            ArrayList standards = node.getChildren("RankStandardList.RankStandard");
            for (int j = 0; standards != null && j < standards.size(); j++) {
                ResponseItem s = (ResponseItem) standards.get(j);
                cp.getRankTypes().add(new RankTypeItem(text(s, "id"), text(s, "name")));
            }
            ArrayList types = node.getChildren("RankTypeList.RankType");
            for (int j = 0; types != null && j < types.size(); j++) {
                ResponseItem t = (ResponseItem) types.get(j);
                cp.getRankTimes().add(new RankTimeItem(text(t, "id"), text(t, "name")));
            }
            list.add(cp);
        }
        return list;
    }

    private ArrayList parseBooks(ResponseData data) {
        ArrayList list = new ArrayList();
        ArrayList nodes = data.getNodes(CONTENT_PATH);
        if (nodes == null) {
            return list;
        }
        for (int i = 0; i < nodes.size(); i++) {
            ResponseItem node = (ResponseItem) nodes.get(i);
            String logo = text(node, "smallLogo");
            list.add(new RankItem(text(node, "contentID"), text(node, "contentName"),
                    text(node, "price"), text(node, "catalogID"), text(node, "catalogName"), logo));
            // A cover is requested only for a url not yet stored in imageUris; ResponseHandler
            // stores it when the download ends.
            if (logo != null && RankMainView.imageUris.get(logo) == null) {
                Bundle args = new Bundle();
                args.putString("url", logo);
                new DownloadContentPresenter(view.activity, view.responseHandler,
                        DownloadAction.DOWNLOAD_IMAGE_HTTP).sendRequest(args);
            }
        }
        return list;
    }
}
