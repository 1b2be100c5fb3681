/*
 * Turns the parsed recommend-message response held by a ResponseData into RecommendMsg objects,
 * copying each known child element when it is present. The result is sorted by RecommendMsg's
 * natural order. BookshelfAdvertiser.loadRecommendList calls this and replaces its shared list
 * with the result. Parsing errors are printed rather than thrown, so the caller always receives a
 * list, possibly partial.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 在获取到推荐消息的平台请求返回以后， 解析获取到的返回信息，从中获取得到推荐消息的具体信息
 *
 */
public class RecommendMsgLoader {

    /**
     * Set once by the constructor and read by parseRecommendMsgs; a null value makes the findNodes
     * call throw, which the catch turns into an empty result.
     */
    com.obletec.bplusc.presenter.model.ResponseData dataPresenter = null;

    /**
     * 构造一个推荐消息管理器
     *
     * @param dataPresenter 数据预提取类
     */
    public RecommendMsgLoader(
            com.obletec.bplusc.presenter.model.ResponseData dataPresenter) {
        super();
        this.dataPresenter = dataPresenter;

    }

    // 解析请求的内存结构
    /**
     * 将本地存储的信息解析为推荐消息的列表
     * 如果没有找到相关存储信息，则返回空列表
     *
     * @return 推荐消息的列表
     */
    public ArrayList parseRecommendMsgs() {
        // The list is created before any parsing, so the caller gets an empty list when no nodes
        // are found, and a partial, unsorted list if parsing throws part-way.
        ArrayList recommendMsgList = null;
        try {
            recommendMsgList = new ArrayList();
            RecommendMsg rmo;
            ResponseItem item;
            ResponseItem recommend;
            // The path must match the response element names exactly as spelled; a mismatch gives
            // null and an empty result.
            ArrayList remmendMsgList = dataPresenter
                    .findNodes("Response.GetRecommendMsgRsp.remmendMsgList.remmendMsg");
            if (null != remmendMsgList) {
                int size = remmendMsgList.size();
                for (int i = 0; i < size; i++) {
                    item = (ResponseItem) remmendMsgList.get(i);
                    rmo = new RecommendMsg();
                    // Each field takes the value of the first child with that name, and a missing
                    // child leaves the field at its RecommendMsg default. Only picUrl also checks
                    // for an empty child list; for the other fields, get(0) on an empty list
                    // throws and ends the loop through the catch.
                    if (null != item.getChildren("recommendMsgId")) {
                        recommend = item.getChildren(
                                "recommendMsgId").get(0);
                        rmo.setRecommendMsgId(recommend.getValue());
                    }
                    if (null != item.getChildren("recommendTitile")) {
                        recommend = item
                                .getChildren("recommendTitile").get(0);
                        rmo.setTitle(recommend.getValue());
                    }
                    if (null != item.getChildren("recommendDesc")) {
                        recommend = item
                                .getChildren("recommendDesc").get(0);
                        rmo.setDesc(recommend.getValue());
                    }
                    if (null != item.getChildren("recommendType")) {
                        recommend = item
                                .getChildren("recommendType").get(0);
                        rmo.setRecommendType(recommend.getValue());
                    }
                    if (null != item.getChildren("contentType")) {
                        recommend = item
                                .getChildren("contentType").get(0);
                        rmo.setContentType(recommend.getValue());
                    }
                    if (null != item.getChildren("contentId")) {
                        recommend = item.getChildren(
                                "contentId").get(0);
                        rmo.setContentId(recommend.getValue());
                    }
                    if (null != item.getChildren("recommendMsgPriority")) {
                        recommend = item
                                .getChildren("recommendMsgPriority").get(0);
                        // A non-numeric priority throws NumberFormatException, which ends the
                        // loop, so only the entries before it are returned, unsorted.
                        rmo.setPriority(Integer.parseInt(recommend.getValue()));
                    }
                    if (null != item.getChildren("recommendTerminalNodeId")) {
                        recommend = item
                                .getChildren("recommendTerminalNodeId").get(0);
                        rmo.setTerminalNodeId(recommend.getValue());
                    }
                    if (null != item.getChildren("uesurl")) {
                        recommend = item
                                .getChildren("uesurl").get(0);
                        // This URL is what BookshelfAdvertiser uses for duplicate checks and as
                        // the click target.
                        rmo.setUesUrl(recommend.getValue());
                    }
                    if (null != item.getChildren("picUrl")) {
                        if (item.getChildren("picUrl").size() > 0) {
                            recommend = item
                                    .getChildren("picUrl").get(0);
                            rmo.setPicUrl(recommend.getValue());
                        }
                    }
                    recommendMsgList.add(rmo);
                }
                // Sorting happens only after every node parsed, so the list is unsorted whenever
                // the loop was cut short.
                Collections.sort(recommendMsgList);
            }
        } catch (Exception e) {
          // Errors are only printed, and the caller still receives whatever list was built up to
          // that point.
          e.printStackTrace();
        }
        return recommendMsgList;
    }
}
