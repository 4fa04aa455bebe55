/*
 * Clicks the two buttons of the feedback screen and checks the chooser intents they start. The
 * mail intent must carry the stored game details; the share intent carries a recommendation text.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanerex.scrabble.classicwordsplus.DictionarySpinnerAdapter;
import com.quanerex.scrabble.classicwordsplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FeedbackHomeActivityTest {

	@Test
	public void mailTheDeveloperSendsTheDeviceAndGameDetails() {
		Context context = RuntimeEnvironment.getApplication();
		// Stored before the activity is built, so the mail body finds dictionary 0 and local stats
		// of 3 games won out of 4.
		context.getSharedPreferences("GAME_STATE", 0).edit().putInt("dict_id", 0).commit();
		context.getSharedPreferences(StatsManager.KEY_LOCAL_OFFLINE_DEVICE_STATS, 0).edit()
				.putInt("nbGamesPlayed", 4).putInt("nbGamesWon", 3).commit();
		// AsyncTask work runs on the calling thread, so the mail intent exists once the looper is
		// idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FeedbackHomeActivity activity = Robolectric.buildActivity(FeedbackHomeActivity.class).setup().get();

		activity.findViewById(R.id.button_feedback_mail).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The mail chooser is started for a result, so it is read from that queue; the share
		// chooser below is a plain start.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] { "developer@feedback.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is the app's mail subject, then the version, then further text this test
		// does not check.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.mail_subject) + " v1.0 "));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("dictionary: " + DictionarySpinnerAdapter.dictionaryLabels[0]));
		// 3/4 is won over played, taken straight from the counts written above.
		assertTrue(body, body.contains("Local | won/played:3/4"));
	}

	@Test
	public void shareOffersTheRecommendation() {
		FeedbackHomeActivity activity = Robolectric.buildActivity(FeedbackHomeActivity.class).setup().get();

		activity.findViewById(R.id.button_feedback_share).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.you_should_try_this_app), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
