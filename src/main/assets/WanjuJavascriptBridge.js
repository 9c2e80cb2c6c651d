// Page half of the bridge: WanjuJSBridge.call("DSLoginBridge", "login", null, function (result) {...});
(function () {
    if (window.WanjuJSBridge) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var uniqueId = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    window.WanjuJSBridge = {
        call: function (interfaceName, methodName, params, callback) {
            var message = {interfaceName: interfaceName, methodName: methodName};
            if (params) {
                message.data = JSON.stringify(params);
            }
            if (callback) {
                message.callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
                callbacks[message.callbackId] = callback;
            }
            queue.push(message);
            frame.src = 'iwanjujsb://queue/';
        },
        _fetchQueue: function () {
            var messages = JSON.stringify(queue);
            queue = [];
            frame.src = 'iwanjujsb://return/_fetchQueue/' + encodeURIComponent(messages);
        },
        _handleMessageFromNative: function (message) {
            var callback = callbacks[message.responseId];
            if (callback) {
                delete callbacks[message.responseId];
                callback(message.responseData);
            }
        }
    };

    var ready = document.createEvent('Events');
    ready.initEvent('WanjuJSBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
