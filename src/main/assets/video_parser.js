// Evaluated in the browsed page by WebBrowserController.extractVideo: the value of the last
// expression is returned (JSON-encoded) to the app. It is the address of the page's first <video>
// (its currentSrc or src, else its first <source>'s src), or an empty string when there is none.
(function () {
    var video = document.querySelector('video');
    if (!video) return '';
    var src = video.currentSrc || video.src;
    if (!src) {
        var source = video.querySelector('source[src]');
        if (source) src = source.src;
    }
    return src || '';
})();
