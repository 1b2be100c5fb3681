package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.layout.WLanSetMySecurity;

/** The personal space's name for the screen that sets the account's security question. */
public class MySpaceSetSecurityQuestionActivity extends WLanSetMySecurity {
}
