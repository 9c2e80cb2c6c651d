/*
 * Calls a method on a JsBridge object by name with arguments taken from a JSON string, and passes
 * the outcome to a CallBackFunction. The bridge's declared methods are indexed by name on first
 * use. The JSON values are typed one by one to build the argument list, then a chain of signature
 * attempts runs until one invocation succeeds. Results go back as toString() text; failed lookups
 * or invocations send fixed error messages instead.
 */
package com.youku.webview.interaction.interfaces.jsbridge;

import com.youku.app.wanju.utils.ReflectionUtils;
import com.youku.app.wanju.utils.TypeUtils;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;
import com.youku.webview.interaction.interfaces.CallBackFunction;
import com.youku.webview.interaction.interfaces.JsBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsBridgeProxy {

    /**
     * Method name to Method, built from the bridge's declared methods only; overloads share one
     * entry, so only one of them is reachable by name.
     */
    private Map<String, Method> bridgeMaps = new HashMap<String, Method>();

    private JsBridge jsBridge;

    public JsBridgeProxy(JsBridge jsBridge) {
        this.jsBridge = jsBridge;

    }

    /**
     * Called lazily from invokeMethod; if the class declares no methods the map stays empty and
     * the scan repeats on every call.
     */
    private void initMethods() {
        Class ownerClass = jsBridge.getClass();
        Method[] methods = ownerClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            bridgeMaps.put(methods[i].getName(), methods[i]);
        }
    }

    public void invokeMethod(String key, String jsonStr, CallBackFunction responseFunction) {
        if (bridgeMaps.size() == 0) {
            initMethods();
        }

        boolean bEmptyStr = true;
        List<Class> clazzList = new ArrayList<Class>();
        List<Object> dataList = new ArrayList<Object>();

        // Each key of the JSON object becomes one argument, in the order the keys are iterated;
        // key names are not matched to parameter names. A parse failure is only printed, keeping
        // whatever arguments were collected before it.
        if (!StringUtil.isNull(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                Iterator<String> keyIterator = jsonObj.keys();

                if (keyIterator != null) {
                    while (keyIterator.hasNext()) {
                        bEmptyStr = false;
                        String paramStrKey = keyIterator.next();
                        Object json = jsonObj.opt(paramStrKey);

                        // The first TypeUtils conversion that gives non-null fixes the parameter
                        // type, tried as Boolean, Integer, Long, Double, then String; a value none
                        // of them accepts adds no argument.
                        if (TypeUtils.toBoolean(json) != null) {
                            clazzList.add(Boolean.class);
                            dataList.add(jsonObj.optBoolean(paramStrKey));
                        } else if (TypeUtils.toInteger(json) != null) {
                            clazzList.add(Integer.class);
                            dataList.add(jsonObj.optInt(paramStrKey));
                        } else if (TypeUtils.toLong(json) != null) {
                            clazzList.add(Long.class);
                            dataList.add(jsonObj.optLong(paramStrKey));
                        } else if (TypeUtils.toDouble(json) != null) {
                            clazzList.add(Double.class);
                            dataList.add(jsonObj.optDouble(paramStrKey));
                        } else if (TypeUtils.toString(json) != null) {
                            clazzList.add(String.class);
                            dataList.add(jsonObj.optString(paramStrKey));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean bInvoke = false;
        Object returnD = null;
        Class<?> returnClazz = null;
        // An unknown name answers the callback with an error text and invokes nothing.
        Method method = bridgeMaps.get(key);
        if (method == null) {
            Logger.w("invokeJavaScriptInterface, java interface method not found: " + key);
            if (responseFunction != null) {
                responseFunction.onCallBack("sorry, interface method not found!");
            }
        } else {
            if (method != null) {
                returnClazz = method.getReturnType();
            }

            // clazzs stays null when StringUtil.isNull reports the data list as empty; the
            // attempts that read its length run only in the opposite case.
            Class[] clazzs = null;
            if (!StringUtil.isNull(dataList)) {
                clazzs = new Class[clazzList.size()];
                for (int i = 0; i < clazzList.size(); i++) {
                    clazzs[i] = clazzList.get(i);
                }
            }


            // A method with no parameters is called with no arguments whatever the JSON held; its
            // result text, or null for void, goes to the callback. Example:
            // JsBridgeBrowser.showMore answers "true".
            if (method.getParameterTypes().length == 0) {
                try {
                    returnD = ReflectionUtils.invokeMethodWithThrows(jsBridge, key);
                    bInvoke = true;

                    if (responseFunction != null) {
                        responseFunction.onCallBack(returnD != null ? returnD.toString() : null);
                    }

                    return;
                } catch (Exception e) {
                    Logger.w("InvokeJavaScriptInterface, but java interface method invoke failed: " + key);
                    if (responseFunction != null && !bInvoke) {
                        responseFunction.onCallBack("invoke java interface method failed");
                    }
                    return;
                }
            }

            // A method with a return value gets one attempt with the parsed arguments; its result
            // is reported below, and without a callback it is dropped.
            if (!"void".equals(returnClazz.getName())) {
                try {
                    returnD = ReflectionUtils.invokeMethodWithThrows(jsBridge, key, clazzs, dataList.toArray());
                    bInvoke = true;
                } catch (Exception e) {
                }

            } else {
                // Void methods with parameters are tried only when a callback exists, in order:
                // parsed arguments; parsed arguments plus the callback; the raw JSON string as one
                // String; the callback alone. The first that does not throw wins. Example:
                // JsBridgeLogin.login with no JSON data reaches the last attempt, and
                // JsBridgeSNS.share with four values typed as String fails the first and matches
                // the second.
                if (responseFunction != null) {
                    // 执行方法，带callbackFuntion, 带数据的对象
                    if (!StringUtil.isNull(dataList)) {
                        try {
                            returnD = ReflectionUtils.invokeMethodWithThrows(jsBridge, key, clazzs, dataList.toArray());
                            bInvoke = true;
                        } catch (Exception e) {
                        }
                        if (!bInvoke) {
                            try {
                                List<Object> dataListentry = new ArrayList<Object>(dataList);
                                dataListentry.add(responseFunction);
                                Class[] params = new Class[clazzs.length + 1];
                                System.arraycopy(clazzs, 0, params, 0, clazzs.length);
                                params[params.length - 1] = CallBackFunction.class;
                                returnD = ReflectionUtils.invokeMethodWithThrows(jsBridge, key, params, dataListentry.toArray());
                                bInvoke = true;
                            } catch (Exception e) {
                            }
                        }
                    }

                    // 执行方法，sring
                    if (!bInvoke && !bEmptyStr) {
                        // Reached only when the JSON had at least one key and the typed attempts
                        // failed, e.g. two keys for a method taking one String; the method then
                        // receives the whole JSON text.
                        try {
                            List<Object> dataListentry = new ArrayList<Object>();
                            dataListentry.add(jsonStr);
                            Class[] params = new Class[]{String.class};
                            returnD = ReflectionUtils.invokeMethodWithThrows(jsBridge, key, params, dataListentry.toArray());
                            bInvoke = true;
                        } catch (Exception e) {
                        }
                    }

                    // 只执行方法，不带数据，带callbackFuntion
                    if (!bInvoke) {
                        try {
                            List<Object> dataListentry = new ArrayList<Object>();
                            dataListentry.add(responseFunction);
                            Class[] params = new Class[]{CallBackFunction.class};
                            returnD = ReflectionUtils.invokeMethodWithThrows(jsBridge, key, params, dataListentry.toArray());
                            bInvoke = true;
                        } catch (Exception e) {
                        }
                    }

                }
            }

            // Successful void calls send nothing here, so methods that take the callback answer
            // through it themselves; a null result likewise sends nothing.
            if (responseFunction != null) {
                if (!bInvoke) {
                    Logger.w("InvokeJavaScriptInterface, but java interface method invoke failed: " + key);
                    responseFunction.onCallBack("invoke java interface method failed");
                } else if (returnD != null) {
                    responseFunction.onCallBack(returnD.toString());
                }
            }
        }


    }

}
