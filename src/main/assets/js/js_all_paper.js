/*
 * Scripts of a newspaper article page built by the client (PaperHtmlBuilder): font level, night
 * mode, video quality choice, and the links that open pictures and players in the client.
 */
var token = '';

function callClient(action, params) {
    if (window.obletec) {
        window.obletec.callBackClient(action, JSON.stringify(params));
    }
}

function keepToken(tk) {
    if (tk) {
        token = tk;
    }
}

/* Font level 1 (smallest) to 5 (largest). */
function setFontLevel(tk, level) {
    keepToken(tk);
    var sizes = [14, 16, 18, 20, 22];
    var i = parseInt(level, 10);
    if (isNaN(i) || i < 1) {
        i = 1;
    } else if (i > 5) {
        i = 5;
    }
    document.body.style.fontSize = sizes[i - 1] + 'px';
}

/* The client's skin: "default" for day, any other for night. */
function changeMode(tk, skin) {
    keepToken(tk);
    document.body.className = skin == 'default' ? '' : 'night';
}

/* A picture or picture group of the article; source is its markup, which the client parses. */
function startLocalPicReader(source, tk, isLocal) {
    callClient('startPicReader', { source: source, isLocal: String(isLocal) });
}

function startNewsVideoPlayer(url, tk) {
    callClient('startNewsVideoPlayer', { URL: url, isLocal: 'true' });
}

function startVideoPlayer(url, tk) {
    callClient('startVideoPlayer', { URL: url });
}

/* Marks the chosen quality (position 1..size) of the player whose ids start with prefix. */
function changeRadio(prefix, position, size) {
    for (var i = 1; i <= size; i++) {
        var label = document.getElementById(prefix + 'radio_' + i);
        var input = document.getElementById(prefix + 'radio_input_' + i);
        if (label) {
            label.className = i == position ? 'checked' : '';
        }
        if (input) {
            input.checked = i == position;
        }
    }
}

/* Points the play link with the given id at the chosen quality's address. */
function changeUrl(id, url) {
    var link = document.getElementById(id);
    if (!link) {
        return;
    }
    var call = /^javascript:(\w+)\(/.exec(link.getAttribute('href'));
    var arg = url.replace(/\\/g, '\\\\').replace(/'/g, "\\'").replace(/%/g, '%25');
    link.setAttribute('href', 'javascript:' + (call ? call[1] : 'startNewsVideoPlayer') + "('" + arg + "',token)");
}

/* Hands the article's text to the client, for reading aloud. */
function f_getNewsContent() {
    var box = document.querySelector('.read_box');
    if (window.obletec) {
        window.obletec.getNewsContent(box ? (box.innerText || box.textContent) : '');
    }
}

(function () {
    var style = document.createElement('style');
    style.type = 'text/css';
    style.innerHTML = 'body{margin:0;padding:10px;font-family:sans-serif;line-height:1.6;color:#333;background:#fff;}'
        + 'body.night{color:#b4b4b4;background:#1e1e1e;}'
        + '.newsname{font-size:1.3em;font-weight:bold;}.newstab,.newstablocal01{font-size:0.8em;color:#888;}'
        + '.fr{float:right;}.read_img,.read_imggrp{text-align:center;margin:8px 0;}'
        + '.read_video{height:180px;position:relative;margin:8px 0;}'
        + '.read_video .play{position:absolute;left:50%;top:50%;width:60px;height:60px;margin:-30px;border-radius:30px;background:rgba(0,0,0,0.5);}'
        + '.read_videomode{list-style:none;padding:0;}.read_videomode li{display:inline;margin-right:10px;}'
        + '.read_videomode label.checked{font-weight:bold;}';
    document.getElementsByTagName('head')[0].appendChild(style);
})();
