package com.ixmenia.kuaibu.hx.chatui.video;

/**
 * The chat UI's AsyncTask: doInBackground runs on a worker thread, onPostExecute on the main
 * thread with its result. It is the platform's android.os.AsyncTask under this name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
