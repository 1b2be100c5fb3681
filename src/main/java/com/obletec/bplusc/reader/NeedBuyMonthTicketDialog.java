/*
 * Dialog telling the user that a month ticket must be bought, with a tip text and OK and cancel
 * buttons. The constructor removes the title bar, and initDialog then sets the layout, has
 * updateUIResource look up and theme the views, and hooks both buttons to one
 * MonthTicketClickListener built with this dialog. Callers set the tip through setTipsText and the
 * BuyTicketCallback through setTicketListener. The ticketListener field is package-visible and
 * stays null until setTicketListener is called.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.beldetix.client.R;

/**
 * 提示需要购买月票的对话框。
 *
 */
public class NeedBuyMonthTicketDialog extends Dialog implements MainScreenCallback{
    private TextView tipsText;
    private Button okButton;
    private Button cancelButton;
    private Context context;
    BuyTicketCallback ticketListener;
    private View.OnClickListener clickListener = new MonthTicketClickListener(this);

    public NeedBuyMonthTicketDialog(Context context) {
        super(context,R.style.dialog);
        // requestWindowFeature has to run before setContentView, which happens inside initDialog,
        // or the platform throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        initDialog();
    }
    
    private void initDialog(){
        setContentView(R.layout.need_buy_month_ticket);
        // updateUIResource assigns tipsText, okButton and cancelButton, so it must run before the
        // listeners are attached to them.
        updateUIResource();
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        
        // The back key can close the dialog.
        setCancelable(true);
    }
    
    /**
     * Set listener for this dialog.
     * 
     * @param listener
     */
    public void setTicketListener(BuyTicketCallback listener){
        ticketListener = listener;
    }
    
    /**
     * Set tips text.
     * 
     * @param tip
     */
    public void setTipsText(String tip){
        // Works only after construction, because tipsText is assigned in updateUIResource.
        tipsText.setText(tip);
    }
    
    /**
     * Find the views and apply the theme resources to them.
     */
    @Override
    public void updateUIResource() {
        // Views are looked up again on every call, so calling this again after a theme change
        // recolours the same widgets.
        tipsText = (TextView)findViewById(R.id.monthticket_tips_text);
        tipsText.setTextColor(ThemeResources.getColor(R.color.gray));
        okButton = (Button)findViewById(R.id.monthticket_ok);
        okButton.setBackgroundDrawable(
            ThemeResources.getDrawable(R.drawable.btn_blue_style));
        okButton.setPadding(0, 0, 0, 0);
        okButton.setTextColor(ThemeResources.getColor(R.color.white));
        cancelButton = (Button)findViewById(R.id.monthticket_cancel);
        cancelButton.setBackgroundDrawable(
            ThemeResources.getDrawable(R.drawable.btn_white_style));
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextColor(ThemeResources.getColor(R.color.gray_text));
    }
}
