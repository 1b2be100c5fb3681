/*
 * Shows a printed book's information and description in two text views. onCreate sets the layout,
 * finds both views and sends two requests that share one handler; the handler picks the target
 * view by msg.what, 41 for the description and anything else for the information. Successful
 * answers are flattened by describe, which walks the response tree depth-first and writes one
 * "name: value" line per leaf with non-blank text; MyOrderPanel uses the same method.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.PhysicalBookDescPresenter;
import com.obletec.bplusc.presenter.PhysicalContentInfoPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.beldetix.client.R;

import java.util.ArrayList;

/**
 * The page of a printed book from the shop: asks the server for the book's information (answer 40)
 * and its description (answer 41) and shows what comes back.
 */
public class PhysicalBookAbstract extends AbsBookAbstract {
    TextView infoView;
    TextView descView;

    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String status = String.valueOf(msg.arg1);
            TextView target = msg.what == 41 ? descView : infoView;
            // findViewById returns null when the layout lacks the id, so a reply with no view to
            // fill is dropped.
            if (target == null) {
                return;
            }
            if ("0".equals(status) && msg.obj instanceof ResponseData) {
                ResponseData data = (ResponseData) msg.obj;
                target.setText(describe(data.getDocument()));
                data.release();
            } else {
                target.setText(ErrorMessages.getMessage(status));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, and the requests go out only after both
        // views exist, so an early reply always has a target.
        setContentView(R.layout.physical_book_abstract);
        infoView = (TextView) findViewById(R.id.physical_book_info);
        descView = (TextView) findViewById(R.id.physical_book_desc);
        infoView.setText(R.string.loading_data);
        requestBook();
    }

    private void requestBook() {
        Bundle args = new Bundle();
        args.putString("contentId", contentId);
        new PhysicalContentInfoPresenter(this, resultHandler).sendWithArgs(args);
        // Each presenter gets its own Bundle rather than sharing args.
        Bundle descArgs = new Bundle();
        descArgs.putString("contentId", contentId);
        new PhysicalBookDescPresenter(this, resultHandler).sendWithArgs(descArgs);
    }

    /** The leaf values of the answer, one "name: value" line each. */
    static String describe(ResponseItem item) {
        StringBuilder sb = new StringBuilder();
        collect(item, sb);
        // trim removes the last newline; a tree with no non-blank leaf gives an empty string.
        return sb.toString().trim();
    }

    private static void collect(ResponseItem item, StringBuilder sb) {
        if (item == null) {
            return;
        }
        ArrayList<ResponseItem> children = item.getChildren();
        // Only leaves produce text. Example: A with children B (text " x ") and C, where C holds D
        // (text "y") and E (text " "), gives "B: x\nD: y".
        if (children == null || children.isEmpty()) {
            String text = item.getText();
            if (text != null && text.trim().length() > 0) {
                sb.append(item.getName()).append(": ").append(text.trim()).append('\n');
            }
            return;
        }
        for (ResponseItem child : children) {
            collect(child, sb);
        }
    }
}
