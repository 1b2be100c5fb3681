/*
 * Browser-to-client calls for the store pages. A page calls b2c.call(action, params): action is the
 * name of one of the client's actions (BPlusCWebView.Actions), params an object of string values.
 * The client answers through the page's own functions.
 */
var b2c = {
    call: function (action, params) {
        if (window.obletec) {
            window.obletec.callBackClient(action, JSON.stringify(params || {}));
        }
    },
    getNewsContent: function (text) {
        if (window.obletec) {
            window.obletec.getNewsContent(text);
        }
    }
};
