/*
 * Looks up the device's advertising ID on a background thread and hands it to deliverResult on the
 * main thread. Subclasses supply deliverResult, and it receives null whenever the lookup fails or
 * returns no info.
 */
package com.fenrivel.base.advertising;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public abstract class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    private Context context;

    public AdvertisingIdTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        AdvertisingIdClient.Info adInfo = null;
        // A failed lookup is only logged, and adInfo stays null.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String id = null;
        try {
            // If adInfo is null this throws NullPointerException, which is caught so the task
            // returns null.
            id = adInfo.getId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    protected void onPostExecute(String id) {
        deliverResult(id);
    }

    public abstract void deliverResult(Object result);
}
