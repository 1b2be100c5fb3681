package com.obletec.bplusc.login;

/**
 * A task run once a user is logged in; the name its callers use for {@link LoginCallback2}.
 */
public abstract class LoginAction extends LoginCallback2 {
}
