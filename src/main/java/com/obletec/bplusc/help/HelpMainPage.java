package com.obletec.bplusc.help;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The help page: a list of the help topics shipped with the client, the pages under assets/help
 * (the file name without ".html" is the topic's title). Choosing a topic shows its page.
 */
public class HelpMainPage extends CMActivity {

    /** The folder of the help pages in the assets. */
    static final String HELP_DIR = "help";

    private final ArrayList<String> topics = new ArrayList<String>();
    private WebView pageView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTopics();
        listView = new ListView(this);
        listView.setAdapter(new MyReadingBlockAdapter(this, topics));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTopic(topics.get(position));
            }
        });
        setContentView(listView);
    }

    private void loadTopics() {
        try {
            String[] files = getAssets().list(HELP_DIR);
            if (files != null) {
                Arrays.sort(files);
                for (String f : files) {
                    if (f.endsWith(".html")) {
                        topics.add(f.substring(0, f.length() - ".html".length()));
                    }
                }
            }
        } catch (IOException e) {
            AppLogger.error("HelpMainPage", "no help pages: " + e.getMessage());
        }
    }

    /** Shows the topic's page in place of the list; BACK returns to the list. */
    final void showTopic(String topic) {
        if (pageView == null) {
            pageView = new WebView(this);
        }
        pageView.loadUrl("file:///android_asset/" + HELP_DIR + "/" + Uri.encode(topic) + ".html");
        setContentView(pageView);
    }

    @Override
    public void onBackPressed() {
        if (pageView != null && pageView.getParent() != null) {
            setContentView(listView);
            return;
        }
        super.onBackPressed();
    }
}
