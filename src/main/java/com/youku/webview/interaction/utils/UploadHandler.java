/*
 * Builds the content-picker intent for a web page's file input and turns the picker's activity
 * result into the value the page's callback expects. Each generateParams overload fills an Intent
 * and returns a Params whose parseResult reads the result. The caller sets callback, launches
 * intent, then passes the result code and data to deliver. The accept-type overloads give one Uri,
 * while the FileChooserParams overload gives an array so that multi-select picks fit.
 */
package com.youku.webview.interaction.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class UploadHandler {

    // What to pick, and how the picker's result becomes the page's value T.
    public static abstract class Params<T> {
        /**
         * The picker intent the caller launches; it is fixed at construction.
         */
        final Intent intent;
        /**
         * No factory here sets this, so the caller must assign it before deliver runs.
         */
        ValueCallback<T> callback;

        Params(Intent intent) {
            this.intent = intent;
        }

        abstract T parseResult(int resultCode, Intent data);

        /**
         * The callback is called even on a cancelled pick, and both parseResult versions shown
         * give it null then.
         */
        void deliver(int resultCode, Intent data) {
            callback.onReceiveValue(parseResult(resultCode, data));
        }
    }

    public static Params<Uri> generateParams(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = TextUtils.isEmpty(acceptType) ? new String[0] : acceptType.split(",");
        if (types.length == 1) {
            intent.setType(types[0].trim());
        } else {
            // setType holds only one MIME type, so several types are widened here and narrowed
            // again by the extra list below.
            intent.setType("*/*");
            if (types.length > 1) {
                for (int i = 0; i < types.length; i++) {
                    types[i] = types[i].trim();
                }
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            }
        }
        return new Params<Uri>(intent) {
            @Override
            Uri parseResult(int resultCode, Intent data) {
                // A cancelled pick, or a result without data, gives null.
                return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            }
        };
    }

    // capture only asks to prefer a camera or recorder; the picker is offered as without it.
    public static Params<Uri> generateParams(String acceptType, String capture) {
        return generateParams(acceptType);
    }

    public static Params<Uri[]> generateParams(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent = fileChooserParams.createIntent();
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            // The multi-select flag is set on the intent that createIntent returned, so the picker
            // may return several items.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return new Params<Uri[]>(intent) {
            @Override
            Uri[] parseResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return null;
                }
                // Multi-select pickers put their picks in ClipData, so it is read before getData.
                // For example, three chosen files give a three-element array.
                ClipData clipData = data.getClipData();
                if (clipData != null && clipData.getItemCount() > 0) {
                    Uri[] uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                    return uris;
                }
                // A single pick without ClipData becomes a one-element array, and no pick at all
                // gives null.
                return data.getData() != null ? new Uri[]{data.getData()} : null;
            }
        };
    }
}
