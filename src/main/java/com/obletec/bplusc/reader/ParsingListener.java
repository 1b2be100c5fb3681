package com.obletec.bplusc.reader;

/**
 * What the magazine engine asks of and tells its host view while it parses and shows a magazine:
 * page bytes, decryption, order state, and its loading, parsing and touch events.
 */
public interface ParsingListener {
    void EndOfMag(boolean ended);

    void decrypteContent(byte[] encryptedData, String certId, int state, int pageType);

    byte[] decrypteContent(byte[] encryptedData, String certId);

    int isContentOrdered(int page);

    void isFileRight(boolean fileRight);

    void isInit(boolean initialized);

    void isJump(boolean jumped);

    void isloaded(boolean loaded);

    void isloading(boolean loading);

    void onFling_Vmag(boolean scrollByHand);

    void onTouchEvent_Vmag(boolean centerTouched);

    void pageData(int state, String pageType, int offset, int length);

    byte[] pagedata2(int offset, int size);

    void playVideo(String videoRes);

    void vmagParseMessage(int msg);
}
