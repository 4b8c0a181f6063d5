package zalvara.progressus.si;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Runs call() in the background and hands its result to onSuccess on the main thread. An
 * exception from either is logged and ends the task.
 */
public abstract class SafeAsyncTask<T> implements Callable<T> {

    protected void onSuccess(T result) throws Exception {
    }

    public void execute() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return new Object[]{call()};
                } catch (Exception e) {
                    return e;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object outcome) {
                try {
                    if (outcome instanceof Exception) throw (Exception) outcome;
                    onSuccess((T) ((Object[]) outcome)[0]);
                } catch (Exception e) {
                    Log.e("SafeAsyncTask", "task failed", e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
