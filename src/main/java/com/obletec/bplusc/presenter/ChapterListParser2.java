/*
 * Turns a cached getChapterList reply into a ChapterListData: it loads the file, finds the
 * response element, then walks each Volume to build a VolumeInfo and a matching ChapterGroup that
 * hold the same ChapterEntry objects. One shared instance comes from getInstance, and parse keeps
 * no state between calls.
 */
package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.model.ChapterEntry;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterListData;
import com.obletec.bplusc.presenter.model.LatestChapterInfo;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.model.VolumeInfo;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/**
 * Reads a getChapterList reply cached at a path: the total count, the book's logo, its volumes
 * (Volume elements with their Chapter elements; chapters outside any volume form one volume) and
 * the latest chapter.
 */
public class ChapterListParser2 {

    private static ChapterListParser2 instance;

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * each create one.
     */
    public static synchronized ChapterListParser2 getInstance() {
        if (instance == null) {
            instance = new ChapterListParser2();
        }
        return instance;
    }

    /** The list; null when the file is missing or not a reply. */
    public ChapterListData parse(String path) {
        ResponseData data = ItemBinder.load(path);
        if (data == null) {
            return null;
        }
        ChapterListData list = new ChapterListData();
        ResponseItem root = data.getDocument();
        // A root with no children is used as is; otherwise its first child is taken as the element
        // holding the count, logo and loose chapters.
        ResponseItem rsp = root.getChildren().isEmpty() ? root : root.getChildren().get(0);
        list.setTotalCount(rsp.getChildInt(0, "totalRecordCount", "totalCount"));
        list.setBigLogo(rsp.getChildText("bigLogo"));

        ArrayList<ResponseItem> volumes = ItemBinder.all(data, "Volume");
        if (volumes.isEmpty()) {
            volumes.add(rsp);
        }
        for (ResponseItem volumeItem : volumes) {
            VolumeInfo volume = new VolumeInfo();
            volume.setVolumeId(volumeItem.getChildText("volumeID", "volumeId"));
            volume.setVolumeName(volumeItem.getChildText("volumeName"));
            ChapterGroup group = new ChapterGroup();
            group.setTitle(volume.getVolumeName());
            // Wrapping the volume in its own ResponseData limits the Chapter search to that
            // volume's subtree.
            for (ResponseItem chapterItem : ItemBinder.all(new ResponseData(volumeItem, null), "Chapter")) {
                ChapterEntry chapter = ItemBinder.bind(chapterItem, new ChapterEntry());
                volume.getChapters().add(chapter);
                group.addChapter(chapter);
            }
            // The fallback volume built from the response element is kept only when it found
            // chapters, while real Volume elements are kept even when empty; e.g. a reply with
            // neither Volume nor Chapter elements ends with zero volumes and groups.
            if (!volume.getChapters().isEmpty() || volumeItem != rsp) {
                list.getVolumes().add(volume);
                list.getGroups().add(group);
            }
        }
        ResponseItem latest = ItemBinder.first(data, "LatestChapter");
        if (latest != null) {
            list.setLatestChapter(ItemBinder.bind(latest, new LatestChapterInfo()));
        }
        return list;
    }
}
