// The page side of the bridge. The app injects this file when a page has loaded; lines starting
// with two slashes are dropped before it runs, so only such whole-line comments are used here.
// Page to app: messages wait in sendMessageQueue, an iframe load of "yy://__QUEUE_MESSAGE__/"
// tells the app, and the app calls _fetchQueue, which answers with
// "yy://return/_fetchQueue/" followed by the URI-encoded JSON array of the messages.
// App to page: the app calls _handleMessageFromNative with one message as a JSON string; calls
// from the app wait until the page calls init, answers to the page's own calls do not.
// A message has handlerName, data, callbackId, responseId and responseData; data and
// responseData travel as strings.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }

    var messagingIframe;
    var sendMessageQueue = [];
    var receiveMessageQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    var defaultHandler = null;

    function asString(value) {
        if (value === undefined || value === null) {
            return value;
        }
        return typeof value === 'string' ? value : JSON.stringify(value);
    }

    function createQueueReadyIframe(doc) {
        messagingIframe = doc.createElement('iframe');
        messagingIframe.style.display = 'none';
        doc.documentElement.appendChild(messagingIframe);
    }

    function init(messageHandler) {
        if (defaultHandler) {
            throw new Error('WebViewJavascriptBridge.init called twice');
        }
        defaultHandler = messageHandler;
        var waiting = receiveMessageQueue;
        receiveMessageQueue = null;
        for (var i = 0; i < waiting.length; i++) {
            dispatchMessageFromNative(waiting[i]);
        }
    }

    function send(data, responseCallback) {
        doSend({ data: data }, responseCallback);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function callHandler(handlerName, data, responseCallback) {
        doSend({ handlerName: handlerName, data: data }, responseCallback);
    }

    function doSend(message, responseCallback) {
        message.data = asString(message.data);
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        messagingIframe.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        messagingIframe.src = 'yy://return/_fetchQueue/' + encodeURIComponent(messageQueueString);
    }

    function dispatchMessageFromNative(messageJSON) {
        setTimeout(function () {
            var message = JSON.parse(messageJSON);
            if (message.responseId) {
                var responseCallback = responseCallbacks[message.responseId];
                if (!responseCallback) {
                    return;
                }
                delete responseCallbacks[message.responseId];
                responseCallback(message.responseData);
                return;
            }
            var respond;
            if (message.callbackId) {
                var callbackResponseId = message.callbackId;
                respond = function (responseData) {
                    doSend({ responseId: callbackResponseId, responseData: asString(responseData) });
                };
            }
            var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
            if (!handler) {
                return;
            }
            try {
                handler(message.data, respond);
            } catch (exception) {
                if (typeof console !== 'undefined') {
                    console.log('WebViewJavascriptBridge: handler threw', message, exception);
                }
            }
        });
    }

    function _handleMessageFromNative(messageJSON) {
        if (receiveMessageQueue && !JSON.parse(messageJSON).responseId) {
            receiveMessageQueue.push(messageJSON);
        } else {
            dispatchMessageFromNative(messageJSON);
        }
    }

    var doc = document;
    createQueueReadyIframe(doc);
    window.WebViewJavascriptBridge = {
        init: init,
        send: send,
        registerHandler: registerHandler,
        callHandler: callHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = doc.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    doc.dispatchEvent(readyEvent);
})();
