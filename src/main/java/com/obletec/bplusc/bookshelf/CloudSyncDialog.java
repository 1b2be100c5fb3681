/*
 * A themed dialog with two text options that passes the user's choice to a caller-supplied Handler
 * as message 2 or 3 and then closes. Clicking an option logs a tracking event and tints that
 * option with the selected colour. A CloudSyncHandler bound to this dialog sets both options back
 * to white 200 ms later. setHandler must be called before any click, since onClick sends to that
 * handler without a check.
 */
package com.obletec.bplusc.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class CloudSyncDialog extends AlertDialog implements View.OnClickListener{

	private Context context;
    private Handler handler;
    /**
     * Created with the dialog, so it runs on the looper of the thread that builds the dialog.
     */
    private Handler internalHandler = new CloudSyncHandler(this);
	
    /**
     * Package-visible so CloudSyncHandler can reset their colours.
     */
    TextView bakText;
    TextView syncText;
    
    private LinearLayout dialogLayout;
    private LinearLayout lineLayout;
    public CloudSyncDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void logEvent(String tag, String note){
    	TrackManager.getInstance().onEvent(context, tag, note);
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cloud_bak: {
            logEvent("bs_menu_cloudCopy", "");
            bakText.setTextColor(ThemeResources.getColor(R.color.bookshelf_sort_txt_selected));
        	handler.sendEmptyMessage(2);
            break;
        }
        
        case R.id.cloud_sync: {
            logEvent("bs_menu_cloudReset", "");
            syncText.setTextColor(ThemeResources.getColor(R.color.bookshelf_sort_txt_selected));
        	handler.sendEmptyMessage(3);
            break;
        }
        }
        // restore the text colours shortly after the dialog closes
        internalHandler.sendEmptyMessageDelayed(0, 200);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.bookshelf_cloud_dialog);
        
        dialogLayout = (LinearLayout) this.findViewById(R.id.bookshelf_cloud_dialog_layout);
        dialogLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));
        
        bakText = (TextView) this.findViewById(R.id.cloud_bak);
        bakText.setTextColor(ThemeResources.getColor(R.color.white));
        bakText.setOnClickListener(this);

        syncText = (TextView) this.findViewById(R.id.cloud_sync);
        syncText.setTextColor(ThemeResources.getColor(R.color.white));
        syncText.setOnClickListener(this);
        
        lineLayout = (LinearLayout) this.findViewById(R.id.bookshelf_cloud_line);
        lineLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_line));
        
    }

}
