package com.lanvenor.muslimapp.qibla;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * an AsyncTask that handle the location changed event so we can have an
 * efficient UI and the calculation are done in a background thread.
 */
class LocationChangedAsyncTask extends AsyncTask<Location, Void, Double> {
	//needs a handler so when we finish doing the calculations we can notify the UI thread.
	private final Handler mHandler ; 
	
	/**
	 * constructor that accepts the calling thread handler
	 * @param handler handler that receives the calculated qibla direction
	 */
	public LocationChangedAsyncTask(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * Runs off the UI thread; the returned value reaches onPostExecute on the UI thread.
	 */
	@Override
	protected Double doInBackground(Location... params) {
		// Only the first location is used; any further arguments are ignored.
		assert(params[0] != null);
		// get the degrees of deviation of the qibla direction from true north
        double qiblaDirectionFromNorth =  QiblaDirectionCalculator.getQiblaDirectionFromNorth(params[0].getLatitude(), params[0].getLongitude());
        return qiblaDirectionFromNorth;
	}
	 /**
     * Sends the qibla direction calculated for the new device location
     * to the handler so the UI can be updated.
     */
    @Override
    protected void onPostExecute(Double qiblaDirection){
    	//get a Message from the pool, a convenient way to send a bundle of info to the caller.
		Message msg = mHandler.obtainMessage();
		// The receiving handler tells this result apart by what == 3 and reads the degrees from
		// the "deviceLocation" key.
		msg.what = 3;
		//create a bundle and put the result inside that message.
		Bundle b = new Bundle();
		b.putDouble("deviceLocation", qiblaDirection);
		msg.setData(b);
		//send it to the caller
		mHandler.sendMessage(msg);	
    }

}
