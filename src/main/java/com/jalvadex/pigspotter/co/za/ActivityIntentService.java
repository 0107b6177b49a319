/*
 * Turns activity-recognition results into app broadcasts. When an incoming intent carries a
 * result, onHandleIntent takes the most probable activity and maps its type code to a name with
 * stateName. It then broadcasts that name under the "data" extra with the ACTIVITY_CHANGED action.
 */
package com.jalvadex.pigspotter.co.za;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityIntentService extends IntentService {

	public ActivityIntentService() {
		super("ActivityIntentService");
	}

	/**
	 * Returns an empty string for any type code not listed, because the default branch leaves the
	 * initial value unchanged.
	 */
	private String stateName(int state) {
		String stateName = "";
		switch (state) {
		case DetectedActivity.IN_VEHICLE:
			stateName = "IN_VEHICLE";
			break;
		case DetectedActivity.ON_BICYCLE:
			stateName = "ON_BICYCLE";
			break;
		case DetectedActivity.ON_FOOT:
			stateName = "ON_FOOT";
			break;
		case DetectedActivity.STILL:
			stateName = "STILL";
			break;
		case DetectedActivity.UNKNOWN:
			stateName = "UNKNOWN";
			break;
		case DetectedActivity.TILTING:
			stateName = "TILTING";
			break;
		case DetectedActivity.WALKING:
			stateName = "WALKING";
			break;
		case DetectedActivity.RUNNING:
			stateName = "RUNNING";
			break;
		default:
			break;
		}
		return stateName;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays "UNKNOWN" when confidence is too low, so a confidence of 49 still sends a
		// broadcast, just with "UNKNOWN".
		String state="UNKNOWN";
		if (ActivityRecognitionResult.hasResult(intent)) {
			ActivityRecognitionResult result = ActivityRecognitionResult
					.extractResult(intent);
			DetectedActivity mostProbableActivity = result.getMostProbableActivity();

			// Only report the activity when the confidence is at least 50
			if (mostProbableActivity.getConfidence() > 49) {
				state = stateName(mostProbableActivity.getType());
			}

			// A broadcast is sent only for intents that hold a result; other intents are ignored.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.jalvadex.pigspotter.co.za.ACTIVITY_CHANGED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("data", state);
			sendBroadcast(broadcastIntent);
		}

	}

}
