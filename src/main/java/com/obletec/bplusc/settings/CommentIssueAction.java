/*
 * Login callback that, when execute is called, opens the CommentIssue screen from the settings
 * activity without adding any extras to the intent.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ui.CommentIssue;

class CommentIssueAction extends LoginCallback2 {
    final SettingCustomer customer;
    
    CommentIssueAction(SettingCustomer customer){
    	this.customer = customer;
    }
    
    @Override
    public void execute() {
        Intent feedbackListIntent = new Intent(customer, CommentIssue.class);
        customer.startActivity(feedbackListIntent);
    }
}
