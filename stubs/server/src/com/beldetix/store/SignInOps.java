package com.beldetix.store;

import java.io.IOException;

/**
 * Part of the store server stand-in: sign-in, a plain stand-in. {@code register} keeps the account,
 * {@code authenticate4} lets in a registered user with its password and guests (with ticket balances of
 * 0.00, as nothing is charged), answers 7073 (no password set) for a name it doesn't hold and refuses others with
 * 7076; passwords (as the app sends them) and the security question work on the kept accounts.
 */
public final class SignInOps {

    private final StoreServer server;

    SignInOps(StoreServer server) {
        this.server = server;
    }

    public void register(Call call) throws IOException {
        String header = call.header("x-obletec-msisdn");
        String name = header != null && header.length() > 0 ? call.user() : call.get("accountName");
        String password = call.get("password");
        if (name == null || password == null) {
            call.reply("2006", "");
        } else if (server.accounts.register(name, password) == null) {
            call.reply("7110", "");
        }
    }

    public void chkAccountInUse(Call call) throws IOException {
        String name = call.get("accountName");
        call.reply(name != null && server.accounts.find(name) != null && server.accounts.find(name).registered() ? "7110" : "0", "");
    }

    public void authenticate4(Call call) throws IOException {
        String type = call.header("x-obletec-login-type");
        String name = call.user();
        if ("4".equals(type)) {
            if (name == null || server.accounts.find(name) != null && server.accounts.find(name).registered()) {
                name = server.accounts.newGuest();
                call.addHeader("visitorMsisdn", name);
            }
        } else {
            Accounts.Account account = server.accounts.find(name);
            if ("3".equals(type) && (account == null || !account.registered())) {
                call.reply("7073", "");
                return;
            }
            if (!"3".equals(type) || !account.password.equals(call.get("password"))) {
                call.reply("7076", "");
                return;
            }
        }
        Accounts.Account account = server.accounts.state(name);
        server.accounts.setSession(name);
        call.addHeader("tokenId", server.accounts.nextId("token"));
        Xml xml = new Xml().leaf("userID", name).leaf("loginName", name).leaf("nickName", account.info.get("nickName"))
                .leaf("msisdn", name).leaf("userType", "4".equals(type) ? "2" : "1").leaf("resultArg", "1")
                .leaf("freeTicket", "0.00").leaf("purchaseTicket", "0.00");
        String channels = server.catalogue.store.getProperty("channels", "");
        int index = 0;
        for (String channel : channels.split(",")) {
            if (channel.trim().length() > 0) {
                xml.open("Channel").leaf("channelID", channel.trim()).leaf("channelIndex", index++).close("Channel");
            }
        }
        call.reply("0", xml);
    }

    /** The picture of a verification code: the form takes any code, as the stand-in sends no text. */
    public void getVerifications(Call call) throws IOException {
        java.util.List<String[]> files = new java.util.ArrayList<String[]>();
        java.util.List<byte[]> contents = new java.util.ArrayList<byte[]>();
        files.add(new String[] {"image/png", call.base() + "/image/verification.png"});
        contents.add(Files.png("verification", 80, 30));
        call.replyMultipart("0", "", files, contents);
    }

    public void modifyPassword(Call call) throws IOException {
        Accounts.Account account = server.accounts.find(call.user());
        String newPassword = call.get("newPassword");
        if (account == null || !account.registered()) {
            call.reply("2006", "");
        } else if (newPassword == null || !(account.password.equals(call.get("oldPassword"))
                || account.answer != null && account.answer.equals(call.get("answer")))) {
            call.reply(call.get("oldPassword") != null ? "7074" : "7116", ""); // a wrong old password, or answer
        } else {
            account.password = newPassword;
        }
    }

    public void getMySecurityQuestion(Call call) throws IOException {
        Accounts.Account account = server.accounts.find(call.user());
        if (account != null) {
            server.accounts.setSession(account.name);
        }
        if (account == null || !account.registered()) {
            call.reply("2006", "");
        } else if (account.question == null) {
            call.reply("7155", "");
        } else {
            call.reply("0", new Xml().leaf("question", account.question));
        }
    }

    public void setMySecurityQuestion(Call call) throws IOException {
        Accounts.Account account = server.accounts.find(call.user());
        if (account == null || !account.registered()) {
            call.reply("2006", "");
        } else {
            account.question = call.get("question");
            account.answer = call.get("answer");
        }
    }

    public void validateMySecurityQuestion(Call call) throws IOException {
        Accounts.Account account = server.accounts.find(call.user());
        if (account == null || account.answer == null) {
            call.reply("7121", "");
        } else if (!account.answer.equals(call.get("answer"))) {
            call.reply("7116", new Xml().leaf("desc", "The answer to the security question is wrong."));
        } else {
            call.reply("0", new Xml().leaf("desc", account.question));
        }
    }

    /** SMS sign-in: the stand-in knows no phone numbers, so the token is refused (the app falls back to a guest). */
    public void getToken(Call call) throws IOException {
        call.reply("2006", "");
    }

    /** The SMS code for binding a paying number: no phone numbers are known here. */
    public void getSMSVerifyCode(Call call) throws IOException {
        call.reply("2006", "");
    }
}
