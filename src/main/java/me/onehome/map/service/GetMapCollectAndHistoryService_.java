package me.onehome.map.service;

import android.content.Context;

import java.util.ArrayList;

import me.onehome.map.model.AddressBase;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Starting the service through intent() targets this class, so insertDatabase runs through the
 * background override below.
 */
public final class GetMapCollectAndHistoryService_ extends GetMapCollectAndHistoryService {

	public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, GetMapCollectAndHistoryService_.class);
		}
		
	}
	
	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}
	
	@Override
	public void insertDatabase(final ArrayList<AddressBase> collectAddressBaseList,
			final ArrayList<AddressBase> historyAddressBaseList) {
		// Hands the parent implementation to BackgroundExecutor with zero delay, so the caller
		// returns at once.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){

			@Override
			public void execute() {
				try {
					GetMapCollectAndHistoryService_.super.insertDatabase(collectAddressBaseList, historyAddressBaseList);
				} catch (Throwable e) {
					// Failures are passed to the default uncaught handler instead of being lost on
					// the worker thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
			
		});
	}

}
