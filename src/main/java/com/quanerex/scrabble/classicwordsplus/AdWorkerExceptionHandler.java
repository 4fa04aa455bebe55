package com.quanerex.scrabble.classicwordsplus;

import android.util.Log;

/**
 * Exceptions from threads whose name contains "AdWorker" are only logged. All others go to the
 * wrapped handler, or are rethrown wrapped if there is none.
 */
final class AdWorkerExceptionHandler implements Thread.UncaughtExceptionHandler {
	// MyApplicationForACRA
	@SuppressWarnings("unused")
	final MyApplicationForACRA application;
	
	// Default exception handler
	private final Thread.UncaughtExceptionHandler defaultHandler;
	
	// Reference to the application and default handler
	AdWorkerExceptionHandler(final MyApplicationForACRA application_, final Thread.UncaughtExceptionHandler defaultHandler_) {
		application = application_;
		defaultHandler = defaultHandler_;
	}
	
	@Override
	public final void uncaughtException(final Thread thread, final Throwable ex) {
		// If this is an AdWorker thread, only log this error
		if (thread.getName().contains("AdWorker")) {
			Log.w("ADMOB", "AdWorker thread thrown an exception.",ex);
		} else {
			
			// Run-of-the-mill runtime error
			if (defaultHandler!=null) {
				defaultHandler.uncaughtException(thread, ex);
			}
			
			// Uncaught and unrelated to ads
			else {
				throw new RuntimeException("No default uncaught exception handler.",ex);
			}
		}
	}

}
