/*
 * Adds nothing to AsyncTask; it only gives subclasses a shared base type.
 */
package com.youku.base.net;

import android.os.AsyncTask;

public abstract class YoukuAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
