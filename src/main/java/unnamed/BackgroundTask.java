package unnamed;

import android.os.AsyncTask;

/**
 * A background job that can be cancelled (AsyncTask's cancel).
 */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Void> {
}
