/*
 * Computes the teacher's best move for the player's saved rack and shows it beside the last played
 * candidate. With auto-definitions on and a move found, it fetches that word's definition;
 * otherwise it hides any definition on screen. Any exception becomes a toast instead of escaping
 * the runnable.
 */
package com.quanerex.scrabble.classicwordsplus;

import com.dorvara.solver.Candidate;
import com.quanerex.scrabble.classicwords.GameActivity;

public final class TeacherLessonRunnable implements Runnable {

	final GameActivity activity;

	public TeacherLessonRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			final Candidate meilleurCoup = activity._arbitre.teachWord
					(activity._backupPlayerRackForTeacher);
			activity.showTeacherLesson(meilleurCoup, activity._arbitre.lastCandidate);

			if (activity._autoDefinitions && meilleurCoup != null) {
				final DefinitionFetcher fetcher = new DefinitionFetcher(
						activity);
				fetcher.execute(new String[] { meilleurCoup.word });
			} else {
				if( activity._isDefinitionVisible )
					activity._handlerToDelayDefinitionClosure.post( activity._hideDefinitionRunnable ); 
			}
			// Runs whether or not a best move was found, unless an earlier step threw.
			activity.scheduleDroidPlayAndCompletePlayerRack(19000);
		} 
		catch(Exception e)
		{
			activity.toast("The teacher died while thinking. Please contact the developer");
		}
	}

} // end class TeacherLessonRunnable
