/*
 * Outcomes of UnlockCheckTask's check; each one selects a status message in its onPostExecute.
 */
package com.quanerex.scrabble.classicwordsplus;

public enum UnlockResult {
	network_error,
	refused,
	accepted,
	accepted_legacy
}
