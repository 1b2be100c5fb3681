/* The buttons of the chapter product page: each hands its id to the client. */
function chapterProductInfoClicked(btnId) {
    if (window.obletec) {
        window.obletec.callBackClient('chapterProductInfoClicked', JSON.stringify({ btn_id: btnId }));
    }
}
